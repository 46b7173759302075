/*
 * A bottom pop-up with camera, gallery and cancel buttons, inflated from popup_avatar under the
 * given theme. Every click dismisses it; camera and gallery first check their permission through
 * granted(). If the permission is missing, it is requested and nothing opens, so the caller must
 * call openCamera() or openGallery() again from its permission result. For the camera on non-zte
 * devices, photoFile must be set beforehand with setPhotoFile(). start() sends intents, and
 * permission requests go the same way, to the fragment when one is given, otherwise to the
 * activity.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorvotra.lovechat.MainApplication;
import com.lorvotra.lovechat.R;

import java.io.File;

/**
 * Bottom pop-up to take a photo (request code 1, into the photo file) or pick one from the gallery
 * (request code 2). Missing permissions are asked for under the same codes; results go to the
 * fragment when one is given, otherwise to the activity.
 */
public class AvatarPopup extends PopupWindow implements View.OnClickListener {

    public Activity activity;
    public Fragment fragment;
    public File photoFile;

    public AvatarPopup(Activity activity, int themeResId, Fragment fragment) {
        // The final true makes the window focusable, so it takes key and touch input while shown.
        super(LayoutInflater.from(new ContextThemeWrapper(activity, themeResId)).inflate(R.layout.popup_avatar, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.fragment = fragment;
        // A transparent background drawable lets touches outside and the back key dismiss the
        // window.
        setBackgroundDrawable(new ColorDrawable(0));
        getContentView().findViewById(R.id.popup_avatar_camera).setOnClickListener(this);
        getContentView().findViewById(R.id.popup_avatar_gallery).setOnClickListener(this);
        getContentView().findViewById(R.id.popup_avatar_cancel).setOnClickListener(this);
    }

    public void setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
    }

    public void showPop(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the branch is why the cancel button needs no case of its own.
        dismiss();
        if (v.getId() == R.id.popup_avatar_camera) {
            // Code 1 is used both for the permission request and for the capture result. The two
            // arrive in different callbacks (onRequestPermissionsResult and onActivityResult).
            if (granted(Manifest.permission.CAMERA, 1)) {
                openCamera();
            }
        } else if (v.getId() == R.id.popup_avatar_gallery) {
            if (granted(Manifest.permission.READ_EXTERNAL_STORAGE, 2)) {
                openGallery();
            }
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts a request and
     * returns false, so the action is not run this time.
     */
    private boolean granted(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (fragment != null) {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        return false;
    }

    /**
     * On zte devices the camera returns the picture as a bitmap in the result; elsewhere it writes
     * the photo file.
     */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!"zte".equals(MainApplication.manufacturer)) {
            Uri uri = Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile)
                    : Uri.fromFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write into the content Uri it is given.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Without EXTRA_OUTPUT (the zte path), the camera returns its picture in the result intent
        // rather than in photoFile.
        start(intent, 1);
    }

    public void openGallery() {
        // The result data carries the Uri of the picked image, under request code 2.
        start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
    }

    public void openAlbum() {
        openGallery();
    }

    /**
     * Starting through the fragment sends the result to the fragment's onActivityResult rather
     * than the activity's.
     */
    private void start(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
