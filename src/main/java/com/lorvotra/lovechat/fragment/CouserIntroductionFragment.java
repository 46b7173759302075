/*
 * Shows a web page inside this fragment. newInstance stores the address in the arguments under
 * "webUrl", and initViews reads it back, prepares the layout's WebView through CacheUtils and
 * loads the address into the view that call returns. Links followed from the page then load in
 * that same view.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.base.RainBowDelagate;

import utils.CacheUtils;

public class CouserIntroductionFragment extends RainBowDelagate {

    /**
     * The address travels in the arguments bundle rather than a field, so it can only be read back
     * after the fragment is made through this factory.
     */
    public static CouserIntroductionFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("webUrl", url);
        CouserIntroductionFragment fragment = new CouserIntroductionFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Object getLayout() {
        return R.layout.fragment_couser_intro;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // The key must match the one written in newInstance. getArguments() is null for an
        // instance made any other way.
        String url = getArguments().getString("webUrl");

        WebView wb_content = rootView.findViewById(R.id.wb_content);
        WebView webView = new CacheUtils().initWebView(wb_content);
        // Loading the link here and returning true keeps every followed link inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 当点击链接时,希望覆盖而不是打开新窗口
                view.loadUrl(url);
                // 返回true
                return true;
            }
        });
        webView.loadUrl(url);
    }
}
