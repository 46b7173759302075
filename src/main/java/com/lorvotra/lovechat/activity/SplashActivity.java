/*
 * Shows a splash logo that fades and grows for three seconds, then opens either the main screen
 * or, until it is accepted, the agreement dialog. When the animation ends, the showPrivacy flag in
 * SharedPrefs picks the path; it defaults to true. Accepting stores false and opens MainActivity,
 * and declining only closes the splash.
 */
package com.lorvotra.lovechat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import app.prefs.SharedPrefs;

import com.lorvotra.lovechat.MainActivity;
import com.lorvotra.lovechat.R;

import app.ui.AgreementDialog;

import config.AppConfig;

public class SplashActivity extends Activity implements Animation.AnimationListener {

    public ImageView logoImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_splash);
        initViews();
        // When launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT, the splash closes right away, even
        // though initViews has already started the animation.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        boolean showPrivacy = (boolean) SharedPrefs.get(this, AppConfig.showPrivacy, true);
        if (showPrivacy) {
            showPrivacyDialog();
        } else {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }

    /**
     * Only onConfirm clears showPrivacy, so after a cancel the dialog appears again on the next
     * launch.
     */
    private void showPrivacyDialog() {
        final AgreementDialog dialog = new AgreementDialog(this,
                "感谢您信任并使用恋爱聊天术。我们非常重视您的隐私保护和个人信息保护。依照最新法律，我们更新了用户协议与隐私政策，并根据您使用服务的具体功能对您的个人信息进行收集、使用和共享，请您仔细阅读“用户协议”与“隐私政策”和“权限使用规则”的条款内容,了解您的权力和义务。\n点击同意即表示您已充分阅读并接受。",
                new AgreementDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String name) {
                        SharedPrefs.put(SplashActivity.this, AppConfig.showPrivacy, false);
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        SplashActivity.this.finish();
                    }
                });

        dialog.setCancelText("暂不使用");
        dialog.setConfirmText("同意");
    }

    private void initViews() {
        logoImage = (ImageView) findViewById(R.id.img_splash_love);
        playLogoAnimation();
    }

    private void playLogoAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // Alpha goes from 1.0 to 0.2 and scale from 1.0 to 1.2 around the view centre, both over
        // 3000 ms. fillAfter keeps the faded, enlarged frame until the next screen appears.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.setDuration(3000);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(this);
        logoImage.startAnimation(animationSet);
    }
}
