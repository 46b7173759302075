/*
 * Shows a new-version dialog and drives the APK download and install behind it. init stores the
 * context, cancel flag and version info in static fields and builds the dialog only when the
 * download link is non-empty. showDialog binds the views into static fields, which buttonListener,
 * startDownload and updateButtons read, so those must not run before showDialog. The main button
 * installs an already-downloaded file whose size reaches the last saved progress byte count;
 * otherwise it deletes the file and downloads again. updateType 1 marks a forced update: no cancel
 * button is shown, and closing finishes the activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.VersionBean;

import java.io.File;

import callback.ErrorCallback;
import callback.SuccessCallback;
import config.AppConfig;
import files.FileUtils;
import http.HttpClient;
import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;
import app.prefs.IntentUtils;
import app.prefs.SharedPrefs;
import toast.ToastUtils;

/**
 * 描述：检车更新的类
 */
public class AppUpdater {

    /**
     * Cast to Activity in showDialog and when a forced update is closed, so it must be an Activity
     * on those paths.
     */
    public static Context context;

    /**
     * Controls both back-key cancelling and outside-touch cancelling of the dialog.
     */
    public static boolean cancelable;

    public static VersionBean versionInfo;

    public static CenteredDialog dialog;

    public static Button mainButton, cancelButton, backgroundButton;

    public static ProgressBar progressBar;

    /**
     * Used as the download directory in downloadApk and in the existing-file path built in
     * buttonListener; both places must agree.
     */
    public static String dirName = "LoveApk";

    public static TextView versionText;

    public static TextView contentText;

    public static void init(Context context, boolean cancelable, VersionBean versionInfo) {
        AppUpdater.context = context;
        AppUpdater.cancelable = cancelable;
        AppUpdater.versionInfo = versionInfo;
        // TextUtils.isEmpty also covers null, so a null or empty link builds no dialog and leaves
        // the view fields unassigned.
        if (!TextUtils.isEmpty(AppUpdater.versionInfo.links))
            showDialog();
    }

    public static VersionBean getVersionInfo() {
        return versionInfo;
    }

    public static Context getContext() {
        return context;
    }

    public static CenteredDialog getDialog() {
        return dialog;
    }

    public static Button getMainButton() {
        return mainButton;
    }

    public static TextView getContentText() {
        return contentText;
    }

    public static String getDirName() {
        return dirName;
    }

    /**
     * 重新启动下载
     */
    public static void restartDownload() {
        startDownload();
    }

    /**
     * 弹窗按钮点击回调
     */
    public static View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same listener is attached to all three dialog buttons in showDialog, so the view
            // id decides the action.
            switch (v.getId()) {
                case R.id.custom_cancel:
                    // For a forced update the host activity is finished instead of only dismissing
                    // the dialog.
                    if (versionInfo.updateType == 1)
                        ((Activity) context).finish();
                    else
                        dialog.dismiss();
                    break;

                case R.id.background_download:
                    dialog.dismiss();
                    break;

                case R.id.custom_button:
                    // For a forced update the dialog stays open and the main button is disabled
                    // and greyed until an install is launched.
                    if (versionInfo.updateType != 1)
                        dialog.dismiss();
                    else {
                        mainButton.setEnabled(false);
                        mainButton.setBackground(context.getResources().getDrawable(R.drawable.bg_solid_corner_gray));
                    }
                    // 判断是否已经下载
                    File newFile = new File(AppConfig.DOWNLOAD_PATH + File.separator + dirName + File.separator + versionInfo.number + "Love.apk");
                    // The file name must match the dir and fileName passed to downloadApk, e.g.
                    // number "2.1" gives LoveApk/2.1Love.apk.
                    if (newFile.exists()) {// 文件是否存在
                        long fileLength = (long) SharedPrefs.get(context, AppConfig.PREF_LAST_DOWNLOAD_LENGTH, 0L);// 上次下载的文件长度
                        try {
                            // A file shorter than the last saved progress is treated as partial.
                            // With 5,000,000 bytes saved, a 3,000,000-byte file is deleted and
                            // downloaded again, while a file of 5,000,000 bytes or more is
                            // installed.
                            if (FileUtils.getFileSize(newFile) < fileLength) {
                                newFile.delete();
                                restartDownload();
                            } else {
                                IntentUtils.installApk(context, newFile);
                                if (versionInfo.updateType != 1)
                                    dialog.dismiss();
                                else {
                                    mainButton.setEnabled(true);
                                    mainButton.setBackground(context.getResources().getDrawable(R.drawable.bg_solid_corner_red));
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from the size check or the install is only printed,
                            // and no download is started.
                            e.printStackTrace();
                        }

                    } else
                        restartDownload();  // 重新启动下载
                    break;
            }
        }
    };

    /**
     * 开始下载新版APK
     */
    public static void startDownload() {
        // The download starts before the buttons are swapped, and the swap needs the buttons that
        // showDialog assigns.
        downloadApk(versionInfo.links);
        mainButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        backgroundButton.setVisibility(View.VISIBLE);
        // Replaces the version number that showDialog put in this view.
        versionText.setText("下载中");
    }

    /**
     * 更新按钮的显示，更加更新状态
     */
    public static void updateButtons() {
        // isDownloading becomes true on the first progress callback and false on success or on a
        // progress error. This keeps a reopened dialog showing only the background button while a
        // download runs.
        if (AppConfig.isDownloading) {
            mainButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            backgroundButton.setVisibility(View.VISIBLE);
        } else {
            mainButton.setVisibility(View.VISIBLE);
            if (versionInfo.updateType == 1)
                cancelButton.setVisibility(View.GONE);
            else
                cancelButton.setVisibility(View.VISIBLE);
            backgroundButton.setVisibility(View.GONE);
        }
    }

    /**
     * 创建以经保存数据的文件夹
     */
    public static void ensureDirectory(String dirPath) {
        try {
            File dir = new File(dirPath);
            if (!dir.exists())
                dir.mkdir();
        } catch (Exception e) {
        }
    }

    // 显示弹窗控件
    public static void showDialog() {
        // Each call creates a new dialog and rebinds every static view field to it.
        dialog = new CenteredDialog((Activity) context, R.layout.find_new_version_dialog, R.style.normal_theme_dialog);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        versionText = (TextView) dialog.findViewById(R.id.tv_version);
        cancelButton = (Button) dialog.findViewById(R.id.custom_cancel);
        contentText = (TextView) dialog.findViewById(R.id.tv_update_content);
        mainButton = (Button) dialog.findViewById(R.id.custom_button);
        if (versionInfo.updateType == 1)
            cancelButton.setVisibility(View.GONE);
        else
            cancelButton.setVisibility(View.VISIBLE);
        backgroundButton = (Button) dialog.findViewById(R.id.background_download);
        progressBar = (ProgressBar) dialog.findViewById(R.id.download_progress);
        progressBar.setVisibility(View.GONE);
        cancelButton.setOnClickListener(buttonListener);
        mainButton.setOnClickListener(buttonListener);
        backgroundButton.setOnClickListener(buttonListener);
        versionText.setText(versionInfo.number);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The release notes are rendered as HTML, and the scrolling movement method lets long
        // notes scroll inside the view.
        contentText.setText(Html.fromHtml(versionInfo.describes));
        // 更新弹窗按钮的显示
        if (versionInfo.updateType == 1)
            cancelButton.setText("关闭");
        else
            cancelButton.setText("忽略");
        updateButtons();
        // 是否是加载状态
        if (AppConfig.isLoading) {
            mainButton.setEnabled(false);
            mainButton.setBackground(context.getResources().getDrawable(R.drawable.bg_solid_corner_gray));
        } else {
            mainButton.setEnabled(true);
            mainButton.setBackground(context.getResources().getDrawable(R.drawable.bg_solid_corner_red));
        }

    }

    /**
     * 下载最新apk
     */
    public static void downloadApk(String url) {
        // The success callback treats the response as the saved file's path and installs that file
        // directly.
        HttpClient.builder().url(url)
                .dir(dirName)
                .fileName(versionInfo.number + "Love.apk")
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("response-->", response);
                        AppConfig.isDownloading = false;
                        // 下载完成直接安装
                        IntentUtils.installApk(context, new File(response));
                    }
                }).error(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        }).build().download();
        // 添加进度监听
        ProgressManager.getInstance().addResponseListener(versionInfo.links, new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                // 保存当前下载的进度
                SharedPrefs.put(context, AppConfig.PREF_LAST_DOWNLOAD_LENGTH, progressInfo.getCurrentbytes());
                AppConfig.isDownloading = true;
                // Progress text overwrites the release notes in the content view.
                getContentText().setText("下载进度：" + progressInfo.getPercent() + "%");
            }

            @Override
            public void onError(long id, Exception e) {
                AppConfig.isDownloading = false;
                ToastUtils.show(context, e.getMessage());
            }
        });
    }

}
