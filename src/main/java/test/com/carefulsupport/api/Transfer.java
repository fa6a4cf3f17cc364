/*
 * Sends blocking HTTP requests and returns the whole response body as a UTF-8 string. Both
 * GetHttpSendResponse and HttpSend build their parameters with encode, either appended to the URL
 * as a query or written as a form body. They then hand the connection to readBody, which reads the
 * reply and disconnects. Any failure reaches the caller as an exception, including a refused
 * connection or an error status that makes getInputStream throw.
 */
package test.com.carefulsupport.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP calls for APITask; each returns the whole response body and throws on any failure.
 */
public class Transfer {

    // GET with params URL-encoded in the query string.
    public static String GetHttpSendResponse(String address, HashMap params) throws Exception {
        String query = encode(params);
        // A null or empty map gives an empty query, so no bare '?' is appended; {page=2} turns
        // address into address?page=2.
        if (!query.isEmpty()) {
            address += "?" + query;
        }
        HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
        con.setRequestMethod("GET");
        return readBody(con);
    }

    // POST with params as an application/x-www-form-urlencoded body.
    public static String HttpSend(String address, HashMap params) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
        con.setRequestMethod("POST");
        // setDoOutput must be set before getOutputStream is called, or writing the request body is
        // refused.
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream os = con.getOutputStream();
        os.write(encode(params).getBytes("UTF-8"));
        os.close();
        return readBody(con);
    }

    /**
     * Joins key=value pairs with '&' and URL-encodes both sides as UTF-8; String.valueOf turns a
     * null key or value into the text "null". Pair order follows HashMap iteration order, not
     * insertion order. For example, {note="a b&c=d"} becomes note=a+b%26c%3Dd.
     */
    private static String encode(HashMap params) throws Exception {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return query.toString();
    }

    /**
     * Reads in 4096-byte chunks until read returns -1, then decodes all the bytes at once, so a
     * multi-byte UTF-8 character split across chunks stays whole. The finally disconnects even
     * when getInputStream throws.
     */
    private static String readBody(HttpURLConnection con) throws Exception {
        try {
            InputStream is = con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            is.close();
            return body.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }
}
