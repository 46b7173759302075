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
                List<ProgressListener> list;
                synchronized (ProgressManager.this) {
                    String url = chain.request().url().toString();
                    list = listeners.get(url);
                    // The live list: a listener added just after the call starts still gets the reports, run on the main thread.
                    if (list == null) listeners.put(url, list = new ArrayList<>());
                }
                long id = System.currentTimeMillis();
                try {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder().body(new Body(response.body(), list, id)).build();
                } catch (IOException e) {
                    error(list, id, e);
                    throw e;
                }
            }
        });
    }

    private void error(final List<ProgressListener> list, final long id, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener l : list) l.onError(id, e);
            }
        });
    }

    private class Body extends ResponseBody {
        private final ResponseBody body;
        private final List<ProgressListener> list;
        private final long id;
        private BufferedSource source;

        Body(ResponseBody body, List<ProgressListener> list, long id) {
            this.body = body;
            this.list = list;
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
                        error(list, id, e);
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
                                for (ProgressListener l : list) l.onProgress(info);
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
