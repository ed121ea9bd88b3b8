// Stand-in for SQLCipher (net.zetetic.database) handing on to Android's own SQLite
// (android.database.sqlite); the database file is not encrypted. Only what the app calls.
package net.zetetic.database.sqlcipher;

/**
 * Thrown when an existing database is opened with a passphrase that does not match its key.
 * It is an Android SQLiteException, so callers catching either type see it.
 */
public class SQLiteException extends android.database.sqlite.SQLiteException {
  public SQLiteException(String error) {
    super(error);
  }
}
