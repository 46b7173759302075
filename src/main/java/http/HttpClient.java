/*
 * Makes one HTTP call, set up through chained setters and then sent with execute(), get(),
 * upload() or download(). Each sender turns url and params into an OkHttp request, and send()
 * enqueues it on a shared client. The OkHttp callback passes every outcome to deliver(), which
 * posts it to the main looper. There it goes to success, failure or error, and then to complete.
 * All setters must run before the sender, because the request is built from the fields at that
 * moment.
 */
package http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import callback.ErrorCallback;
import callback.OnCompleteListener;
import callback.SuccessCallback;
import config.AppConfig;
import me.jessyan.progressmanager.ProgressManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * One server call: HttpClient.builder().url(...).param(...).success(...).build() and then execute()
 * (a form POST), get(), upload() or download(). A relative url is a path below the server's "api/".
 * Replies and errors reach the callbacks on the main thread.
 */
public class HttpClient {
    /**
     * One client for every call, built through ProgressManager so that its progress listeners can
     * observe transfers.
     */
    private static final OkHttpClient CLIENT = ProgressManager.getInstance().with(new OkHttpClient.Builder()).build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Insertion order is kept, so form fields and query parameters go out in the order they were
     * added, and a repeated name keeps only its last value.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String url, file, dir, fileName;
    private Context context;
    private SuccessCallback success;
    private ErrorCallback error;
    private OnCompleteListener failure, complete;

    public static HttpClient builder() {
        return new HttpClient();
    }

    public HttpClient url(String url) {
        this.url = url;
        return this;
    }

    public HttpClient param(String name, Object value) {
        params.put(name, value);
        return this;
    }

    public HttpClient params(Map<String, ?> values) {
        params.putAll(values);
        return this;
    }

    /** The file that upload() sends. */
    public HttpClient file(String path) {
        file = path;
        return this;
    }

    /** Where download() saves: DOWNLOAD_PATH/dir/fileName. */
    public HttpClient dir(String dir) {
        this.dir = dir;
        return this;
    }

    public HttpClient fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /** Binds the call to a screen: once that activity is finishing, its reply is dropped. */
    public HttpClient context(Context context) {
        this.context = context;
        return this;
    }

    public HttpClient success(SuccessCallback success) {
        this.success = success;
        return this;
    }

    /** Gets an HTTP error status, and an unreachable server when no failure listener is set. */
    public HttpClient error(ErrorCallback error) {
        this.error = error;
        return this;
    }

    public HttpClient failure(OnCompleteListener failure) {
        this.failure = failure;
        return this;
    }

    public HttpClient complete(OnCompleteListener complete) {
        this.complete = complete;
        return this;
    }

    public HttpClient build() {
        return this;
    }

    public void execute() {
        FormBody.Builder form = new FormBody.Builder();
        // Each value is sent as String.valueOf(value), so a null value is sent as the text "null".
        for (Map.Entry<String, Object> p : params.entrySet()) form.add(p.getKey(), String.valueOf(p.getValue()));
        send(new Request.Builder().url(address()).post(form.build()), null);
    }

    public void get() {
        send(new Request.Builder().url(query()), null);
    }

    public void upload() {
        File f = new File(file);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> p : params.entrySet()) body.addFormDataPart(p.getKey(), String.valueOf(p.getValue()));
        // The part is always named "file" and typed image/jpeg, whatever the file holds. file()
        // must have been called first, since new File(null) throws.
        body.addFormDataPart("file", f.getName(), RequestBody.create(MediaType.parse("image/jpeg"), f));
        send(new Request.Builder().url(address()).post(body.build()), null);
    }

    /** success gets the saved file's path. */
    public void download() {
        send(new Request.Builder().url(query()), new File(AppConfig.DOWNLOAD_PATH + File.separator + dir, fileName));
    }

    private HttpUrl address() {
        // Anything starting with "http" is used as given; "user/login" becomes BASE_URL +
        // "api/user/login". HttpUrl.get throws on a malformed address.
        return HttpUrl.get(url.startsWith("http") ? url : AppConfig.BASE_URL + "api/" + url);
    }

    private HttpUrl query() {
        HttpUrl.Builder b = address().newBuilder();
        // get() and download() put params in the query string instead of a body, so param("page",
        // 2) adds "?page=2".
        for (Map.Entry<String, Object> p : params.entrySet()) b.addQueryParameter(p.getKey(), String.valueOf(p.getValue()));
        return b.build();
    }

    private void send(Request.Builder request, final File target) {
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Code -1 marks "no reply from the server", which deliver() routes to the failure
                // listener when one is set.
                deliver(false, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every branch, including the error
                // branches.
                try (ResponseBody body = response.body()) {
                    // A non-2xx status goes to error with the HTTP code and its reason phrase.
                    if (!response.isSuccessful()) {
                        deliver(false, response.code(), response.message());
                    } else if (target == null) {
                        deliver(true, response.code(), body.string());
                    } else {
                        // Missing folders are made first; the whole body is streamed to disk, and
                        // only then does success get the path.
                        target.getParentFile().mkdirs();
                        try (BufferedSink sink = Okio.buffer(Okio.sink(target))) {
                            sink.writeAll(body.source());
                        }
                        deliver(true, response.code(), target.getPath());
                    }
                } catch (IOException e) {
                    // An IOException while reading or saving the body is reported like an
                    // unreachable server, with code -1.
                    deliver(false, -1, e.getMessage());
                }
            }
        });
    }

    private void deliver(final boolean ok, final int code, final String text) {
        // Posting to the main looper lets every callback touch views.
        MAIN.post(() -> {
            // When the bound activity is finishing, the whole delivery is dropped, complete
            // included.
            if (context instanceof Activity && ((Activity) context).isFinishing()) return;
            if (ok) {
                if (success != null) success.onSuccess(text);
            } else if (code == -1 && failure != null) {
                failure.onFailure();
            } else if (error != null) {
                error.onError(code, text);
            }
            // Runs after whichever outcome was delivered.
            if (complete != null) complete.onComplete();
        });
    }
}
