/*
 * Checks SelectionBuilder against an in-memory SQLite table. Conditions added with where are
 * combined, null or empty clauses are dropped together with their arguments, and one builder
 * drives query, update and delete alike.
 */
package android_support;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionBuilderTest {

    @Test
    public void conditionsAreAndedInParenthesesWithTheirArgumentsInOrder() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t(a INTEGER, b TEXT)");
        db.execSQL("INSERT INTO t VALUES (1, 'y'), (2, 'x'), (3, 'y'), (4, 'x')");
        // If the arguments of the null and empty clauses were kept, the bind arguments would no
        // longer line up with the placeholders.
        SelectionBuilder builder = new SelectionBuilder().setTables("t").where("a > ? OR a = ?", "2", "1")
                .where(null, "ignored").where("", "ignored").where("b = ?", "y");
        Cursor c = builder.query(db, new String[]{"a"}, "a DESC");
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getInt(0));
        }
        c.close();
        // Only rows where (a > 2 OR a = 1) and b = 'y' hold are kept, which are 3 and 1 in
        // descending order. Without the parentheses the AND would bind tighter, row 4 would also
        // match, and the result would be 431.
        assertEquals("31", rows.toString());
        ContentValues values = new ContentValues();
        values.put("b", "z");
        assertEquals(2, builder.update(db, values));
        assertEquals(2, new SelectionBuilder().setTables("t").where("b = ?", "z").delete(db));
        // With no where, update and delete touch every row. The two z rows were deleted just
        // before, so only rows 2 and 4 remain.
        assertEquals(2, new SelectionBuilder().setTables("t").update(db, values));
        assertEquals(2, new SelectionBuilder().setTables("t").delete(db));
    }
}
