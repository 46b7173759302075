package app.prefs;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.fragment.WebViewFragment;
import com.lorvotra.lovechat.video.PLVideoViewActivity;

import java.io.File;

import appcontext.AppContextHolder;
import config.AppConfig;
import http.HttpClient;
import me.yokeyword.fragmentation.SupportActivity;
import toast.ToastUtils;

/** Opens the app's targets (videos, pages, WeChat, the installer) and the clipboard. */
public class IntentUtils {

    /** Plays the video if it is free (showVip 0) or the user is a member. */
    public static void playVideoChecked(Context context, String url, int showVip) {
        if (allowed(context, showVip)) PLVideoViewActivity.start(context, url);
    }

    /** Opens WebViewFragment on the page if it is free (showVip 0) or the user is a member. */
    public static void openWebPageChecked(SupportActivity activity, String id, String url, String title, int type, int showVip) {
        if (allowed(activity, showVip)) activity.start(WebViewFragment.newInstance(id, url, title, type));
    }

    // The stored vip is -2 when no one is logged in and 1 for a member (as in FMListFragment).
    private static boolean allowed(Context context, int showVip) {
        int vip = (int) SharedPrefs.get(context, AppConfig.KEY_VIP, -2);
        if (showVip == 0 || vip == 1) return true;
        ToastUtils.show(context, vip == -2 ? R.string.is_login : R.string.is_member_can_watch_vedio);
        return false;
    }

    /** A reply code 401 means the login has expired: the stored login is cleared. */
    public static void onLogoutResult(Fragment fragment, int code) {
        if (code != 401) return;
        for (String key : new String[]{AppConfig.KEY_TOKEN, AppConfig.KEY_NAME, AppConfig.KEY_PORTRAIT, AppConfig.KEY_VIP}) {
            SharedPrefs.remove(fragment.getActivity(), key);
        }
    }

    public static void openWeChat(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent != null) context.startActivity(intent);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) AppContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** Saves the image as LoveHelpImage/(time).jpg on external storage; without the storage permission it asks for it instead. */
    public static void saveImageWithPermission(Activity activity, String url) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 3);
            return;
        }
        HttpClient.builder().url(url).dir("LoveHelpImage").fileName(System.currentTimeMillis() + ".jpg").build().download();
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
