/*
 * Wraps SQLiteOpenHelper at schema version 1 for a database file named by the caller. open()
 * returns the writable database, which creates the file and runs onCreate the first time. onCreate
 * feeds the raw SQL resource to execSQL one statement at a time.
 */
package com.zaltedex.ssc_examination_app.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltedex.ssc_examination_app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Opens the app's database. On its first creation it runs the bundled res/raw/quiz_data.sql, which
 * builds the schema and loads the bundled questions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
        this.context = context;
    }

    public SQLiteDatabase open() {
        return getWritableDatabase();
    }

    /**
     * Each statement in the file ends with ';' at the end of a line.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // try-with-resources closes the reader, and with it the resource stream, even when a
        // statement throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.quiz_data), StandardCharsets.UTF_8))) {
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                statement.append(line).append('\n');
                // A statement is sent once a trimmed line ends in ';'. Any text after the last
                // such line is never run.
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            // Wraps the failure in an unchecked exception, since onCreate cannot declare
            // IOException; the failed creation is not kept, and the next open() runs onCreate
            // again.
            throw new IllegalStateException("Bundled questions could not be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
