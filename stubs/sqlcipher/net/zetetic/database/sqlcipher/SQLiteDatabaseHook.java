// Stand-in for SQLCipher (net.zetetic.database) handing on to Android's own SQLite
// (android.database.sqlite); the database file is not encrypted. Only what the app calls.
package net.zetetic.database.sqlcipher;

/**
 * Called around the key check each time the stand-in's SQLiteOpenHelper opens the database:
 * preKey before the passphrase is checked, postKey after it matched.
 */
public interface SQLiteDatabaseHook {
  void preKey(SQLiteConnection connection);

  void postKey(SQLiteConnection connection);
}
