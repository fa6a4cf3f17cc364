/*
 * Fetches the current time for a fixed zone from timezonedb over HTTP in the background and works
 * out how many seconds the device clock differs from UTC. It hands that offset to GlobalSettings
 * on the UI thread and then runs an optional callback. A download or parse failure yields an
 * offset of 0 rather than an error.
 */
package test.com.carefulsupport.api;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import test.com.carefulsupport.GlobalSettings;

public class RealTimeTask extends AsyncTask<Void, Void, Integer> {

    private String BASE_TIME_URL = "http://api.timezonedb.com/v2/get-time-zone?" + "key=YOUR_API_KEY&format=json&by=zone&zone=Europe/London";
    private String API = "key=YOUR_API_KEY";
    private static final String TIMESTAMP = "timestamp";
    private static final String GMT_OFFSET = "gmtOffset";
    private static final int ONE_SEC = 1000;
    /**
     * Optional; it runs after the offset is stored and is skipped when null.
     */
    private Runnable callback;

    public RealTimeTask(Runnable callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Integer time) {
        GlobalSettings.INSTANCE.setTimeOffset(time);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Reads the whole response body line by line, adding a newline after each line, and returns
     * null on any failure. The finally block closes the stream and connection again, and its empty
     * catches absorb the errors raised when either was never opened or is already closed.
     */
    private String getRealTimeData() {
        HttpURLConnection con = null;
        InputStream           is = null;

        try {
            con = (HttpURLConnection) new URL(BASE_TIME_URL).openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.connect();

            StringBuilder buffer = new StringBuilder();
            is = con.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = br.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            is.close();
            con.disconnect();

            return buffer.toString();
        }
        catch(Throwable t) {
            t.printStackTrace();
        }
        finally {
            try {is.close();} catch(Throwable t) {}
            try {con.disconnect();} catch(Throwable t) {}
        }

        return null;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String timeInfo = getRealTimeData();

        // Starts at 0, so a null download or a reply lacking timestamp or gmtOffset returns no
        // correction.
        Integer time = 0;
        try {
			JSONObject jsonObject = new JSONObject(timeInfo);
            // Subtracts gmtOffset to get UTC seconds, then device seconds. E.g. timestamp 10000,
            // gmtOffset 3600 and device 6390 give an offset of 10.
            time = (int)(((Integer) jsonObject.get(TIMESTAMP))  - ((Integer)jsonObject.get(GMT_OFFSET)) -  System.currentTimeMillis()/ONE_SEC);
		}
		catch (NullPointerException | JSONException e) {
            e.printStackTrace();
            time = 0;
		}
        return time;
    }

}
