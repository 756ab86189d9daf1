// Stand-in for SQLCipher for Android (net.sqlcipher): its native library cannot load on the JVM.
// The stand-in hands every call on to android.database.sqlite. Passphrases are accepted and not
// used: the database files are plain SQLite, not encrypted.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import java.util.function.Supplier;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

/**
 * An open database. Errors come out as net.sqlcipher exceptions, as they do from SQLCipher.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * SQLCipher loads its native libraries here. The stand-in uses the platform's SQLite, which
     * is always loaded, so there is nothing to do.
     */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        call(() -> {
            database.execSQL(sql);
            return null;
        });
    }

    /**
     * Returns the new row id, or -1 when the row could not be inserted.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return call(() -> database.insert(table, nullColumnHack, values));
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return call(() -> database.insertOrThrow(table, nullColumnHack, values));
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return call(() -> database.update(table, values, whereClause, whereArgs));
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return call(() -> database.delete(table, whereClause, whereArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return call(() -> new ResultCursor(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy)));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return call(() -> new ResultCursor(database.rawQuery(sql, selectionArgs)));
    }

    /**
     * Runs a platform call and turns its SQL exceptions into SQLCipher's.
     */
    static <T> T call(Supplier<T> action) {
        try {
            return action.get();
        } catch (android.database.sqlite.SQLiteException e) {
            throw (SQLiteException) new SQLiteException(e.getMessage()).initCause(e);
        } catch (android.database.SQLException e) {
            throw (SQLException) new SQLException(e.getMessage()).initCause(e);
        }
    }

    private static final class ResultCursor extends CursorWrapper implements Cursor {
        ResultCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
