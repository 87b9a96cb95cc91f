/*
 * Tests how the database helper installs and upgrades rabbana40.db at the app's real database
 * path. The helper singleton is reset before each test, as a new process would do. One test covers
 * the first copy of the bundled database and its reuse afterwards. The other covers upgrading a
 * version 2 file and opening a file whose version is newer.
 */
package com.zalvirel.rabbana40.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalvirel.rabbana40.Launch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MySQLiteTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File file = context.getDatabasePath("rabbana40.db");

    @Before
    public void setUp() throws Exception {
        Launch.newProcess();
    }

    /**
     * Sets only the file's stored schema version and leaves its tables untouched.
     */
    private void storeVersion(int version) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.setVersion(version);
        db.close();
    }

    @Test
    public void firstOpeningInstallsTheBundledDatabaseOnce() throws Exception {
        // A directory deletes only when it is empty, so this both asserts that no database exists
        // yet and removes the folder.
        assertTrue(file.getParentFile().delete());
        MySQLite.getInstance(context);
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, copy.getVersion());
        copy.close();
        ArrayList<String[]> rows = new DatabaseManager(context).getText();
        assertEquals(40, rows.size());
        assertEquals("40", rows.get(39)[0]);

        // An edit that survives a new process shows that the bundled copy is installed only when
        // no file exists yet.
        MySQLite.getInstance(context).getWritableDatabase().execSQL("UPDATE rabbana SET text_mg = ? WHERE id = 1", new Object[]{"changed"});
        Launch.newProcess();
        assertEquals("changed", new DatabaseManager(context).getText().get(0)[2]);
    }

    @Test
    public void olderInstallIsUpgradedAndNewerOneOpens() throws Exception {
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE rabbana(id INTEGER PRIMARY KEY, text_ar TEXT, text_mg TEXT)");
        old.execSQL("INSERT INTO rabbana VALUES (12, ?, ?)", new Object[]{"ar", "teny anolohan'ny"});
        old.close();
        storeVersion(2);
        // Opening a version 2 file rewrites this row's Malagasy text, so the upgrade edits the
        // existing row instead of replacing the file with the 40 bundled rows.
        assertEquals("teny anoloan'ny", new DatabaseManager(context).getText().get(0)[2]);

        MySQLite.getInstance(context).close();
        Launch.newProcess();
        // A version above 3 opens as it is: it still holds the single row, not the 40 bundled
        // ones.
        storeVersion(4);
        assertEquals(1, new DatabaseManager(context).getText().size());
    }
}
