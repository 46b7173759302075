// Stand-in for ProgressManager (me.jessyan.progressmanager): an OkHttp interceptor that reports how much of each response body is read, by url.
package me.jessyan.progressmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.progressmanager.body.ProgressInfo;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public final class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();
    /**
     * Listeners are held strongly and never removed in this stub, whereas the library keeps them
     * in a WeakHashMap keyed by url so they can be freed.
     */
    private final Map<String, List<ProgressListener>> listeners = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addResponseListener(String url, ProgressListener listener) {
        List<ProgressListener> list = listeners.get(url);
        if (list == null) listeners.put(url, list = new ArrayList<>());
        list.add(listener);
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String url = chain.request().url().toString();
                long id = System.currentTimeMillis();
                try {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder().body(new Body(response.body(), url, id)).build();
                } catch (IOException e) {
                    error(url, id, e);
                    throw e;
                }
            }
        });
    }

    /** The url's listeners when a report runs, so one added just after the call started gets it too. */
    private synchronized List<ProgressListener> listeners(String url) {
        List<ProgressListener> list = listeners.get(url);
        return list == null ? new ArrayList<ProgressListener>() : list;
    }

    private void error(final String url, final long id, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener l : listeners(url)) l.onError(id, e);
            }
        });
    }

    private class Body extends ResponseBody {
        private final ResponseBody body;
        private final String url;
        private final long id;
        private BufferedSource source;

        Body(ResponseBody body, String url, long id) {
            this.body = body;
            this.url = url;
            this.id = id;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) source = Okio.buffer(new ForwardingSource(body.source()) {
                long read;
                int percent = -1;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n;
                    try {
                        n = super.read(sink, byteCount);
                    } catch (IOException e) {
                        error(url, id, e);
                        throw e;
                    }
                    if (n > 0) read += n;
                    final ProgressInfo info = new ProgressInfo(read, contentLength());
                    // One report per whole percent, and one at the end.
                    if (info.getPercent() != percent || n == -1) {
                        percent = info.getPercent();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (ProgressListener l : listeners(url)) l.onProgress(info);
                            }
                        });
                    }
                    return n;
                }
            });
            return source;
        }
    }
}
