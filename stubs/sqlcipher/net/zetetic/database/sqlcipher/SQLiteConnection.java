// Stand-in for SQLCipher (net.zetetic.database) handing on to Android's own SQLite
// (android.database.sqlite); the database file is not encrypted. Only what the app calls.
package net.zetetic.database.sqlcipher;

import android.database.Cursor;
import android.os.CancellationSignal;

/**
 * The connection handed to a SQLiteDatabaseHook. Statements run on the Android database being
 * opened. SQLCipher's own pragmas (cipher_*) are unknown to plain SQLite, which ignores them and
 * returns no row.
 */
public final class SQLiteConnection {

  private final android.database.sqlite.SQLiteDatabase db;

  SQLiteConnection(android.database.sqlite.SQLiteDatabase db) {
    this.db = db;
  }

  /**
   * Runs the statement and returns the first column of its first row, or null when it returns no
   * row.
   */
  public String executeForString(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
    String[] args = null;
    if (bindArgs != null) {
      args = new String[bindArgs.length];
      for (int i = 0; i < bindArgs.length; i++) {
        args[i] = bindArgs[i] == null ? null : bindArgs[i].toString();
      }
    }
    try (Cursor c = db.rawQuery(sql, args, cancellationSignal)) {
      return c.moveToFirst() && c.getColumnCount() > 0 ? c.getString(0) : null;
    }
  }
}
