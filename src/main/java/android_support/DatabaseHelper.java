package android_support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a database shipped in assets/databases/, zipped (name.zip) or not. The file is copied
 * into the databases folder on first use; upgrades run name_upgrade_FROM-TO.sql from the same
 * folder.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {
    private final Context context;
    private final String name;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.name = name;
    }

    /**
     * Copies the shipped database when it is not in the databases folder yet.
     */
    protected void initialize() {
        File file = context.getDatabasePath(name);
        if (file.exists()) {
            return;
        }
        try {
            InputStream in;
            try {
                in = context.getAssets().open("databases/" + name);
            } catch (FileNotFoundException e) {
                in = StreamUtils.openFirstZipEntry(context.getAssets().open("databases/" + name + ".zip"));
            }
            file.getParentFile().mkdirs();
            StreamUtils.copyStream(in, new FileOutputStream(file));
        } catch (IOException e) {
            throw new RuntimeException("Could not copy database " + name, e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables come with the copied file
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String script = "databases/" + name + "_upgrade_" + oldVersion + "-" + newVersion + ".sql";
        try {
            for (String statement : StreamUtils.splitRespectingQuotes(StreamUtils.readAll(context.getAssets().open(script)), ';')) {
                if (statement.length() > 0) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not read " + script, e);
        }
    }
}
