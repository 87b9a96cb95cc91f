/*
 * Gives read access to the rabbana table through the shared MySQLite helper, and opens the
 * database as soon as it is constructed. getText returns every row, ordered by id, as an array of
 * three strings: id, text_ar and text_mg.
 */
package com.zalvirel.rabbana40.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DatabaseManager {

    private Context mContext;
    private SQLiteDatabase db = null;
    private MySQLite maBaseSQLite;

    public DatabaseManager(Context c) {

        mContext = c;
        maBaseSQLite = MySQLite.getInstance(c);
        open();
    }

    public void open() {
        // getWritableDatabase opens the file on first use, and runs onUpgrade when the stored
        // version is older than the helper's.
        if (db != maBaseSQLite.getWritableDatabase()) {
            db = maBaseSQLite.getWritableDatabase();
        }
    }
    public void close() {
        db.close();
    }

    public ArrayList<String[]> getText() {

        ArrayList<String[]> array = new ArrayList<>();
        Cursor c;

        // Every column is read with getString, so the id comes back in its text form.
        c = db.rawQuery("SELECT id, text_ar, text_mg FROM rabbana ORDER BY id;", null);
        while (c.moveToNext()) {
            array.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
        }
        c.close();

        return array;
    }
}
