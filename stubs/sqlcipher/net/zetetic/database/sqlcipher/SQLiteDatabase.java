// Stand-in for SQLCipher (net.zetetic.database) handing on to Android's own SQLite
// (android.database.sqlite); the database file is not encrypted. Only what the app calls.
package net.zetetic.database.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An open database. Every call is handed on unchanged to the Android SQLiteDatabase it wraps, so
 * SQL, cursors and transactions behave as Android's SQLite does. Opened through SQLiteOpenHelper,
 * which checks the passphrase first.
 */
public final class SQLiteDatabase {

  public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
  public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

  private final android.database.sqlite.SQLiteDatabase db;

  SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
    this.db = db;
  }

  android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
    return db;
  }

  public void execSQL(String sql) {
    db.execSQL(sql);
  }

  /** Runs a statement as given, without SQLCipher's own statement checks. */
  public void rawExecSQL(String sql) {
    db.execSQL(sql);
  }

  public Cursor rawQuery(String sql, String[] selectionArgs) {
    return db.rawQuery(sql, selectionArgs);
  }

  public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                      String groupBy, String having, String orderBy) {
    return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
  }

  public long insert(String table, String nullColumnHack, ContentValues values) {
    return db.insert(table, nullColumnHack, values);
  }

  public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues,
                                   int conflictAlgorithm) {
    return db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
  }

  public long replace(String table, String nullColumnHack, ContentValues initialValues) {
    return db.replace(table, nullColumnHack, initialValues);
  }

  public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
    return db.update(table, values, whereClause, whereArgs);
  }

  public int delete(String table, String whereClause, String[] whereArgs) {
    return db.delete(table, whereClause, whereArgs);
  }

  public void beginTransaction() {
    db.beginTransaction();
  }

  public void setTransactionSuccessful() {
    db.setTransactionSuccessful();
  }

  public void endTransaction() {
    db.endTransaction();
  }
}
