/*
 * Opens, creates, upgrades, downgrades and deletes the app's single SQLCipher-encrypted SQLite
 * database. initializeDB must run first: it builds a SelrofenSQLiteOpenHelper keyed with the
 * password and forces the file open, and that open is what runs onCreate, onUpgrade or
 * onDowngrade. After that, getWritableDatabase and the static getDatabase hand out the open
 * database. deleteDb closes the helper and removes the file. All four instance methods that touch
 * databaseHelper synchronize on the adapter, so none of them sees the helper while another is
 * replacing or clearing it.
 */
package com.lanbetro.selrofen;

import android.content.Context;
import android.database.Cursor;

import com.lanbetro.SelrofenCore;
import com.lanbetro.db.MigrationHelper;
import com.lanbetro.db.SelrofenSecurityLevel;
import com.selrofen.bugreporter.SelrofenBugReporter;
import com.selrofen.files.FileManager;
import com.selrofen.files.SelrofenFileVaultManager;
import com.selrofen.repository.SelrofenKeyPairRepository;
import com.selrofen.utils.SystemWrapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.zetetic.database.DatabaseErrorHandler;
import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

import timber.log.Timber;

public class SelrofenDBAdapter {


  /**
   * Null until initializeDB runs, and null again after deleteDb; getWritableDatabase throws while
   * it is null.
   */
  private SelrofenSQLiteOpenHelper databaseHelper;
  private static final String DATABASE_NAME = "selrofen_db";
  /**
   * The target schema version given to the helper. If the stored version is lower, onUpgrade runs;
   * if it is higher, onDowngrade runs. A new migration needs this raised, plus a matching
   * "oldVersion < N" block in onUpgrade and the same change in onCreate.
   */
  private static final int DATABASE_VERSION = 75; // Current database version

  /**
   * Passed to the helper constructor so the database opens in write-ahead-log mode.
   */
  private static final boolean enableWriteAheadLogging = true;

  static {
    // Loads the native SQLCipher library when the class is first initialized, so it is in place
    // before any helper or connection is created.
    SystemWrapper.loadLibrary("sqlcipher");
  }

  /**
   * Looks up the adapter held by SelrofenCore.coreContext and delegates to it. It therefore throws
   * IllegalStateException until initializeDB has succeeded on that adapter.
   */
  public static SQLiteDatabase getDatabase() {
    return SelrofenCore.coreContext.getDatabaseAdapter().getWritableDatabase();
  }

  /**
   * An immutable value pairing a running flag with a progress count. Note that the constructor
   * takes running first, while the fields are declared with progress first.
   */
  public static final class DBMigrationEvent {
    public final long progress;
    public final boolean running;

    public DBMigrationEvent(boolean running, long progress) {
      this.progress = progress;
      this.running = running;
    }
  }

  /**
   * Kept for building each new helper and for Context.deleteDatabase in deleteDb.
   */
  private Context context;
  /**
   * Corruption handler given to every helper. It only logs the event and sends an exception to the
   * bug reporter; this handler takes no other action on the file.
   */
  private final DatabaseErrorHandler errorHandler = new DatabaseErrorHandler() {
    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
      Timber.e("Database is corrupted");
      SelrofenBugReporter.report(new Exception("Selrofen Database is corrupted"));
    }
  };

  /**
   * Connection hook given to every helper. Its preKey does nothing; the work happens after the key
   * is applied.
   */
  private final SQLiteDatabaseHook databaseHook = new SQLiteDatabaseHook() {

    @Override
    public void postKey(SQLiteConnection connection) {
      connection.executeForString("PRAGMA cipher_migrate", null, null);
    }

    @Override
    public void preKey(SQLiteConnection connection) {
    }
  };





  public SelrofenDBAdapter(Context ctx) {
    context = ctx;
  }

  /**
   * Returns true once the database has opened under this password, and false if building or
   * opening the helper throws. Any existing helper is closed first, so calling this again, for
   * example with a different password, replaces the connection instead of leaking it. The
   * exception is logged rather than rethrown.
   */
  public synchronized boolean initializeDB(String password) {
    if (this.databaseHelper != null) {
      try {
        // If close throws, the error is reported and the field keeps the old helper. The field is
        // still overwritten by the new helper just below.
        this.databaseHelper.close();
        this.databaseHelper = null;
      } catch (Exception e) {
        SelrofenBugReporter.report(e);
      }
    }

    try {
      // The password is turned into UTF-8 bytes for the key. After this line the field holds the
      // new helper even if the open below fails, so a later getWritableDatabase call will try to
      // open it again.
      this.databaseHelper = new SelrofenSQLiteOpenHelper(context, DATABASE_NAME, DATABASE_VERSION, password.getBytes(StandardCharsets.UTF_8), errorHandler, databaseHook, enableWriteAheadLogging);
      // Creating the helper does not open the file; this call does. Opening applies the key and
      // the hook, then runs onCreate, onUpgrade or onDowngrade as the stored version requires.
      // Failures surface here, not later on the first caller.
      this.databaseHelper.getWritableDatabase();
      return true;
    } catch (Exception e) {
      Timber.e(e);
      return false;
    }
  }

  /**
   * Shares the adapter lock with initializeDB and deleteDb, so a caller never gets a helper that
   * is halfway through replacement or deletion.
   */
  public synchronized SQLiteDatabase getWritableDatabase() {
    if (this.databaseHelper != null) {
      return this.databaseHelper.getWritableDatabase();
    }
    throw new IllegalStateException("Database has not been opened yet");
  }

  /**
   * Static, so it can run before any helper exists. It checks only the main database file under
   * the app's data directory, in its databases folder, and not any companion files.
   */
  public static boolean doesDBExist(Context context) {
    File filePath = new File(new File(context.getDataDir(), "databases"), DATABASE_NAME);
    return filePath.exists();
  }

  /**
   * The helper is closed before the file is removed, so no open connection keeps using the deleted
   * files. The field is cleared too (under the lock getWritableDatabase takes), so no caller reopens
   * (and so recreates) the deleted database before initializeDB builds a new helper.
   */
  public synchronized void deleteDb() {
    if (databaseHelper != null) {
      databaseHelper.close();
      databaseHelper = null;
    }
    // Context.deleteDatabase also removes the journal and WAL companion files, not just the main
    // file.
    context.deleteDatabase(DATABASE_NAME);
  }


  /**
   * SelrofenSQLiteOpenHelper
   * <br>
   * <p> This file contains the implementation for SQLLiteOpenHelper, which helps in all Db activities. </p>
   */
  protected static class SelrofenSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Needed by onUpgrade and onDowngrade to set migration flags through MigrationHelper.
     */
    private final Context context;

    SelrofenSQLiteOpenHelper(Context context, String dbName, int version, byte[] dbPw, DatabaseErrorHandler errorHandler, SQLiteDatabaseHook hook, boolean enableWriteAheadLogging) {
      // Arguments are context, name, password, cursor factory (null for the default), version, a
      // minimum supported version of 1, error handler, hook, and the WAL flag.
      super(context, dbName, dbPw, null, version, 1, errorHandler, hook, enableWriteAheadLogging);
      this.context = context;
    }

    /**
     * Runs after any create or migration step on each open; it adds only a log line to the base
     * behaviour.
     */
    @Override
    public void onOpen(SQLiteDatabase sqliteDatabase) {
      super.onOpen(sqliteDatabase);
      Timber.i("Opening database");
    }

    /**
     * Runs only for a file with no stored version. It builds the full current schema in one pass,
     * and onUpgrade is not run afterwards. Any column or table a migration adds must also appear
     * in the CREATE_TABLE constants used here, or new installs and upgraded installs will differ.
     * Tables are created before the indexes that refer to them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
      Timber.i("Creating new database with version %d", DATABASE_VERSION);

      // The key-pair table comes from a Kotlin companion object, so it is read through a getter
      // rather than a constant.
      db.execSQL(SelrofenKeyPairRepository.SelrofenKeyPairSchema_2.getCREATE_TABLE());
      db.execSQL(SelrofenAccount.Schema.CREATE_TABLE);
      db.execSQL(SelrofenSettings.Schema.CREATE_TABLE);
      db.execSQL(SelrofenUser.Schema.CREATE_TABLE);
      db.execSQL(SelrofenApp.Schema.CREATE_TABLE);
      db.execSQL(SelrofenConvo.Schema.CREATE_TABLE);
      db.execSQL(SelrofenConvo.Schema.CREATE_TABLE_CONTROL_MESSAGES);
      db.execSQL(SelrofenConvoUser.Schema.CREATE_TABLE);
      db.execSQL(SelrofenMessage.Schema.CREATE_TABLE);
      db.execSQL(SelrofenTombstone.Schema.CREATE_TABLE);
      // Search persistence
      db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT UNIQUE, %s INTEGER);", "Selrofen_Search", "_id", "query", "timestamp"));
      // Creates the same file vault table that the v37 migration adds for older installs.
      db.execSQL(SelrofenFileVaultManager.Schema.Companion.getCREATE_TABLE());
      db.execSQL(SelrofenKeyPairRepository.SelrofenKeyPairSchema_2.getCREATE_INDEX_IDENTIFIER_EXPIRETIME());
      db.execSQL(SelrofenUser.Schema.CREATE_INDEX_SERVERIDHASH);
      db.execSQL(SelrofenApp.Schema.CREATE_INDEX_USERIDHASH);
      db.execSQL(SelrofenApp.Schema.CREATE_INDEX_APPIDHASH);
      db.execSQL(SelrofenConvo.Schema.CREATE_INDEX_USERIDHASH_LASTMESSAGED);
      db.execSQL(SelrofenConvoUser.Schema.CREATE_INDEX_VGROUPID);
      db.execSQL(SelrofenMessage.Schema.CREATE_INDEX_MESSAGEID);
      db.execSQL(SelrofenMessage.Schema.CREATE_INDEX_CONVO_TIMESTAMP_TIMESTAMPUSEC);
      db.execSQL(SelrofenMessage.Schema.CREATE_INDEX_UPLOADMSN);

      // Created here directly; older installs get this table in the v52 migration block.
      db.execSQL(SelrofenSecurityLevel.Schema.Companion.getCREATE_TABLE());

      db.execSQL(FileManager.Schema.Companion.getCREATE_TABLE());
      db.execSQL(SelrofenFakeControlMessage.Schema.Companion.getCREATE_TABLE());
    }

    /**
     * Every block tests "oldVersion < N" and blocks run in ascending order, so an install jumps
     * straight to the latest schema. For example, oldVersion 66 to 75 runs the blocks for 67
     * through 75 and skips the rest. The base helper runs this inside a transaction, so an
     * uncaught exception leaves the stored version at oldVersion, and initializeDB then returns
     * false.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Timber.i("Migrating database from version %d to %d", oldVersion, newVersion);

      // Alter SelrofenSettings add networkCode column to store the optional network code.
      if (oldVersion < 2) {
        // Plain ALTER ADD COLUMN throws if the column already exists. Blocks without a try or a
        // checkIfColumnExist guard therefore rely on each oldVersion bound being crossed only
        // once.
        Timber.i("Running v2 SelrofenSettings.networkCode migration");
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s TEXT", "Selrofen_Settings", "networkCode"));
      }

      // Alter SelrofenMessage add vGroupID to store the message's vGroupID.
      if (oldVersion < 3) {
        Timber.i("Running v3 SelrofenMessage.vGroupID migration");
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s TEXT", "Selrofen_Message", "vGroupID"));
        // The index is created after the new column is added, in case its definition uses that
        // column.
        db.execSQL(SelrofenMessage.Schema.CREATE_INDEX_CONVO_TIMESTAMP_TIMESTAMPUSEC);
        // Besides the schema change, sets a named flag through MigrationHelper. This marks per-row
        // work that this method does not do.
        MigrationHelper.markMigrationNeeded(context, "migMsgVGroupID", true);
      }

      // Tests exact versions rather than a lower bound. It runs only when the upgrade goes from
      // exactly 3 to exactly 4, repeating the index creation and the flag.
      if (oldVersion == 3 && newVersion == 4) {
        Timber.i("Running v4 SelrofenMessage index migration");
        db.execSQL(SelrofenMessage.Schema.CREATE_INDEX_CONVO_TIMESTAMP_TIMESTAMPUSEC);
        MigrationHelper.markMigrationNeeded(context, "migMsgVGroupID", true);
      }

      // Alter SelrofenConvo add notificationMode, defaults to all.
      if (oldVersion < 6) {
        Timber.i("Running v6 SelrofenConvo notification migration");
        // The DEFAULT clause fills existing rows with the database value of NotificationMode.ALL,
        // so old conversations keep notifying for everything.
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT %d", "Selrofen_Convo", "notificationMode", NotificationMode.ALL.getDatabaseValue()));
      }

      if (oldVersion < 7) {
        Timber.i("Running v7 SelrofenUser management migration");
        // A column DEFAULT of 0 means every existing user starts out not blocked.
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT %d", "Selrofen_User", "isBlocked", 0));
      }

      // Alter SelrofenUser to add customname.
      if (oldVersion < 10) {
        Timber.i("Running v10 SelrofenUser custom name migration");
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s TEXT", "Selrofen_User", "customName"));
      }

      // Added unlockMessagesEnabled
      if (oldVersion < 11) {
        Timber.i("Running v11 SelrofenSettings unlock messages migration");

        // The default is inverted from the build type. A non-messenger build gets
        // unlockMessagesEnabled = 1; a messenger build gets 0.
        boolean messengerEnabled = !SelrofenCore.isMessenger();
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT %d", "Selrofen_Settings", "unlockMessagesEnabled", messengerEnabled ? 1 : 0));
      }
      if (oldVersion < 12) {
        Timber.i("Running v12 SelrofenSettings anonymous notifications migration");

        // The opposite of the v11 rule: a messenger build gets anonymousNotificationsEnabled = 1,
        // and any other build gets 0.
        boolean messengerEnabled = SelrofenCore.isMessenger();
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT %d", "Selrofen_Settings", "anonymousNotificationsEnabled", messengerEnabled ? 1 : 0));
      }
      // Tests the target version rather than the old one, and overwrites existing rows with UPDATE
      // instead of relying on column defaults. The values follow the same build-type rules as v11
      // and v12.
      if (newVersion == 13) {
        Timber.i("Running v13 SelrofenSettings unlock messages, anonymous notifications default migration");

        boolean messengerEnabled = SelrofenCore.isMessenger();
        db.execSQL(String.format(Locale.ENGLISH,
                "UPDATE %s SET %s = %d",
                "Selrofen_Settings",
                "unlockMessagesEnabled",
                messengerEnabled ? 0 : 1));
        db.execSQL(String.format(Locale.ENGLISH,
                "UPDATE %s SET %s = %d",
                "Selrofen_Settings",
                "anonymousNotificationsEnabled",
                messengerEnabled ? 1 : 0));
      }
      if (oldVersion < 15) {
        Timber.i("Running v15 migration for account last message ID");
        String addLastMessageID = String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER", "Selrofen_Account", "lastSequenceID");
        db.execSQL(addLastMessageID);
      }
      if (oldVersion < 16) {
        Timber.i("Running v16 migration for SelrofenUser serverIDHash");
        String addServerIDHash = String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s TEXT", "Selrofen_User", "serverIDHash");
        db.execSQL(addServerIDHash);
      }
      if (oldVersion < 17) {
        Timber.i("Running v17 migration for SelrofenConvoUser");
        String addServerIDHash = String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s TEXT", "Selrofen_ConvoUser", "serverIDHash");
        db.execSQL(addServerIDHash);

        String addVGroupID = String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s TEXT", "Selrofen_ConvoUser", "vGroupID");
        db.execSQL(addVGroupID);

        // Both flags are set only after both ALTERs succeed. If either ALTER throws, the
        // transaction aborts before the flags are set.
        MigrationHelper.markMigrationNeeded(context, "migSelrofenUserServerIDHash", true);
        MigrationHelper.markMigrationNeeded(context, "migSelrofenConvoUser", true);
      }
      if (oldVersion < 18) {
        Timber.i("Running v18 migration for networkInfoTimestamp");
        // A DEFAULT of -1 gives existing settings rows a timestamp of -1. The v27, v35 and v36
        // timestamp columns use the same default.
        String addNetworkInfoTimestamp = String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT -1", "Selrofen_Settings", "networkInfoTimestamp");
        db.execSQL(addNetworkInfoTimestamp);
      }
      if (oldVersion < 19) {
        Timber.i("Running v19 encrypted file cleanup");
        MigrationHelper.markMigrationNeeded(context, "migFileCleanup", true);
      }
      if (oldVersion < 20) {
        Timber.i("Running v20 SelrofenUser.KEY_networkID migration");
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s TEXT", "Selrofen_User", "networkID"));
      }
      if (oldVersion < 23) {
        Timber.i("Running v23 SelrofenMessage.KEY_isStarred migration");

        // IF EXISTS lets these drops succeed whether or not the tables are present.
        db.execSQL("DROP TABLE IF EXISTS Selrofen_Tags");
        db.execSQL("DROP TABLE IF EXISTS Message_Tags");
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER", "Selrofen_Message", "isStarred"));
      }
      if (oldVersion < 24) {
        Timber.i("Running v24 file message cached text migration");
        MigrationHelper.markMigrationNeeded(context, "migFileCachedText", true);
      }
      if (oldVersion < 25) {
        Timber.i("Running v25 SelrofenAccount rootStorageKeys migration");
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s BLOB", "Selrofen_Account", "rootStorageKeys"));
      }
      if (oldVersion < 26) {
        Timber.i("Running v26 SelrofenUser KEY_needsProfileRefresh migration");
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1", "Selrofen_User", "needsProfileRefresh"));
      }
      if (oldVersion < 27) {
        Timber.i("Running v27 SelrofenSettings.KEY_networkConfigTimestamp migration");
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT -1", "Selrofen_Settings", "networkConfigTimestamp"));
      }
      if (oldVersion < 28) {
        Timber.i("Running v28 SelrofenConvo.KEY_hasOngoingCall migration");
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Selrofen_Convo", "hasOngoingCall"));
      }
      if (oldVersion < 29) {
        Timber.i("Running v29 SelrofenUser.KEY_isBot migration");
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Selrofen_User", "isBot"));
      }
      if (oldVersion < 30) {
        Timber.i("Running v30 SelrofenUser.KEY_timeSeen migration");
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Selrofen_User", "timeSeen"));
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Selrofen_User", "isNew"));
      }
      if (oldVersion < 31) {
        Timber.i("Running v31 Create Selrofen_Search table");
        // Search persistence
        try {
          // A plain CREATE TABLE throws if the table exists, for example when onCreate already
          // made it. The catch swallows that. The v32 block repeats the same statement under the
          // same guard.
          db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT UNIQUE, %s INTEGER);", "Selrofen_Search", "_id", "query", "timestamp"));
        } catch (Exception ignored) {
          // Do nothing.
        }
      }
      if (oldVersion < 32) {
        Timber.i("Running v32 backup Create Selrofen_Search table");
        // Search persistence
        try {
          db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT UNIQUE, %s INTEGER);", "Selrofen_Search", "_id", "query", "timestamp"));
        } catch (Exception ignored) {
          // Do nothing.
        }
        // Every statement in the v32 to v34 blocks is wrapped so that adding a column that is
        // already there throws and is ignored. This lets each later block re-add the same columns
        // without stopping the upgrade.
        Timber.i("Running v32 SelrofenConvo.KEY_didValidateUsers migration");
        try {
          db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Selrofen_Convo", "didValidateUsers"));
        } catch (Exception ignored) {
          // Do nothing.
        }
      }
      if (oldVersion < 33) {
        Timber.i("Running v33 backup SelrofenConvo.KEY_didValidateUsers migration");
        try {
          db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Selrofen_Convo", "didValidateUsers"));
        } catch (Exception ignored) {
          // Do nothing.
        }
        // The log tag reads v32, but this statement runs in the v33 block.
        Timber.i("Running v32 SelrofenConvo.KEY_lastOutgoingMessageTimestamp migration");
        try {
          db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Selrofen_Convo", "lastOutgoingMessageTimestamp"));
        } catch (Exception ignored) {
          // Do nothing.
        }
      }
      if (oldVersion < 34) {
        Timber.i("Running v34 backup SelrofenConvo.KEY_didValidateUsers migration");
        try {
          db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Selrofen_Convo", "didValidateUsers"));
        } catch (Exception ignored) {
          // Do nothing.
        }
        Timber.i("Running v34 backup SelrofenConvo.KEY_lastOutgoingMessageTimestamp migration");
        try {
          db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Selrofen_Convo", "lastOutgoingMessageTimestamp"));
        } catch (Exception ignored) {
          // Do nothing.
        }
        Timber.i("Running v34 SelrofenUser.KEY_lastActivityTime update");
        try {
          // This statement builds its format string without a Locale, unlike most ALTERs above;
          // the arguments here are only strings.
          db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Selrofen_User", "lastActivityTime"));
        } catch (Exception ignored) {
          // Do nothing.
        }
      }
      if (oldVersion < 35) {
        /**
         * added quickResponsesTimestamp to selrofen settings
         */
        Timber.i("Running v35 migration for SelrofenSettings.quickResponsesTimestamp");
        String addQuickResponsesTimestamp = String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT -1", "Selrofen_Settings", "quickResponsesTimestamp");
        db.execSQL(addQuickResponsesTimestamp);
      }
      if (oldVersion < 36) {
        /**
         * added lastEditTimestamp to selrofen message
         */
        Timber.i("Running v36 migration for SelrofenMessage.KEY_lastEditTimestamp");
        String addLastEditTimestamp = String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT -1", "Selrofen_Message", "lastEditTimestamp");
        db.execSQL(addLastEditTimestamp);
      }
      if (oldVersion < 37) {
        Timber.i("Running v37 Create Selrofen_File_Vault table");

        try {
          // Wrapped like the search table: if the vault table already exists, the failure is
          // ignored and the upgrade continues.
          db.execSQL(SelrofenFileVaultManager.Schema.Companion.getCREATE_TABLE());
        } catch (Exception ignored) {
          // Do nothing.
        }
      }
      if (oldVersion < 38) {
        Timber.i("Running v38 Create Selrofen_Convo_ControlMessages table");
        // Not wrapped, so if this control-messages table already exists the statement throws and
        // the whole upgrade aborts.
        db.execSQL(SelrofenConvo.Schema.CREATE_TABLE_CONTROL_MESSAGES);
        MigrationHelper.markMigrationNeeded(context, "migConvoRecoveryTable", true);
      }
      if (oldVersion < 39) {
        Timber.i("Running v39 SelrofenConvo lastVisibleMessageID update");
        // This flag is set before the ALTER on the next line; the other flagged blocks set their
        // flags after their schema changes.
        MigrationHelper.markMigrationNeeded(context, "migConvoLastMessageID", true);
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT -1", "Selrofen_Convo", "lastVisibleMessageID"));
      }
      if (oldVersion < 40) {
        Timber.i("Running v40 uploadSequenceID update");
        // Account gets uploadMSN defaulting to 0 and nextExpectedUploadMSN defaulting to 1, so
        // existing accounts start with nothing uploaded and expect 1 next.
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Selrofen_Account", "uploadMSN"));
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1", "Selrofen_Account", "nextExpectedUploadMSN"));
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Selrofen_Message", "uploadMSN"));
        // The index comes after the message table's uploadMSN column is added, in case its
        // definition names that column.
        db.execSQL(SelrofenMessage.Schema.CREATE_INDEX_UPLOADMSN);

      }

      // Unlike v23, this DROP has no IF EXISTS, so it throws if Selrofen_Error is absent and stops
      // the upgrade.
      if (oldVersion < 42) {
        Timber.i("Running v42 SelrofenError deletion");
        db.execSQL("DROP TABLE Selrofen_Error");
      }

      if (oldVersion < 43) {
        Timber.i("Running v43 securityGroupID update");
        db.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s TEXT", "Selrofen_Settings", "securityGroupID"));
      }

      if (oldVersion < 44) {
        db.execSQL(SelrofenMessage.Schema.ADD_USER_MENTION_COLUMN);
        db.execSQL(SelrofenConvo.Schema.ADD_UNREAD_MENTION_MESSAGE_COUNT_COLUMN);
      }

      if (oldVersion < 45) {
        db.execSQL(SelrofenConvo.Schema.ADD_IDENTIFIER_STATE_KEY_COLUMN);
      }

      if (oldVersion < 46) {
        db.execSQL(SelrofenMessage.Schema.ADD_IS_HIDDEN_COLUMN);
      }

      if (oldVersion < 47) {
        Timber.i("Running v47 SelrofenMessage call eventID migration");

        db.execSQL(SelrofenMessage.Schema.ADD_CALL_EVENTID_COLUMN);

        // The flag follows the column it concerns, so it is only set once the schema change has
        // succeeded.
        MigrationHelper.markMigrationNeeded(context, "migMessageCallEventID", true);
      }
      if (oldVersion < 48) {
        db.execSQL(SelrofenMessage.Schema.ADD_PENDING_PAYLOAD_COLUMN);
      }
      if (oldVersion < 49) {
        db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT", "Selrofen_File_Vault", "domain"));
      }
      if (oldVersion < 50) {
        db.execSQL(SelrofenConvo.Schema.ADD_CONVO_PRIVATE_SETTINGS_KEY_COLUMN);
      }

      if (oldVersion < 51) {
        db.execSQL(SelrofenUser.Schema.ADD_SOURCE_FIELD);
      }

      if (oldVersion < 52) {
        db.execSQL(SelrofenUser.Schema.ADD_SECURITY_LEVEL_FIELD);
        // Creates the table only for installs below v52; onCreate builds it for new installs.
        db.execSQL(SelrofenSecurityLevel.Schema.Companion.getCREATE_TABLE());
      }

      if (oldVersion < 53) {
        Timber.i("Running v53 migration");

        String addUserAlias = String.format("ALTER TABLE %s ADD COLUMN %s TEXT", "Selrofen_User", "userAlias");
        db.execSQL(addUserAlias);

        String addPrimaryName = String.format("ALTER TABLE %s ADD COLUMN %s TEXT", "Selrofen_User", "primaryName");
        db.execSQL(addPrimaryName);
        // The v54 block below sets the same flag again. A database already at v53 gets the alias
        // flag on its next upgrade without re-running the ALTERs.
        MigrationHelper.markMigrationNeeded(context, "migSelrofenUserAliases", true);
      }

      if (oldVersion < 54) {
        Timber.i("Running v54 migration");
        MigrationHelper.markMigrationNeeded(context, "migSelrofenUserAliases", true);
      }

      if (oldVersion < 55) {
        Timber.i("Adding new user status fields");
        db.execSQL(SelrofenUser.Schema.ADD_IS_ACTIVE_FIELD);
        db.execSQL(SelrofenUser.Schema.ADD_HAS_DEVICES_FIELD);
        db.execSQL(SelrofenUser.Schema.ADD_IS_SUSPENDED_FIELD);
        db.execSQL(SelrofenUser.Schema.ADD_IS_NON_FEDERATED_FIELD);
      }

      if (oldVersion < 56) {
        Timber.i("Running v56 Create Selrofen_File_Download_Size table");
        try {
          // Wrapped like the earlier create steps, so a table that is already present does not
          // abort the upgrade.
          db.execSQL(FileManager.Schema.Companion.getCREATE_TABLE());
        } catch (Exception ignored) {
          // Do nothing.
        }
      }

      if (oldVersion < 57) {
        Timber.i("Running v57 SelrofenConvo.KEY_dismissedBotBanner migration");
        db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Selrofen_Convo", "dismissedBotBanner"));
      }

      if (oldVersion < 58) {
        Timber.i("Adding new KEY_tagID to message table");
        db.execSQL(SelrofenMessage.Schema.ADD_TAGID_COLUMN);
      }

      if (oldVersion < 59) {
        Timber.i("Running v59 SelrofenSettings compliance bot migration");
        db.execSQL(SelrofenSettings.Schema.ADD_COMPLIANCE_BOT_ENABLED);
        db.execSQL(SelrofenSettings.Schema.ADD_COMPLIANCE_BOT_ALIAS);
        db.execSQL(SelrofenSettings.Schema.ADD_COMPLIANCE_BOT_SERVER_ID_HASH);
        db.execSQL(SelrofenSettings.Schema.ADD_COMPLIANCE_BOT_PUBLIC_KEY);
      }

      if (oldVersion < 60) {
        Timber.i("Running v60 SelrofenUser isMuted migration");
        db.execSQL(SelrofenUser.Schema.ADD_IS_MUTED_FIELD);
      }

      if (oldVersion < 61) {
        Timber.i("Running v61 SelrofenUser Domain retention migration");
        db.execSQL(SelrofenUser.Schema.ADD_DOMAIN_FIELD);
      }

      if (oldVersion < 62) {
        Timber.i("Running v62 adding new table for control message");
        db.execSQL(SelrofenFakeControlMessage.Schema.Companion.getCREATE_TABLE());
      }

      if (oldVersion < 63) {
        Timber.i("Running v63 SelrofenUser capabilities migration");
        db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT", "Selrofen_User", "capabilities"));
      }

      if (oldVersion < 64) {
        Timber.i("Running v64 SelrofenUser accountType migration");
        db.execSQL(SelrofenUser.Schema.ADD_ACCOUNT_TYPE_FIELD);
      }

      if (oldVersion < 65) {
        Timber.i("Running v65 SelrofenControlMessage remove Identifier State Key column");
        // Removes the identifier state key column from the conversation table that the v45 block
        // added.
        db.execSQL(SelrofenConvo.Schema.DROP_IDENTIFIER_STATE_KEY_COLUMN);
      }

      if (oldVersion < 66) {
        Timber.i("Running v66 SelrofenConvo Centralized Room State migration");
        db.execSQL(SelrofenConvo.Schema.ADD_GENERATION_COLUMN);
        db.execSQL(SelrofenConvo.Schema.ADD_ROOM_VERSION_COLUMN);
        db.execSQL(SelrofenConvo.Schema.ADD_ROOM_KEY_COLUMN);
      }

      if (oldVersion < 67) {
        Timber.i("Running v67 SelrofenCovo and SelrofenMessage ack error Msg migration");
        // From v67 onward, each column add is guarded by checkIfColumnExist. A column already
        // present is skipped instead of throwing. If the check itself fails, it returns false and
        // the ALTER is attempted anyway.
        if (!checkIfColumnExist(db, "Selrofen_Message", "needsErrorMessageAcknowledged")) {
          db.execSQL(SelrofenMessage.Schema.ADD_IS_ERROR_MSG_ACKNOWLEDGED_COLUMN);
        }
        if (!checkIfColumnExist(db, "Selrofen_Convo", "unacknowledgedMessageCount")) {
          db.execSQL(SelrofenConvo.Schema.ADD_UNACKNOWLEDGED_ERROR_MESSAGE_COUNT_COLUMN);
        }
      }

      if (oldVersion < 68) {
        Timber.i("Running v68 SelrofenUser countryCode and phoneNumber migration");
        if (!checkIfColumnExist(db, "Selrofen_User", "countryCode")) {
          db.execSQL(SelrofenUser.Schema.ADD_COUNTRY_CODE_FIELD);
        }
        if (!checkIfColumnExist(db, "Selrofen_User", "phoneNumber")) {
          db.execSQL(SelrofenUser.Schema.ADD_PHONE_NUMBER_FIELD);
        }
      }

      if (oldVersion < 69) {
        Timber.i("Running v69 SelrofenMessage readReceiptStatus and readReceiptReadTimestamp migration");
        if (!checkIfColumnExist(db, "Selrofen_Message", "readReceiptStatus")) {
          db.execSQL(SelrofenMessage.Schema.ADD_READ_RECEIPT_STATUS_COLUMN);
        }
        if (!checkIfColumnExist(db, "Selrofen_Message", "readReceiptReadTimestamp")) {
          db.execSQL(SelrofenMessage.Schema.ADD_READ_RECEIPT_READ_TIMESTAMP_COLUMN);
        }
      }

      if (oldVersion < 70) {
        // Adds the translation credential columns to settings and the translation columns to
        // messages, each one guarded on its own so a partly applied earlier run can finish.
        Timber.i("Running v70 SelrofenSettings aws translation credentials");
        if (!checkIfColumnExist(db, "Selrofen_Settings", "awsTranslationAccessKey")) {
          db.execSQL(SelrofenSettings.Schema.ADD_AWS_TRANSLATION_ACCESS_KEY_COLUMN);
        }
        if (!checkIfColumnExist(db, "Selrofen_Settings", "awsTranslationSecretKey")) {
          db.execSQL(SelrofenSettings.Schema.ADD_AWS_TRANSLATION_SECRET_KEY_COLUMN);
        }
        if (!checkIfColumnExist(db, "Selrofen_Settings", "awsTranslationSessionToken")) {
          db.execSQL(SelrofenSettings.Schema.ADD_AWS_TRANSLATION_SESSION_TOKEN_COLUMN);
        }
        if (!checkIfColumnExist(db, "Selrofen_Settings", "awsTranslationExpiration")) {
          db.execSQL(SelrofenSettings.Schema.ADD_AWS_TRANSLATION_EXPIRATION_COLUMN);
        }
        if (!checkIfColumnExist(db, "Selrofen_Settings", "awsTranslationRegion")) {
          db.execSQL(SelrofenSettings.Schema.ADD_AWS_TRANSLATION_REGION_COLUMN);
        }
        if (!checkIfColumnExist(db, "Selrofen_Settings", "awsIsFipsEnabled")) {
          db.execSQL(SelrofenSettings.Schema.ADD_AWS_IS_FIPS_ENABLED_COLUMN);
        }
        if (!checkIfColumnExist(db, "Selrofen_Message", "translatedMessagePayload")) {
          db.execSQL(SelrofenMessage.Schema.ADD_TRANSLATED_MESSAGE_PAYLOAD_COLUMN);
        }
        if (!checkIfColumnExist(db, "Selrofen_Message", "translatedTargetLanguage")) {
          db.execSQL(SelrofenMessage.Schema.ADD_TRANSLATED_TARGET_LANGUAGE);
        }
        if (!checkIfColumnExist(db, "Selrofen_Message", "translatedSourceLanguage")) {
          db.execSQL(SelrofenMessage.Schema.ADD_TRANSLATED_SOURCE_LANGUAGE);
        }
        if (!checkIfColumnExist(db, "Selrofen_Message", "translationState")) {
          db.execSQL(SelrofenMessage.Schema.ADD_TRANSLATION_STATE_COLUMN);
        }
      }

      if (oldVersion < 71) {
        Timber.i("Running v71 SelrofenUser crsVersion migration");
        if (!checkIfColumnExist(db, "Selrofen_User", "crsVersion")) {
          db.execSQL(SelrofenUser.Schema.ADD_CRS_VERSION_FIELD);
        }
        // Flagged even when the column already existed, so the follow-up work is requested on
        // every upgrade that crosses 71.
        MigrationHelper.markMigrationNeeded(context, "migSelrofenUserCRSUpdate", true);
      }

      if (oldVersion < 72) {
        Timber.i("Running v72 SelrofenMessage add sentTimestamp migration");
        if (!checkIfColumnExist(db, "Selrofen_Message", "sentTimestamp")) {
          db.execSQL(SelrofenMessage.Schema.ADD_MESSAGE_SENT_TIMESTAMP_COLUMN);
        }
      }

      if (oldVersion < 73) {
        Timber.i("Running v73 SelrofenConvo add retryableMessagesCount migration");
        if (!checkIfColumnExist(db, "Selrofen_Convo", "retryableMessagesCount")) {
          db.execSQL(SelrofenConvo.Schema.ADD_RETRYABLE_MESSAGE_COUNT_COLUMN);
        }
      }

      if (oldVersion < 74) {
        Timber.i("Running v74 SelrofenUser add crossBoundary migration");
        if (!checkIfColumnExist(db, "Selrofen_User", "crossBoundary")) {
          db.execSQL(SelrofenUser.Schema.ADD_CROSS_BOUNDARY_FIELD);
        }
      }

      if (oldVersion < 75) {
        Timber.i("Running v75 SelrofenSettings update network config timestamp migration");
        // Unlike the blocks just above, this statement has no column-existence guard and is run
        // unconditionally for any oldVersion below 75.
        db.execSQL(SelrofenSettings.Schema.UPDATE_NETWORK_CONFIG_TIMESTAMP_COLUMN);
      }
    }

    /**
     * Runs when the stored version is above DATABASE_VERSION. It overrides the base helper's
     * default downgrade behaviour. Blocks test "newVersion < N" from highest to lowest, so each
     * applies the reverse step for one version. For example, going from 75 to 70 runs the blocks
     * for below 74, 73, 72 and 71, but not the one for below 70.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Runs the UPDATE_ statements that SelrofenUser.Schema defines for the v74 column.
      if (newVersion < 74) {
        Timber.d("Downgrading db to v73");
        db.execSQL(SelrofenUser.Schema.UPDATE_CROSS_BOUNDARY_FIELD);
      }

      if (newVersion < 73) {
        Timber.d("Downgrading db to v72");
        db.execSQL(SelrofenConvo.Schema.UPDATE_RETRYABLE_MESSAGE_COUNT_COLUMN);
      }

      if (newVersion < 72) {
        Timber.d("Downgrading db to v71");
        db.execSQL(SelrofenMessage.Schema.UPDATE_MESSAGE_SENT_TIMESTAMP_COLUMN);
      }

      if (newVersion < 71) {
        Timber.d("Downgrading db to v70");
        // Re-adds the capabilities column only when it is absent, then flags the rollback so it
        // can be dealt with after the schema change.
        if (!checkIfColumnExist(db, "Selrofen_User", "capabilities")) {
          db.execSQL(SelrofenUser.Schema.ADD_CAPABILITIES_FIELD);
        }
        MigrationHelper.markMigrationNeeded(context, "migSelrofenUserCRSRollback", true);
      }

      if (newVersion < 70) {
        Timber.d("Downgrading db to v69");
        // Reverses the v70 block. It touches the same six settings columns and four message
        // columns, using the UPDATE_ statements from each Schema.
        db.execSQL(SelrofenSettings.Schema.UPDATE_AWS_TRANSLATION_ACCESS_KEY_COLUMN);
        db.execSQL(SelrofenSettings.Schema.UPDATE_AWS_TRANSLATION_SECRET_KEY_COLUMN);
        db.execSQL(SelrofenSettings.Schema.UPDATE_AWS_TRANSLATION_SESSION_TOKEN_COLUMN);
        db.execSQL(SelrofenSettings.Schema.UPDATE_AWS_TRANSLATION_EXPIRATION_COLUMN);
        db.execSQL(SelrofenSettings.Schema.UPDATE_AWS_TRANSLATION_REGION_COLUMN);
        db.execSQL(SelrofenMessage.Schema.UPDATE_TRANSLATED_MESSAGE_PAYLOAD_COLUMN);
        db.execSQL(SelrofenMessage.Schema.UPDATE_TRANSLATED_TARGET_LANGUAGE);
        db.execSQL(SelrofenMessage.Schema.UPDATE_TRANSLATED_SOURCE_LANGUAGE);
        db.execSQL(SelrofenMessage.Schema.UPDATE_TRANSLATION_STATE_COLUMN);
        db.execSQL(SelrofenSettings.Schema.UPDATE_AWS_IS_FIPS_ENABLED_COLUMN);
      }

      if (newVersion < 69) {
        Timber.d("Downgrading db to v68");
        db.execSQL(SelrofenMessage.Schema.UPDATE_READ_RECEIPT_STATUS_COLUMN);
        db.execSQL(SelrofenMessage.Schema.UPDATE_READ_RECEIPT_READ_TIMESTAMP_COLUMN);
      }

      if (newVersion < 68) {
        Timber.d("Downgrading db to v67");
        db.execSQL(SelrofenUser.Schema.UPDATE_COUNTRY_CODE_FIELD);
        db.execSQL(SelrofenUser.Schema.UPDATE_PHONE_NUMBER_FIELD);
      }

      if (newVersion < 67) {
        Timber.d("Downgrading db to v66");
        db.execSQL(SelrofenMessage.Schema.UPDATE_IS_ERROR_MSG_ACKNOWLEDGED_COLUMN);
        db.execSQL(SelrofenConvo.Schema.UPDATE_UNACKNOWLEDGED_ERROR_MESSAGE_COUNT_COLUMN);
      }
    }
  }

  /**
   * Returns true only when the table can be queried and its cursor reports the column, whether or
   * not the table holds any rows. Any exception during the query is logged and reported as false,
   * which makes the callers in onUpgrade attempt the ALTER.
   */
  public static boolean checkIfColumnExist(SQLiteDatabase db, String tableName, String columnName) {
    boolean doesColumnExist = false;
    try {
      // Selects all columns with no filter. Only the result's column metadata is read, so an empty
      // table still yields a correct answer. A missing table throws, and the catch below turns
      // that into false.
      Cursor c = db.query(tableName, null, null, null, null, null, null);
      if (c != null) {
        // getColumnIndex returns -1 when the result set has no column with this name.
        int checkIfColExist = c.getColumnIndex(columnName);
        if (checkIfColExist != -1) {
          doesColumnExist = true;
        }
        c.close();
      }
    } catch (Exception e) {
      // Logs the failure and answers false. The caller then runs its ALTER, which will itself
      // throw if the table does not exist.
      Timber.e(e);
      return false;
    }

    return doesColumnExist;
  }


}
