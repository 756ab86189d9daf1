// Stand-in for SQLCipher for Android (net.sqlcipher): its native library cannot load on the JVM.
// The stand-in hands every call on to android.database.sqlite. Passphrases are accepted and not
// used: the database files are plain SQLite, not encrypted.
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/**
 * An error reported by SQLite.
 */
public class SQLiteException extends SQLException {

    public SQLiteException(String message) {
        super(message);
    }
}
