/*
 * Launches the activity that the manifest marks as launcher and checks its two startup effects.
 * The server time offset must land in GlobalSettings, and the CarefulSupport database must hold
 * LogHistoryTable and NumberTable. The time request is served by TimeZoneServiceStub, a local HTTP
 * server whose clock runs SKEW_SECONDS ahead of this one. It is reached by making
 * HttpURLConnection use it as the HTTP proxy. tearDown removes the proxy properties and closes and
 * clears the LogHistoryModel singleton, so later tests start fresh.
 */
package test.com.carefulsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import test.com.carefulsupport.log.LogHistoryModel;
import timeservice.TimeZoneServiceStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The skew the local server adds to its clock; the stored offset must come back as this value,
     * give or take one second.
     */
    private static final int SKEW_SECONDS = 4321;

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        LogHistoryModel.getInstance(RuntimeEnvironment.getApplication(), "CarefulSupport").closeDB();
        LogHistoryModel.clearInstance();
    }

    @Test
    public void launchOpensCallLogAndSyncsServerTime() throws Exception {
        HttpServer stub = TimeZoneServiceStub.start(SKEW_SECONDS);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.getAddress().getPort()));
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Resolving the launcher through the package manager, rather than naming MainActivity,
            // checks that the manifest really starts this activity.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives create, start and resume, so onCreate opens the database and starts
            // the sync.
            Robolectric.buildActivity(launcher, launch).setup();

            // AsyncTask's serial executor reaches this only after the sync has posted its result.
            FutureTask<Void> synced = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(synced);
            // The 30-second limit makes a stuck sync fail the test instead of hanging it.
            synced.get(30, TimeUnit.SECONDS);
            // Runs whatever the task posted to the main looper, so the assertions see all of its
            // effects.
            shadowOf(Looper.getMainLooper()).idle();

            // The delta of 1 allows for a second ticking between the stub reading its clock and
            // the app reading the device clock.
            assertEquals(SKEW_SECONDS, GlobalSettings.INSTANCE.getTimeOffset(), 1);
            // Opened directly and read-only, apart from LogHistoryModel, so the check looks at the
            // tables actually on disk.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(
                    context.getDatabasePath("CarefulSupport").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                    + " AND name IN ('LogHistoryTable', 'NumberTable')", null);
            assertEquals(2, tables.getCount());
            tables.close();
            db.close();
        } finally {
            stub.stop(0);
        }
    }
}
