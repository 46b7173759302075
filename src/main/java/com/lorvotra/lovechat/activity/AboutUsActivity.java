/*
 * Plain Activity showing a fixed top-bar title, a version line and a back control that finishes
 * it.
 */
package com.lorvotra.lovechat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvotra.lovechat.R;

import appinfo.AppUtil;

/**
 * Shows the app's name and version.
 */
public class AboutUsActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutUsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The version shows as "V" plus versionName, e.g. "V1.2.0", or just "V" when AppUtil
        // cannot read the package.
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.tv_topbar_title)).setText("关于我们");
        ((TextView) findViewById(R.id.tv_version)).setText("V" + AppUtil.getVersionName(this));
        // Back closes only this activity, returning to whatever started it.
        findViewById(R.id.lt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
