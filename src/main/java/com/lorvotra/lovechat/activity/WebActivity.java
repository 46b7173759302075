package com.lorvotra.lovechat.activity;

import android.content.Context;
import android.content.Intent;

import com.lorvotra.lovechat.base.ProxyActivity;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.fragment.WebViewFragment;

/**
 * Shows one web page (an agreement, the SDK list) with its title, outside the main screens.
 */
public class WebActivity extends ProxyActivity {

    public static void start(Context context, String url, String title) {
        context.startActivity(new Intent(context, WebActivity.class)
                .putExtra("url", url).putExtra("title", title));
    }

    @Override
    public RainBowDelagate createDelegate() {
        return WebViewFragment.newInstance("", getIntent().getStringExtra("url"),
                getIntent().getStringExtra("title"), 0);
    }
}
