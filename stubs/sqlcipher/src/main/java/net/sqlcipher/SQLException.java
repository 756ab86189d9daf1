// Stand-in for SQLCipher for Android (net.sqlcipher): its native library cannot load on the JVM.
// The stand-in hands every call on to android.database.sqlite. Passphrases are accepted and not
// used: the database files are plain SQLite, not encrypted.
package net.sqlcipher;

/**
 * An error in SQL or in the database.
 */
public class SQLException extends RuntimeException {

    public SQLException(String message) {
        super(message);
    }
}
