// Stand-in for SQLCipher for Android (net.sqlcipher): its native library cannot load on the JVM.
// The stand-in hands every call on to android.database.sqlite. Passphrases are accepted and not
// used: the database files are plain SQLite, not encrypted.
package net.sqlcipher.database;

import android.content.Context;

/**
 * Opens a database file, creating it with onCreate or upgrading it with onUpgrade when its
 * version differs from the one given.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * The password is accepted and not used (see the top of this file).
     */
    public SQLiteDatabase getWritableDatabase(String password) {
        return SQLiteDatabase.call(() -> new SQLiteDatabase(helper.getWritableDatabase()));
    }

    /**
     * The password is accepted and not used (see the top of this file).
     */
    public SQLiteDatabase getReadableDatabase(String password) {
        return SQLiteDatabase.call(() -> new SQLiteDatabase(helper.getReadableDatabase()));
    }

    public void close() {
        helper.close();
    }
}
