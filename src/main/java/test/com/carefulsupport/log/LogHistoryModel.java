/*
 * Stores and reads call log entries in LogHistoryTable, converting between CallLogStruct fields
 * and table columns. Every data method first calls getDB, which lazily opens one writable database
 * handle. That handle is kept in a static field and shared by all instances, and the data methods
 * are synchronized. clearInstance closes the handle and resets both this class's and SQLHelper's
 * singletons, so the next getInstance builds a fresh helper, possibly for another database name.
 */
package test.com.carefulsupport.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import test.com.carefulsupport.helpers.SQLHelper;

public class LogHistoryModel  extends SQLHelper {

    public String TABLE_NAME = "LogHistoryTable";

    private static final String ID = "ID";
    private static final String DATE_TIME = "DateTime";
    private static final String TARIFF_ID = "Tariff_ID";
    private static final String COUNTRY_CODE = "CountryCode";
    private static final String DUARATION = "Duaration";
    private static final String NUMBER = "Number";
    private static final String  COUNTRY = "Country";
    private static final String   STATUS = "Status";
    private static final String  CONNECTED = "Connected";
    private static final String IS_SENT = "IsSent";

    private static String DBName = "";
    private static Context mContext;
    private static SQLHelper sqlHelper = null;
    private static SQLiteDatabase db = null;

    private static LogHistoryModel mInstance = null;

    /**
     * The super call registers this object as SQLHelper's shared instance, so the getInstance call
     * that follows returns this same object and sqlHelper ends up pointing at this model.
     */
    public LogHistoryModel(Context context, String DatabaseName) {
        super(context, DatabaseName);
        mContext = context;
        DBName = DatabaseName;
        sqlHelper = SQLHelper.getInstance(context, DBName);
        mInstance = this;
    }

    /**
     * Only the first call's context and name count; later calls return the existing model.
     */
    public static LogHistoryModel getInstance(Context ctx, String databaseName) {
        if (mInstance == null) {
            mContext = ctx;
            DBName = databaseName;
            mInstance = new LogHistoryModel(ctx.getApplicationContext(), databaseName);
        }
        return mInstance;
    }

    public static void clearInstance() {
        if (db != null) {
            db.close();
        }
        db = null;
        mInstance = null;
        sqlHelper = null;
        SQLHelper.clearInstance();
    }

    /**
     * Recreates the helper from the stored context and name when clearInstance has nulled it, and
     * opens the database only once; later calls reuse the open handle.
     */
    public synchronized void getDB(){
        if(sqlHelper == null){
            sqlHelper = SQLHelper.getInstance(mContext,DBName);
        }
        if(db == null) {
            db = sqlHelper.getWritableDatabase();
        }
    }

    // add new CallLogStruct
    public synchronized long add(CallLogStruct struct) {
        getDB();
        ContentValues values = new ContentValues();

        values.put(DATE_TIME, struct.dateTime);
        values.put(TARIFF_ID, struct.tariffID);
        values.put(COUNTRY_CODE, struct.countryCode);
        values.put(DUARATION, struct.duaration);
        values.put(NUMBER, struct.number);
        values.put(COUNTRY, struct.country);
        values.put(STATUS, struct.status);
        values.put(CONNECTED, struct.connected);
        // Stored as 1 or 0; get and getAll read any value above 0 as sent.
        values.put(IS_SENT, struct.isSent?1:0);

        // ID is left out so SQLite assigns it; the result is the new row id, or -1 if the insert
        // failed.
        return db.insert(TABLE_NAME, null, values);
    }
    // update existing CallLogStruct by its logID
    public synchronized long update(CallLogStruct struct) {
        getDB();
        ContentValues values = new ContentValues();
        values.put(ID, struct.logID);
        values.put(DATE_TIME, struct.dateTime);
        values.put(TARIFF_ID, struct.tariffID);
        values.put(COUNTRY_CODE, struct.countryCode);
        values.put(DUARATION, struct.duaration);
        values.put(NUMBER, struct.number);
        values.put(COUNTRY, struct.country);
        values.put(STATUS, struct.status);
        values.put(CONNECTED, struct.connected);
        values.put(IS_SENT, struct.isSent ? 1 : 0);

        // Matches on logID and returns the number of rows changed, which is 0 when no row has that
        // id.
        return db.update(TABLE_NAME, values, ID + " = ?",new String[]{String.valueOf(struct.logID)});
    }

    public synchronized CallLogStruct get(long logID) {
        getDB();
        CallLogStruct struct = null;
        Cursor cursor = db.query(TABLE_NAME, new String[] { ID, DATE_TIME,
                        TARIFF_ID, COUNTRY_CODE, DUARATION,NUMBER, COUNTRY, STATUS,CONNECTED,IS_SENT}, ID + "=?",
                new String[] { String.valueOf(logID) }, null, null, null, null);

        // An id with no row returns null here, after the cursor is closed.
        if (cursor != null && cursor.getCount()<=0){
            cursor.close();
            return  null;
        }
        // Column indices 0 to 9 follow the projection passed to query, so the two must be changed
        // together.
        if (cursor != null && cursor.moveToFirst()){
            struct = new CallLogStruct();
            struct.logID = cursor.getLong(0);
            struct.dateTime = cursor.getLong(1);
            struct.tariffID = cursor.getString(2);
            struct.countryCode = cursor.getString(3);
            struct.duaration =  cursor.getLong(4);
            struct.number = cursor.getString(5);
            struct.country = cursor.getString(6);
            struct.status = cursor.getLong(7);
            struct.connected = cursor.getLong(8);
            struct.isSent = cursor.getInt(9) > 0;
        }
        if (cursor != null) {
            cursor.close();
        }

        return struct;
    }
    public synchronized ArrayList<CallLogStruct> getAll() {
        getDB();
        ArrayList<CallLogStruct> logList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        // SELECT * returns columns in table order, so the indices below depend on the column order
        // in SQLHelper.onCreate; an empty table gives an empty list.
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()){
            do {
                CallLogStruct struct = new CallLogStruct();
                struct.logID = cursor.getLong(0);
                struct.dateTime = cursor.getLong(1);
                struct.tariffID = cursor.getString(2);
                struct.countryCode = cursor.getString(3);
                struct.duaration =  cursor.getLong(4);
                struct.number = cursor.getString(5);
                struct.country = cursor.getString(6);
                struct.status = cursor.getLong(7);
                struct.connected = cursor.getLong(8);
                struct.isSent = cursor.getInt(9) > 0;
                logList.add(struct);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return logList;
    }

    // Deleting log
    public synchronized void deleteLog(long logID) {
        getDB();
        String deleteQuery = "DELETE FROM " + TABLE_NAME + " WHERE " + ID + "=?";
        // logID is passed as a bound argument rather than spliced into the SQL text.
        db.execSQL(deleteQuery, new Object[]{logID});
    }

    public synchronized void deleteAll(){
        getDB();
        // A null where clause removes every row; AUTOINCREMENT still never reuses ids given out
        // earlier.
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Opens the handle first if needed so close always has a target. It clears the static field
     * even if closing throws, so the next data call reopens the database.
     */
    public void closeDB() {
        try {
            getDB();
            db.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            db = null;
        }
    }
}
