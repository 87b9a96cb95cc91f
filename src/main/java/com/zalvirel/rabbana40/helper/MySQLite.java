/*
 * Provides a single shared SQLiteOpenHelper for a database file shipped in the app's assets. On
 * first construction it copies the asset into the app's databases directory unless a file of that
 * name is already there. It then stamps the copy with the current version, so the open helper does
 * not treat it as new or outdated. Existing installs with an older stored version get the single
 * text correction in onUpgrade the next time the database is opened.
 */
package com.zalvirel.rabbana40.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class MySQLite extends SQLiteOpenHelper {

    private static MySQLite sInstance = null;

    /**
     * Synchronized so that concurrent first calls build only one helper; the context passed on the
     * first call is kept for the helper's lifetime.
     */
    public static synchronized MySQLite getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new MySQLite(context);
        }
        return sInstance;
    }

    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "rabbana40.db";

    private String DATABASE_PATH;
    private final Context mycontext;

    private MySQLite (Context context) {

        super (context, DATABASE_NAME, null, DATABASE_VERSION);

        mycontext = context;
        String filesDir = context.getFilesDir().getPath();
        // Takes the parent of the files directory, so for example /data/data/<package>/files
        // becomes /data/data/<package>/databases/.
        DATABASE_PATH = filesDir.substring(0, filesDir.lastIndexOf("/")) + "/databases/";

        // Copy the bundled database from the assets on first launch
        if (!checkdatabase()) {
            copydatabase();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Runs for any version step, so it applies whenever the stored version is below 3 when the
        // database is opened.
        String requeteSQL = "UPDATE rabbana SET text_mg = replace(text_mg, 'anolohan', 'anoloan') WHERE id=12";
        db.execSQL(requeteSQL);
    }

    /**
     * Left empty because the tables come from the copied asset, not from SQL here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private boolean checkdatabase() {

        File dbFile = new File(DATABASE_PATH + DATABASE_NAME);
        return dbFile.exists();
    }

    private void copydatabase() {

        String outFileName = DATABASE_PATH + DATABASE_NAME;

        InputStream myInput = null;

        try {

            myInput = mycontext.getAssets().open(DATABASE_NAME);
            File f = new File(DATABASE_PATH);
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    Toast.makeText(mycontext, "Erreur : copydatabase()", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            OutputStream myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mycontext, "Erreur : copydatabase()", Toast.LENGTH_SHORT).show();
            // Deletes any partial file, so the next launch finds no database and copies it again.
            new File(outFileName).delete();
            return;
        }

        try {
            // Stamping the copy with DATABASE_VERSION means a fresh copy opens without onCreate or
            // onUpgrade being run on it.
            SQLiteDatabase checkDB = SQLiteDatabase.openOrCreateDatabase(outFileName, null);
            checkDB.setVersion(DATABASE_VERSION);
            checkDB.close();
        } catch (SQLiteException e) {}
    }
}
