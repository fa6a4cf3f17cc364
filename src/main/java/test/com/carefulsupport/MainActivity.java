package test.com.carefulsupport;

import android.app.Activity;
import android.os.Bundle;

import test.com.carefulsupport.api.RealTimeTask;
import test.com.carefulsupport.log.LogHistoryModel;

/**
 * Launcher activity: opens the call-log database and starts the server time sync.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name SQLHelper gives the database.
        LogHistoryModel.getInstance(this, "CarefulSupport").getDB();
        // execute() queues the sync on AsyncTask's serial executor, so onCreate returns before the
        // server answers.
        new RealTimeTask(null).execute();
    }
}
