/*
 * Stand-in for the time zone web service that RealTimeTask asks (GET /v2/get-time-zone). It is
 * not that service: it answers from this machine's clock plus a skew in seconds set by whoever
 * starts it. Reach it by pointing the JVM's http.proxyHost/http.proxyPort at 127.0.0.1 and its
 * port; HttpURLConnection then sends it the absolute URL the app names.
 */
package timeservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;

public final class TimeZoneServiceStub {

    private TimeZoneServiceStub() {
    }

    /** Starts the service on a free loopback port; its clock runs skewSeconds ahead of this one. */
    public static HttpServer start(long skewSeconds) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2/get-time-zone", exchange -> {
            Instant now = Instant.now().plusSeconds(skewSeconds);
            int gmtOffset = ZoneId.of(queryParam(exchange.getRequestURI().getRawQuery(), "zone"))
                    .getRules().getOffset(now).getTotalSeconds();
            byte[] body = ("{\"gmtOffset\":" + gmtOffset
                    + ",\"timestamp\":" + (now.getEpochSecond() + gmtOffset) + "}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String queryParam(String query, String name) {
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return "UTC";
    }
}
