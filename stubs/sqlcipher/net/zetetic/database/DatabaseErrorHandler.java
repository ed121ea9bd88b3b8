// Stand-in for SQLCipher (net.zetetic.database) handing on to Android's own SQLite
// (android.database.sqlite); the database file is not encrypted. Only what the app calls.
package net.zetetic.database;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Told when the database is found corrupt. Android's own handler is wrapped around it by the
 * stand-in's SQLiteOpenHelper.
 */
public interface DatabaseErrorHandler {
  void onCorruption(SQLiteDatabase dbObj);
}
