/*
 * Shows a web page inside this fragment through a WebDelegateImpl child, and uses the webViewType
 * argument to add extra behaviour: a collect toggle backed by the case/collect endpoints, or a
 * request for question details. newInstance packs the URL, id, title and type into the arguments,
 * and initViews reads them back before it looks up views, starts detail requests and attaches the
 * web delegate. A share button, shown only while shareVisible is set, opens a popup menu. The menu
 * leads either to an AvatarPopup, which is given photoFile and this fragment, or to a bottom
 * dialog with share actions and a QR code. An image returned through onActivityResult is
 * compressed and uploaded, and the server's answer builds a new webUrl that is loaded into the
 * same delegate; the compressed path also becomes logoPath, the logo embedded in later QR codes.
 */
package com.lorvotra.lovechat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import utils.AvatarPopup;
import app.prefs.IntentUtils;
import app.prefs.ImageUtils;
import app.prefs.ScreenUtils;
import app.prefs.SharedPrefs;
import utils.QrCodeUtils;
import app.ui.CenteredDialog;

import com.lorvotra.lovechat.MainApplication;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.ArticleDetailBean;
import com.lorvotra.lovechat.model.BaseBean;
import com.lorvotra.lovechat.model.CouserCommentItem;
import com.lorvotra.lovechat.model.DataStringBean;
import com.lorvotra.lovechat.model.QuestionBean;
import com.lorvotra.lovechat.web.WebDelegateImpl;

import router.WebRouter;

import com.bumptech.glide.Glide;

import wechat.WeChatManager;

import http.HttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import callback.SuccessCallback;
import callback.OnCompleteListener;

import files.FileUtils;
import parser.GsonParser;
import toast.ToastUtils;

import config.AppConfig;

public class WebViewFragment extends RainBowDelagate {

    /**
     * Starts as the URL from the arguments and is replaced after a successful upload; sharing, QR
     * generation and page reloads all read the current value.
     */
    public String webUrl = "";
    public String articleId;
    public String logoPath = "";
    public ImageView collectButton;
    public ImageView commentButton;
    /**
     * Collection state taken from the case-detail response and updated by successful collect or
     * cancel calls; 1 means collected, and any other value is treated as not collected.
     */
    public int collected;
    /**
     * Static and built with the no-argument constructor, so it posts to the looper of whichever
     * thread first loads this class; showShareDialog uses it to defer QR generation.
     */
    public static Handler handler = new Handler();
    public ImageView shareButton;
    public WebDelegateImpl webDelegate;
    public ImageView getCheatsButton;
    public RelativeLayout getCheatsLayout;
    /**
     * Filled by loadCaseDetail with the comments from the detail response; each successful load
     * appends to the existing entries.
     */
    public List<CouserCommentItem> comments = new ArrayList<>();
    /**
     * May be set before the views exist; initViews applies the stored value once shareButton has
     * been found.
     */
    public boolean shareVisible = false;
    /**
     * The argument keys must match those read in initViews. Type 2 adds the collect and cheats UI
     * and loads case details, type 3 loads answer details, and any other value shows only the
     * page.
     */
    public static WebViewFragment newInstance(String articleId, String url, String title, int webViewType) {
        Bundle args = new Bundle();
        args.putString("webUrl", url);
        args.putString("id", articleId);
        args.putString("title", title);
        args.putInt("webViewType", webViewType);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The null check lets callers set the flag before initViews runs; in that case only the field
     * changes and initViews applies it later.
     */
    public void setShareVisible(boolean shareVisible) {
        this.shareVisible = shareVisible;
        if (shareButton != null) updateShareButton(shareVisible);
    }
    @Override
    public Object getLayout() {
        return R.layout.fragment_webview;
    }
    /**
     * Decoded from logoPath in showShareDialog; if decoding throws, it keeps its previous value,
     * which may be null, and the QR code is built with that.
     */
    public Bitmap logoBitmap = null;
    /**
     * Assigned only when a QR code is generated locally; while it is null, the save action falls
     * back to saving the image at AppConfig.qrCodeUrl.
     */
    public Bitmap qrBitmap = null;
    public int webViewType;
    /**
     * Created in initViews and handed to the share popup; onActivityResult reads it back for
     * request code 1.
     */
    public File photoFile;
    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // getArguments is expected to be non-null because newInstance always sets a Bundle.
        webUrl = getArguments().getString("webUrl");
        articleId = getArguments().getString("id");
        String title = getArguments().getString("title");
        webViewType = getArguments().getInt("webViewType");
        initTopBar(rootView, title);
        shareButton = rootView.findViewById(R.id.img_share);
        if (webViewType == 2) {
            collectButton = rootView.findViewById(R.id.img_collect);
            commentButton = rootView.findViewById(R.id.img_comment);
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice between collecting and cancelling rests on the last confirmed
                    // state, because collected only changes when a response succeeds.
                    if (collected == 1) {
                        cancelCollect(articleId);
                    } else {
                        collectArticle(articleId);
                    }
                }
            });
            getCheatsButton = rootView.findViewById(R.id.img_get_cheats);
            getCheatsLayout = rootView.findViewById(R.id.rlt_get_cheats);
            commentButton.setVisibility(View.INVISIBLE);
            collectButton.setVisibility(View.VISIBLE);
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            getCheatsLayout.setVisibility(View.VISIBLE);
            getCheatsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _mActivity.start(LoveValuableFragment.newInstance());
                }
            });
            // Runs after collectButton has been looked up, because its success callback sets that
            // button's icon.
            loadCaseDetail();
        } else if (webViewType == 3) {
            loadAnswerDetail();
        }
        // This needs shareButton looked up first.
        updateShareButton(shareVisible);
        // The delegate is built from the initial URL; onActivityResult later loads new pages into
        // this same instance through WebRouter.
        webDelegate = WebDelegateImpl.create(webUrl);
        loadRootFragment(R.id.flt_content, webDelegate);
        // Must run before the share popup is first created, since showSharePopup passes photoFile
        // into it.
        createPhotoFile();
    }
    private void createPhotoFile() {
        // Uses the fixed name take.jpg under the app cache's image folder, so each capture reuses
        // the same path.
        photoFile = FileUtils.createFile("take.jpg", MainApplication.cacheDir+"/image/");
    }
    /**
     * The token is added only when one is stored, so a signed-out user still sends just the id. A
     * non-200 answer shows the server message, and an unparsable response is ignored.
     */
    private void loadAnswerDetail() {
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.tokenKey, "");
        WeakHashMap<String, Object> values = new WeakHashMap<>();
        if (!TextUtils.isEmpty(token)) {
            values.put("token", token);
        }
        values.put("id", articleId);
        HttpClient.builder().url("youaskianswer/detail")
                .params(values)
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        GsonParser<QuestionBean> gsonParserBaseBean = new GsonParser<>();
                        QuestionBean baseBean = gsonParserBaseBean.parse(response, QuestionBean.class);
                        if (baseBean != null && baseBean.code == 200) {
                        } else if (baseBean != null) {
                            ToastUtils.show(_mActivity, baseBean.message);
                        }
                    }
                })
                .build()
                .execute();
    }
    public AvatarPopup sharePopup;
    /**
     * The popup is built once and then reused. onRequestPermissionsResult calls openCamera and
     * openAlbum on this same instance.
     */
    private void showSharePopup() {
        if (sharePopup == null) {
            sharePopup = new AvatarPopup(getActivity(), R.style.normal_theme_dialog, this);
            sharePopup.setPhotoFile(photoFile);
        }
        sharePopup.showPop(shareButton);
    }
    /**
     * Uses the same token rule as loadAnswerDetail. On code 200 it copies the collect flag into
     * collected, sets the matching icon, and appends any returned comments.
     */
    private void loadCaseDetail() {
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.tokenKey, "");
        WeakHashMap<String, Object> values = new WeakHashMap<>();
        if (!TextUtils.isEmpty(token)) {
            values.put("token", token);
        }
        values.put("id", articleId);

        HttpClient.builder().url("case/detail")
                .params(values)
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        GsonParser<ArticleDetailBean> gsonParserBaseBean = new GsonParser<>();
                        ArticleDetailBean baseBean = gsonParserBaseBean.parse(response, ArticleDetailBean.class);
                        if (baseBean != null && baseBean.code == 200) {
                            collected = baseBean.collect;
                            if (collected == 1) {
                                collectButton.setImageResource(R.drawable.icon_collected);
                            } else {
                                collectButton.setImageResource(R.drawable.icon_collect);
                            }
                            if (baseBean.comments != null && baseBean.comments.size() > 0) {
                                comments.addAll(baseBean.comments);
                            }
                        }
                    }
                })
                .build()
                .execute();
    }
    /**
     * Needs a stored token; without one it only shows a toast and sends no request. On success it
     * marks the article collected. On failure it resets the icon to the uncollected state and
     * leaves collected unchanged.
     */
    private void collectArticle(String id) {
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.tokenKey, "");
        if (!TextUtils.isEmpty(token)) {
            HttpClient.builder().url("case/collect")
                    .param("token", token)
                    .param("id", id)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            GsonParser<BaseBean> gsonParserBaseBean = new GsonParser<>();
                            BaseBean baseBean = gsonParserBaseBean.parse(response, BaseBean.class);
                            if (baseBean != null && baseBean.code == 200) {
                                collectButton.setImageResource(R.drawable.icon_collected);
                                collected = 1;
                                ToastUtils.show(_mActivity, "收藏成功");
                            } else {
                                collectButton.setImageResource(R.drawable.icon_collect);
                                if (baseBean != null) ToastUtils.show(_mActivity, baseBean.message);
                            }
                        }
                    })
                    .build()
                    .execute();
        } else {
            ToastUtils.show(_mActivity, "未登录");
        }

    }
    /**
     * Mirror of collectArticle. Success sets collected to 0 and shows the server message; failure
     * restores the collected icon without changing the field.
     */
    private void cancelCollect(String id) {
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.tokenKey, "");
        if (!TextUtils.isEmpty(token)) {
            HttpClient.builder().url("case/collect/cancel")
                    .param("token", token)
                    .param("id", id)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            GsonParser<BaseBean> gsonParserBaseBean = new GsonParser<>();
                            BaseBean baseBean = gsonParserBaseBean.parse(response, BaseBean.class);
                            if (baseBean != null && baseBean.code == 200) {
                                collected = 0;
                                collectButton.setImageResource(R.drawable.icon_collect);
                                ToastUtils.show(_mActivity, baseBean.message);
                            } else {
                                collectButton.setImageResource(R.drawable.icon_collected);
                                if (baseBean != null) ToastUtils.show(_mActivity, baseBean.message);
                            }
                        }
                    })
                    .build()
                    .execute();
        } else {
            ToastUtils.show(_mActivity, "未登录");
        }

    }
    /**
     * Builds a dialog as wide as the screen, anchored to the bottom. Without a logo it shows the
     * QR image from AppConfig.qrCodeUrl through Glide and leaves qrBitmap as it was; with a logo
     * it generates a code locally.
     */
    private void showShareDialog() {
        final CenteredDialog dialog = new CenteredDialog(_mActivity, R.layout.layout_share, R.style.normal_theme_dialog_bottom,
                ScreenUtils.getScreenWidth(_mActivity), 0, 0, Gravity.BOTTOM);
        LinearLayout shareWechat = dialog.findViewById(R.id.lt_wechat_share);
        LinearLayout wechatFriends = dialog.findViewById(R.id.lt_wechat_friends);
        LinearLayout saveQR = dialog.findViewById(R.id.lt_qr_code_save);
        final ImageView qrCodeImage = dialog.findViewById(R.id.img_qr_code);
        if (TextUtils.isEmpty(logoPath)) {
            Glide.with(_mActivity).load(AppConfig.qrCodeUrl).into(qrCodeImage);
        } else {
            try {
                logoBitmap = ImageUtils.decodeSampledBitmap(logoPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Generation is posted to the handler's looper, so qrBitmap stays at its old value
            // until the runnable has run.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Encodes the current webUrl, so after an upload the code points to the detail
                    // page built from the upload response.
                    qrBitmap = QrCodeUtils.createQrCode(webUrl, 250, 250, "utf-8",
                            "M", "3", Color.BLACK, Color.WHITE, logoBitmap, 30.0F);
                    qrCodeImage.setImageBitmap(qrBitmap);
                }
            });
        }
        shareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both share actions pass the current webUrl and differ only in the second
                // argument to shareWebPage, 0 here and 1 below.
                WeChatManager.getInstance().shareWebPage(webUrl, 0);
                dialog.dismiss();
            }
        });
        wechatFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeChatManager.getInstance().shareWebPage(webUrl, 1);
                dialog.dismiss();
            }
        });
        saveQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no value is stored, the default -1 applies; only a stored 1 allows saving.
                int isVip = (int) SharedPrefs.get(_mActivity, AppConfig.vipKey, -1);
                if (isVip == 1) {
                    if (qrBitmap == null) {
                        IntentUtils.saveImageWithPermission(_mActivity, AppConfig.qrCodeUrl);
                    } else {
                        // The file name is the current time in milliseconds, so repeated saves
                        // create separate files instead of overwriting.
                        String path = Environment.getExternalStorageDirectory() +
                                "/LoveHelpImage/" + System.currentTimeMillis() + ".jpg";
                        ImageUtils.saveBitmapToFile(path, qrBitmap);
                    }
                    ToastUtils.show(_mActivity, "保存成功");
                } else {
                    ToastUtils.show(_mActivity, "仅VIP可保存");
                }
            }
        });
        dialog.show();
    }
    /**
     * Inflates love_tool_more and sends change_jpg to the photo popup and share to the share
     * dialog; any other item does nothing.
     */
    private void showShareMenu(final View anchor) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.love_tool_more, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.change_jpg:
                        showSharePopup();
                        break;
                    case R.id.share:
                        showShareDialog();
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String photoPath = null;
        if(requestCode==1&&resultCode==Activity.RESULT_OK){
            // zte 机型需先把返回的 bitmap 写入拍照文件
            if ("zte".equals(MainApplication.manufacturer)) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                ImageUtils.saveBitmapToFile(photoFile.getAbsolutePath(),bitmap);
            }
            photoPath = photoFile.getPath();
        } else if(requestCode==2){
            if(data==null||"".equals(data))return ;
            Uri uri = data.getData();
            if (uri.toString().contains("content://")) {
                photoPath = ImageUtils.getRealPathFromUri(uri,getActivity());
            } else {
                photoPath = uri.getPath();
            }
        }
        if (!TextUtils.isEmpty(photoPath)) {
            // The compressed copy's path is both uploaded and kept in logoPath, so the next share
            // dialog embeds this image in its QR code.
            String path = ImageUtils.compressImageFile(photoPath, 1000, 1000, 100);
            Log.e("path = ", path);
            logoPath = path;
            String token = (String) SharedPrefs.get(getActivity(), AppConfig.tokenKey, "");
            HttpClient.builder().url("confession/upload")
                    .param("headSculpture", "lovehead.jpg")
                    .param("token", token)
                    .file(path)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            GsonParser<DataStringBean> parserBaseBean = new GsonParser<>();
                            DataStringBean dataStringBean = parserBaseBean.parse(response, DataStringBean.class);
                            if (dataStringBean != null && dataStringBean.code == 200) {
                                ToastUtils.show(getActivity(), "上传成功");
                                // The upload response's data becomes the headSculpture query value
                                // of the new page URL, which replaces webUrl for later sharing and
                                // QR codes.
                                webUrl  = AppConfig.baseUrl + "api/confession/detailPage?headSculpture=" + dataStringBean.data;
                                WebRouter.getInstance().loadPage(webDelegate, webUrl);
                                // After 2000 ms the WebView history is cleared, so going back no
                                // longer returns to the page shown before the upload.
                                webDelegate.getWebView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        webDelegate.getWebView().clearHistory();
                                    }
                                }, 2000);
                            } else if (dataStringBean != null) {
                                ToastUtils.show(getActivity(), dataStringBean.message);
                            }
                        }
                    })
                    .complete(new OnCompleteListener() {
                        @Override
                        public void onComplete() {

                        }
                    })
                    .build()
                    .upload();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Codes 1 and 2 match the image request codes handled in onActivityResult. Only the first
     * grant result is checked, and a grant restarts the camera or album step on sharePopup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if(requestCode== 1){
            // 调用系统相机申请拍照权限回调
            if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){//用户同意使用camera
                sharePopup.openCamera();
            }else{
                ToastUtils.show(getActivity(),"Permission Denied");
            }
        }
        if (requestCode == 2) {//选择系统图片
            if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){//用户同意授权
                sharePopup.openAlbum();
            }else{
                ToastUtils.show(getActivity(),"Permission Denied");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Only logs the call and then hands it on to the base class.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode,
                                  Bundle data) {
        Log.e("onFragmentResult", "onFragmentResult");
        super.onFragmentResult(requestCode, resultCode, data);
    }
    /**
     * The click listener is attached only when the button is shown; hiding it sets GONE and leaves
     * any earlier listener in place.
     */
    private void updateShareButton(boolean shareVisible) {
        if (shareVisible) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareMenu(v);
                }
            });
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }
}
