package test.com.carefulsupport.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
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

    private final List<Boolean> callbackOnMainThread = new ArrayList<>();

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void syncThrough(HttpServer service) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.getAddress().getPort()));
        try {
            new RealTimeTask(() -> callbackOnMainThread.add(Looper.myLooper() == Looper.getMainLooper()))
                    .execute().get();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            service.stop(0);
        }
    }

    @Test
    public void storesServerOffsetThenRunsCallbackOnMainThread() throws Exception {
        syncThrough(TimeZoneServiceStub.start(-754));

        assertEquals(-754, GlobalSettings.INSTANCE.getTimeOffset(), 1);
        assertEquals(List.of(true), callbackOnMainThread);
    }

    @Test
    public void failingServiceStoresZeroAndStillRunsCallback() throws Exception {
        GlobalSettings.INSTANCE.setTimeOffset(99);
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();

        syncThrough(failing);

        assertEquals(0, GlobalSettings.INSTANCE.getTimeOffset());
        assertEquals(List.of(true), callbackOnMainThread);
    }
}
