/*
 * A single shared router that loads a url into a page's WebView. It calls getWebView() directly,
 * so the page must already have created its view.
 */
package router;

import com.lorvotra.lovechat.web.WebDelegateImpl;

/** Loads pages into the app's WebView pages. */
public class WebRouter {
    private static final WebRouter INSTANCE = new WebRouter();

    public static WebRouter getInstance() {
        return INSTANCE;
    }

    public void loadPage(WebDelegateImpl delegate, String url) {
        delegate.getWebView().loadUrl(url);
    }
}
