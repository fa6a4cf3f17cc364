/*
 * Tests how LogHistoryModel stores call-log rows, using a Robolectric SQLite database named
 * CarefulSupport. Each test gets the singleton through getInstance in open. close both closes the
 * database and clears the singleton, so the next getInstance call builds a fresh model. The tests
 * cover: every field round-tripping through add, get and update; ordering and deletion; reopening
 * after closeDB; switching database names; and dropping logs when the stored schema version is
 * older.
 */
package test.com.carefulsupport.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import test.com.carefulsupport.numbers.NumberStruct;

@RunWith(RobolectricTestRunner.class)
public class LogHistoryModelTest {

    private static final String DATABASE = "CarefulSupport";

    private Context context;
    private LogHistoryModel model;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        model = LogHistoryModel.getInstance(context, DATABASE);
    }

    @After
    public void close() {
        model.closeDB();
        LogHistoryModel.clearInstance();
    }

    /**
     * Fixed tariff, code and country, so only the number differs between rows.
     */
    private static NumberStruct number(String number) {
        NumberStruct numberSt = new NumberStruct();
        numberSt.tariff = "T1";
        numberSt.code = "44";
        numberSt.number = number;
        numberSt.country = "UK";
        return numberSt;
    }

    /**
     * Reduces rows to their numbers, so content and order can be compared as one list.
     */
    private static List<String> numbers(List<CallLogStruct> logs) {
        List<String> numbers = new ArrayList<>();
        for (CallLogStruct log : logs) {
            numbers.add(log.number);
        }
        return numbers;
    }

    @Test
    public void addGetAndUpdateKeepEveryField() {
        // The second argument is expected to be prefixed to the number: "00" with 2071234567 is
        // stored as 002071234567.
        CallLogStruct log = new CallLogStruct(number("2071234567"), "00");
        long id = model.add(log);

        CallLogStruct stored = model.get(id);
        assertEquals(id, stored.logID);
        assertEquals(log.dateTime, stored.dateTime);
        assertEquals("T1", stored.tariffID);
        assertEquals("44", stored.countryCode);
        assertEquals("002071234567", stored.number);
        assertEquals("UK", stored.country);

        stored.duaration = 125;
        stored.status = 2;
        stored.connected = 1;
        stored.isSent = true;
        // update returns the number of rows changed, which is 1 for an existing logID.
        assertEquals(1, model.update(stored));
        CallLogStruct updated = model.get(id);
        assertEquals(125, updated.duaration);
        assertEquals(2, updated.status);
        assertEquals(1, updated.connected);
        assertTrue(updated.isSent);

        // For a logID with no row, update changes nothing and returns 0, and it must not insert a
        // row either.
        stored.logID = id + 100;
        assertEquals(0, model.update(stored));
        assertNull(model.get(id + 100));
    }

    @Test
    public void getAllInOrderDeleteLogRemovesOnlyThatLogDeleteAllRemovesEvery() {
        // Three different constructors are mixed here, and getAll is expected to return the rows
        // in insertion order.
        model.add(new CallLogStruct("T1", "44", "111", "UK"));
        long second = model.add(new CallLogStruct(number("222")));
        model.add(new CallLogStruct("T2", "33", "333", "FR"));
        assertEquals(List.of("111", "222", "333"), numbers(model.getAll()));

        model.deleteLog(second);
        assertEquals(List.of("111", "333"), numbers(model.getAll()));

        model.deleteAll();
        assertTrue(model.getAll().isEmpty());
    }

    @Test
    public void addAfterCloseReopensDatabase() {
        // Closing first checks that add reopens the database on its own.
        model.closeDB();

        long id = model.add(new CallLogStruct("T1", "44", "111", "UK"));

        assertEquals("111", model.get(id).number);
    }

    @Test
    public void clearInstanceThenOtherNameOpensThatDatabase() {
        model.add(new CallLogStruct("T1", "44", "111", "UK"));
        // Clearing the singleton lets the next getInstance call use a different database name.
        LogHistoryModel.clearInstance();

        model = LogHistoryModel.getInstance(context, "Other");

        // The row added to CarefulSupport must not appear in Other.
        assertTrue(model.getAll().isEmpty());
        assertTrue(context.getDatabasePath("Other").exists());
    }

    @Test
    public void openingOlderVersionDropsStoredLogs() {
        model.add(new CallLogStruct("T1", "44", "111", "UK"));
        model.closeDB();
        LogHistoryModel.clearInstance();
        // Opened directly, bypassing the model, so the stored version can be lowered underneath
        // it.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Marks the file with a lower schema version; the next open through the model is expected
        // to drop the stored logs.
        old.setVersion(8);
        old.close();

        model = LogHistoryModel.getInstance(context, DATABASE);

        assertTrue(model.getAll().isEmpty());
    }
}
