/*
 * Runs APITask against a local echo server and checks both what reaches the wire and how the
 * callback is driven. The echo server answers with four lines: the method, the raw query, the
 * Content-Type and the body. Each test splits the result text to see what was sent. Stages records
 * every callback together with the thread it ran on, which lets the tests check the order of
 * start, result and completion and where each one runs. run waits for the background work, then
 * idles the main looper so the posted callbacks have run before the asserts.
 */
package test.com.carefulsupport.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APITaskTest {

    private HttpServer server;
    private String address;

    /** Records each stage and whether it ran on the main thread. */
    private static class Stages implements APITaskCallback {
        /**
         * Synchronized because the result stage is expected on a background thread while the other
         * stages run on the main thread.
         */
        final List<String> stages = Collections.synchronizedList(new ArrayList<>());
        /**
         * "unset" tells a callback that never ran apart from one that received null.
         */
        String result = "unset";
        String completion = "unset";

        private static String thread() {
            return Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@background";
        }

        public void onStartAPITask() { stages.add("start" + thread()); }
        public void onGetActionResultString(String strResult) { result = strResult; stages.add("result" + thread()); }
        public void onCancelAPITask() { stages.add("cancel" + thread()); }
        public void onCompletion(String result) { completion = result; stages.add("completion" + thread()); }
    }

    @Before
    public void startEchoServer() throws Exception {
        // Answers with the method, the raw query, the content type and the body it received.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A missing query or header is concatenated as the text "null", which
            // postSendsParamsAsFormBody relies on.
            byte[] body = (exchange.getRequestMethod() + "\n" + exchange.getRequestURI().getRawQuery() + "\n"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/action";
    }

    @After
    public void stopEchoServer() {
        server.stop(0);
    }

    /**
     * Pairs up alternating keys and values; expects an even number of arguments.
     */
    private static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Undoes Transfer's encoding. It splits on '&', then splits each pair at its first '=', and
     * decodes both sides. Comparing the resulting maps ignores pair order. The form must hold at
     * least one key=value pair.
     */
    private static HashMap<String, String> decodeForm(String form) {
        HashMap<String, String> decoded = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            decoded.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        }
        return decoded;
    }

    /**
     * get() waits for the background step; callbacks posted to the main looper run only once
     * Robolectric idles it.
     */
    private static void run(APITask task) throws Exception {
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getSendsSetParamsInQueryAndReportsStagesInOrder() throws Exception {
        Stages callback = new Stages();
        APITask task = new APITask(RuntimeEnvironment.getApplication(), address, true,
                params("replaced", "yes"), callback);
        // SetParams replaces the constructor's map, so the echo must contain user and page only,
        // not replaced.
        task.SetParams(params("user", "ann", "page", "2"));

        run(task);

        // A limit of -1 keeps trailing empty fields, so a GET with an empty body still yields four
        // entries.
        String[] echo = callback.result.split("\n", -1);
        assertEquals("GET", echo[0]);
        assertEquals(params("user", "ann", "page", "2"), decodeForm(echo[1]));
        // Expected order and threads: start on the main thread, result on the background thread,
        // completion back on the main thread.
        assertEquals(List.of("start@main", "result@background", "completion@main"), callback.stages);
        assertEquals(callback.result, callback.completion);
    }

    @Test
    public void postSendsParamsAsFormBody() throws Exception {
        Stages callback = new Stages();
        // The space, '&' and '=' in the value check that they are encoded and do not split the
        // form into extra pairs.
        HashMap<String, String> sent = params("note", "a b&c=d", "id", "7");

        run(new APITask(RuntimeEnvironment.getApplication(), address, false, sent, callback));

        String[] echo = callback.completion.split("\n", -1);
        assertEquals("POST", echo[0]);
        // A POST carries nothing in the query, so the echoed raw query is null.
        assertEquals("null", echo[1]);
        assertEquals("application/x-www-form-urlencoded", echo[2]);
        assertEquals(sent, decodeForm(echo[3]));
    }

    @Test
    public void unreachableAddressPassesNullToBothResults() throws Exception {
        // Binding to port 0 and then closing the socket leaves a port where, most likely, nothing
        // listens, so the connection is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Stages callback = new Stages();

        run(new APITask(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + closedPort + "/",
                true, params("a", "1"), callback));

        // A failed request is expected to reach both result callbacks as null rather than surface
        // as an exception.
        assertNull(callback.result);
        assertNull(callback.completion);
    }

    @Test
    public void cancelledBeforeRunReportsCancelInsteadOfCompletion() {
        Stages callback = new Stages();
        APITask task = new APITask(RuntimeEnvironment.getApplication(), address, true, params("a", "1"), callback);

        // Cancelled before it runs: start is still expected on the main thread, followed by cancel
        // in place of result and completion.
        task.cancel(true);
        task.execute();
        // No get() here, because the future of a cancelled task throws CancellationException;
        // idling delivers the posted cancel callback.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("start@main", "cancel@main"), callback.stages);
    }
}
