/*
 * Accumulates conditions and their arguments, then hands the table string, the combined selection
 * and the arguments to SQLiteDatabase. For example, where("a = ?", "1") followed by where("b = ?",
 * "2") gives the selection (a = ?) AND (b = ?) with the arguments 1 and 2. Nothing is reset after
 * a query, update or delete, so later conditions are added to earlier ones.
 */
package android_support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a selection from conditions that are ANDed together, each in parentheses, with their
 * arguments in order.
 */
public class SelectionBuilder {
    private String tables;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();

    public SelectionBuilder setTables(String tables) {
        this.tables = tables;
        return this;
    }

    /**
     * An empty or null selection adds nothing, not even its arguments.
     */
    public SelectionBuilder where(String condition, String... args) {
        if (TextUtils.isEmpty(condition)) {
            return this;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append('(').append(condition).append(')');
        // Null arguments are skipped, while the condition itself is still added.
        if (args != null) {
            selectionArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    private String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String orderBy) {
        // With no condition the selection is an empty string, which SQLiteDatabase treats as
        // matching every row.
        return db.query(tables, projection, selection.toString(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(tables, values, selection.toString(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(tables, selection.toString(), getSelectionArgs());
    }
}
