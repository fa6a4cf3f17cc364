/*
 * Owns the app's SQLite schema and keeps one shared helper in static fields. getInstance creates
 * the helper on first use with the application context. Later calls return it unchanged and ignore
 * their name argument, until clearInstance resets the statics. The constructor also records itself
 * as the shared instance, so a subclass built directly replaces whatever getInstance held.
 */
package test.com.carefulsupport.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes Android call onUpgrade on the next open, which discards all stored rows.
     */
    private static final int DATABASE_VERSION = 9;
    private static String DATABASE_NAME = "CarefulSupport";
    private static SQLHelper mInstance = null;
    private static Context mContext;
    public SQLHelper(Context context, String DatabaseName) {
        super(context, DatabaseName, null, DATABASE_VERSION);
        DATABASE_NAME = DatabaseName;
        mContext = context;
        mInstance = this;
    }

    public static SQLHelper getInstance(Context ctx, String databaseName) {

        if (mInstance == null) {
            mContext = ctx;
            DATABASE_NAME = databaseName;
            mInstance = new SQLHelper(ctx.getApplicationContext(), DATABASE_NAME);
        }

        return mInstance;
    }

    public static void clearInstance() {
        mContext = null;
        DATABASE_NAME = null;
        mInstance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Tariff is the only column here declared NOT NULL besides IsCalled, which starts at 0 for
        // each new row.
        String TABLE_NumberTable = "CREATE TABLE IF NOT EXISTS NumberTable (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " Tariff VARCHAR(100) NOT NULL, " +
                " Country VARCHAR(100) , " +
                " Number VARCHAR(100), " +
                " Code VARCHAR(100), " +
                " Currency VARCHAR(100), " +
                " Price VARCHAR(100), " +
                " IsCalled INTEGER NOT NULL DEFAULT 0"+
                ");"+
                "CREATE INDEX Number_INDEX ON NumberTable (Number);";

        db.execSQL(TABLE_NumberTable);

        // LogHistoryModel.getAll reads rows by position, so these columns must keep this order.
        String TABLE_LogHistoryTable = "CREATE TABLE IF NOT EXISTS LogHistoryTable (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " DateTime INTEGER, " +
                " Tariff_ID VARCHAR(100) , " +
                " CountryCode VARCHAR(100), " +
                " Duaration INTEGER NOT NULL DEFAULT 0, " +
                " Number VARCHAR(100), " +
                " Country VARCHAR(100), " +
                " Status INTEGER NOT NULL DEFAULT 0 , " +
                " Connected INTEGER NOT NULL DEFAULT 0,  " +
                " IsSent INTEGER NOT NULL DEFAULT 0" +
                ");" +
                "CREATE INDEX Number_INDEX ON LogHistoryTable (Number);" +
                "CREATE INDEX Status_INDEX ON LogHistoryTable (Status);" +
                "CREATE INDEX IsSent_INDEX ON LogHistoryTable (IsSent);";
        db.execSQL(TABLE_LogHistoryTable);

    }
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Drops both tables and rebuilds them through onCreate whatever the old and new versions are,
     * so no stored data survives a version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS NumberTable");
        db.execSQL("DROP TABLE IF EXISTS LogHistoryTable");
        onCreate(db);
    }
}
