// Stand-in for SQLCipher (net.zetetic.database) handing on to Android's own SQLite
// (android.database.sqlite); the database file is not encrypted. Only what the app calls.
package net.zetetic.database.sqlcipher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import net.zetetic.database.DatabaseErrorHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Opens, creates and versions a database through Android's own SQLiteOpenHelper, which runs
 * onCreate, onUpgrade and onDowngrade in a transaction as usual. The passphrase is checked against
 * a key kept beside the database file ("<db>-key": a random salt and the SHA-256 of salt and
 * passphrase), written when the database is created. Opening an existing database with another
 * passphrase, or one with no key beside it, fails with "file is not a database".
 */
public abstract class SQLiteOpenHelper {

  private static final String KEY_SUFFIX = "-key";
  private static final int SALT_LENGTH = 16;

  private final byte[] password;
  private final SQLiteDatabaseHook databaseHook;
  private final android.database.sqlite.SQLiteOpenHelper helper;
  private SQLiteDatabase database;

  public SQLiteOpenHelper(Context context, String name, byte[] password, CursorFactory factory, int version,
                          int minimumSupportedVersion, DatabaseErrorHandler errorHandler,
                          SQLiteDatabaseHook databaseHook, boolean enableWriteAheadLogging) {
    this.password = password != null ? password.clone() : new byte[0];
    this.databaseHook = databaseHook;
    android.database.DatabaseErrorHandler androidErrorHandler = null;
    if (errorHandler != null) {
      androidErrorHandler = db -> errorHandler.onCorruption(wrap(db));
    }
    this.helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version,
        minimumSupportedVersion, androidErrorHandler) {
      @Override
      public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
        applyKey(db);
      }

      @Override
      public void onCreate(android.database.sqlite.SQLiteDatabase db) {
        SQLiteOpenHelper.this.onCreate(wrap(db));
      }

      @Override
      public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
      }

      @Override
      public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        SQLiteOpenHelper.this.onDowngrade(wrap(db), oldVersion, newVersion);
      }

      @Override
      public void onOpen(android.database.sqlite.SQLiteDatabase db) {
        SQLiteOpenHelper.this.onOpen(wrap(db));
      }
    };
    this.helper.setWriteAheadLoggingEnabled(enableWriteAheadLogging);
  }

  public SQLiteDatabase getWritableDatabase() {
    return wrap(helper.getWritableDatabase());
  }

  public synchronized void close() {
    helper.close();
    database = null;
  }

  public abstract void onCreate(SQLiteDatabase db);

  public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
  }

  public void onOpen(SQLiteDatabase db) {
  }

  private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
    if (database == null || database.getAndroidDatabase() != db) {
      database = new SQLiteDatabase(db);
    }
    return database;
  }

  /**
   * Runs before the version check on every open. A database still at version 0 is new (or was
   * never set up), so its key is written from this passphrase; any other must match the key.
   */
  private void applyKey(android.database.sqlite.SQLiteDatabase db) {
    SQLiteConnection connection = new SQLiteConnection(db);
    if (databaseHook != null) {
      databaseHook.preKey(connection);
    }
    File keyFile = new File(db.getPath() + KEY_SUFFIX);
    try {
      if (db.getVersion() == 0) {
        byte[] salt = new byte[SALT_LENGTH];
        new SecureRandom().nextBytes(salt);
        String key = toHex(salt) + ":" + toHex(digest(salt, password));
        Files.write(keyFile.toPath(), key.getBytes(StandardCharsets.US_ASCII));
      } else if (!matchesKey(keyFile)) {
        throw new SQLiteException("file is not a database (code 26 SQLITE_NOTADB): the passphrase does not match");
      }
    } catch (IOException e) {
      throw new SQLiteException("unable to access the database key: " + e.getMessage());
    }
    if (databaseHook != null) {
      databaseHook.postKey(connection);
    }
  }

  private boolean matchesKey(File keyFile) throws IOException {
    if (!keyFile.isFile()) {
      return false;
    }
    String[] parts = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.US_ASCII).trim().split(":");
    if (parts.length != 2) {
      return false;
    }
    byte[] salt = fromHex(parts[0]);
    byte[] expected = fromHex(parts[1]);
    return salt != null && expected != null && MessageDigest.isEqual(expected, digest(salt, password));
  }

  private static byte[] digest(byte[] salt, byte[] password) {
    try {
      MessageDigest sha = MessageDigest.getInstance("SHA-256");
      sha.update(salt);
      sha.update(password);
      return sha.digest();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String toHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      sb.append(String.format("%02x", b & 0xff));
    }
    return sb.toString();
  }

  private static byte[] fromHex(String hex) {
    if (hex.length() % 2 != 0) {
      return null;
    }
    byte[] out = new byte[hex.length() / 2];
    for (int i = 0; i < out.length; i++) {
      int hi = Character.digit(hex.charAt(2 * i), 16);
      int lo = Character.digit(hex.charAt(2 * i + 1), 16);
      if (hi < 0 || lo < 0) {
        return null;
      }
      out[i] = (byte) ((hi << 4) | lo);
    }
    return out;
  }
}
