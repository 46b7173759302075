/*
 * Tests the `HttpClient` builder against a local JDK `HttpServer` that echoes the method, URI and
 * body of each request. Every callback appends to `seen`, and `await` runs the main looper until
 * the expected number of entries arrives. Because `await` runs the looper, the callbacks are seen
 * even when they are delivered on the main thread. The order of entries in `seen` is the order the
 * callbacks ran.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callback.OnCompleteListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {
    private HttpServer server;
    private String base;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which `start` then reads back into `base`.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String out = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body;
            byte[] b = out.getBytes(StandardCharsets.UTF_8);
            // Only the path `/missing` answers 404. Every other path answers 200 with the echo
            // text.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void await(int n) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about five seconds, before returning, even if fewer
        // than n entries have arrived.
        for (int i = 0; i < 500 && seen.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private HttpClient call(String url) {
        OnCompleteListener done = new OnCompleteListener() {
            @Override
            public void onComplete() {
                seen.add("complete");
            }

            @Override
            public void onFailure() {
                seen.add("failure");
            }
        };
        // The value "t 1" tests encoding of a space, and the empty name with a number tests an
        // empty key and a non-string value.
        return HttpClient.builder().url(url).param("token", "t 1").param("", 42)
                .success(r -> seen.add(r)).error((code, msg) -> seen.add(code + " " + msg)).complete(done);
    }

    @Test
    public void sendsParametersAsFormOrQuery() throws Exception {
        call(base + "a").build().execute();
        await(2);
        call(base + "b").build().get();
        await(4);
        // POST sends the parameters as a form body with `%20` for the space, and the empty name is
        // kept as "=42". GET puts the same string in the query, so its echoed body is empty and
        // the line ends with a space.
        assertEquals("[POST /a token=t%201&=42, complete, GET /b?token=t%201&=42 , complete]", seen.toString());
    }

    @Test
    public void errorsGoToErrorOrFailure() throws Exception {
        call(base + "missing").build().execute();
        await(2);
        // Once the server is stopped, the next call cannot connect.
        server.stop(0);
        call(base + "a").build().execute();
        await(4);
        call(base + "a").failure(new OnCompleteListener() {
            @Override
            public void onFailure() {
                seen.add("failure");
            }
        }).build().execute();
        await(6);
        assertEquals("404 Not Found", seen.get(0));
        // A call that never reached the server reports code -1 to the error callback.
        assertEquals("-1", seen.get(2).split(" ")[0]);
        // The third call sets its own failure listener, and its first entry is "failure".
        assertEquals("failure", seen.get(4));
    }
}
