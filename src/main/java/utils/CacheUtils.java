package utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.Locale;

/** The app's cache folder (its size and clearing) and the WebView cache settings. */
public class CacheUtils {

    /** The cache's size as "12K" below a megabyte, else as "1.25M". */
    public static String getSize(Context context) {
        double k = size(context.getCacheDir()) / 1024.0;
        return k < 1024 ? (int) k + "K" : String.format(Locale.US, "%.2fM", k / 1024);
    }

    public static void clear(Context context) {
        delete(context.getCacheDir());
    }

    private static long size(File f) {
        File[] children = f.listFiles();
        if (children == null) return f.length();
        long n = 0;
        for (File c : children) n += size(c);
        return n;
    }

    // Empties the folder; the folder itself stays.
    private static void delete(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File c : children) {
            delete(c);
            c.delete();
        }
    }

    /** Lets the page run scripts and keep its storage, and take from the cache what it may. */
    public WebView initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        return webView;
    }
}
