/*
 * Checks RealTimeTask's two outcomes. When the time service answers, GlobalSettings receives the
 * service's offset from this clock. When nothing listens, the offset is set to zero. Either way,
 * the callback given to the constructor runs exactly once, on the main thread. Requests reach
 * TimeZoneServiceStub because the JVM HTTP proxy properties point at its port, and tearDown clears
 * them so other tests connect directly.
 */
package test.com.carefulsupport.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import test.com.carefulsupport.GlobalSettings;
import timeservice.TimeZoneServiceStub;

@RunWith(RobolectricTestRunner.class)
public class RealTimeTaskTest {

    /**
     * Each entry records whether the callback ran on the main looper.
     */
    private final List<Boolean> callbackOnMainThread = new ArrayList<>();

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void syncThroughProxyPort(int port) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // get() waits for the background request, and the idle that follows runs what the task
        // posted to the main looper, including the callback.
        new RealTimeTask(() -> callbackOnMainThread.add(Looper.myLooper() == Looper.getMainLooper()))
                .execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storesServerOffsetThenRunsCallbackOnMainThread() throws Exception {
        HttpServer service = TimeZoneServiceStub.start(-754);
        try {
            syncThroughProxyPort(service.getAddress().getPort());
        } finally {
            service.stop(0);
        }

        // The delta of 1 tolerates a second ticking between the service's clock and the device
        // clock.
        assertEquals(-754, GlobalSettings.INSTANCE.getTimeOffset(), 1);
        assertEquals(List.of(true), callbackOnMainThread);
    }

    @Test
    public void nothingListeningStoresZeroAndStillRunsCallback() throws Exception {
        // A nonzero starting value shows that the failure path writes 0 rather than leaving the
        // field untouched.
        GlobalSettings.INSTANCE.setTimeOffset(99);
        int closedPort;
        // A free port found by binding to 0 and closing, so the connection to the proxy is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        syncThroughProxyPort(closedPort);

        assertEquals(0, GlobalSettings.INSTANCE.getTimeOffset());
        assertEquals(List.of(true), callbackOnMainThread);
    }
}
