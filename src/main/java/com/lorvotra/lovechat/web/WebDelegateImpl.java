/*
 * Shows a web page inside a fragment, using a WebView built in code. create() stores the url in
 * the fragment's arguments, and getLayout() makes the WebView once and hands it back as the page's
 * layout. initViews() turns on JavaScript, keeps navigation inside the view and asks WebRouter to
 * load the stored url. That step reads back getWebView(), so it relies on getLayout() having
 * already created the view.
 */
package com.lorvotra.lovechat.web;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvotra.lovechat.base.RainBowDelagate;

import router.WebRouter;

/**
 * The WebView page that WebViewFragment shows in its content area.
 */
public class WebDelegateImpl extends RainBowDelagate {

    private WebView webView;

    /**
     * The url goes into the arguments bundle rather than a field, so it is restored with the
     * fragment if the system re-creates it.
     */
    public static WebDelegateImpl create(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        WebDelegateImpl delegate = new WebDelegateImpl();
        delegate.setArguments(args);
        return delegate;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public Object getLayout() {
        // Built lazily, so later calls return the same view, and the view getLayout() returns is
        // the one that loads the page.
        if (webView == null) {
            webView = new WebView(getContext());
        }
        return webView;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps clicked links loading inside this view instead of handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        WebRouter.getInstance().loadPage(this, getArguments().getString("url"));
    }
}
