// Stand-in for the legacy SQLCipher package (net.sqlcipher.database); the app only names this
// type (one migration's parameter) and calls none of its members. The database itself is
// opened through the stand-in net.zetetic.database.sqlcipher.SQLiteOpenHelper, which hands on to
// Android's own SQLite.
package net.sqlcipher.database;

public class SQLiteDatabase {
}
