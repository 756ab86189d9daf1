// Stand-in for SQLCipher for Android (net.sqlcipher): its native library cannot load on the JVM.
// The stand-in hands every call on to android.database.sqlite. Passphrases are accepted and not
// used: the database files are plain SQLite, not encrypted.
package net.sqlcipher;

/**
 * A result set of a query on a net.sqlcipher.database.SQLiteDatabase.
 */
public interface Cursor extends android.database.Cursor {
}
