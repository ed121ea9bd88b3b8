/*
 * Tracks which one-off database migrations are pending as boolean flags in a dedicated preferences
 * file, and runs the pending ones in a fixed order. Callers set a flag with markMigrationNeeded,
 * check it with needsMigration, and then call performMigrations. That method runs each flagged
 * migration against one database handle from SelrofenDBAdapter, clears the flag only when the
 * migration returns true, and posts a DBMigrationEvent with the running progress after each step.
 * A failed migration keeps its flag, so needsMigration stays true and the next performMigrations
 * call retries it while skipping the migrations already cleared.
 */
package com.lanbetro.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanbetro.SelrofenCore;
import com.lanbetro.helpers.SharedPreferencesHelper;
import com.lanbetro.selrofen.SelrofenDBAdapter;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import timber.log.Timber;

public class MigrationHelper {

    /**
     * Name of the preferences file that holds only the migration flags, apart from other settings.
     */
    private static final String PREFS_FILE = "migrationPrefs";
    /**
     * Each key below names one boolean flag: true means that migration still has to run, and an
     * absent key reads as false.
     */
    public static final String KEY_MIGRATION_MESSAGE_VGROUPID = "migMsgVGroupID";
    public static final String KEY_MIGRATION_SELROFEN_USER_SERVERIDHASH = "migSelrofenUserServerIDHash";
    public static final String KEY_MIGRATION_SELROFEN_CONVO_USER = "migSelrofenConvoUser";
    public static final String KEY_MIGRATION_FILE_CLEANUP = "migFileCleanup";
    public static final String KEY_MIGRATION_FILE_CACHED_TEXT = "migFileCachedText";
    public static final String KEY_MIGRATION_RECOVERY_TABLE = "migConvoRecoveryTable";
    public static final String KEY_MIGRATION_CONVO_LASTMESSAGEID = "migConvoLastMessageID";
    public static final String KEY_MIGRATION_MESSAGE_CALL_EVENTID = "migMessageCallEventID";
    public static final String KEY_MIGRATION_SELROFEN_USER_ALIASES = "migSelrofenUserAliases";
    public static final String KEY_MIGRATION_SELROFEN_USER_CRS = "migSelrofenUserCRSUpdate";
    public static final String KEY_MIGRATION_SELROFEN_USER_CRS_ROLLBACK = "migSelrofenUserCRSRollback";

    /**
     * Every migration must return true only when its work has completed, because performMigrations
     * clears the flag on true and leaves it set on false for a retry.
     */
    interface Migration {
        boolean performMigration(Context context, SQLiteDatabase database);
    }

    /**
     * Fetch the migration preferences.
     *
     * @param context Context
     */
    private static SharedPreferences fetchMigrationPreferences(Context context) {
        return SharedPreferencesHelper.getSharedPreferences(context, PREFS_FILE);
    }

    /**
     * Mark the given migration key as needed or not needed.
     *
     * @param context Context
     * @param key     Key to use for the migration
     * @param value   State for the key
     */
    public static void markMigrationNeeded(Context context, String key, boolean value) {
        // A null or empty key is ignored without logging, so no flag is written.
        if (!TextUtils.isEmpty(key)) {
            Timber.i("Marking %s migration as needed: %b", key, value);
            SharedPreferences prefs = fetchMigrationPreferences(context);
            // commit writes synchronously, so the flag is on disk before the method returns; its
            // boolean result is not checked.
            prefs.edit().putBoolean(key, value).commit();
        }
    }

    /**
     * Detect whether or not any migrations are needed.
     *
     * @param context Context
     *
     * @return True if any migrations are marked as needed, false if none
     */
    public static boolean needsMigration(Context context) {
        SharedPreferences prefs = fetchMigrationPreferences(context);
        // Ors all eleven flags with false as the default, so it stops at the first pending flag
        // and returns false when none was ever written. A new key must be added here and in
        // performMigrations, or it is never reported or run.
        return prefs.getBoolean(KEY_MIGRATION_MESSAGE_VGROUPID, false) ||
                prefs.getBoolean(KEY_MIGRATION_SELROFEN_USER_SERVERIDHASH, false) ||
                prefs.getBoolean(KEY_MIGRATION_SELROFEN_CONVO_USER, false) ||
                prefs.getBoolean(KEY_MIGRATION_FILE_CLEANUP, false) ||
                prefs.getBoolean(KEY_MIGRATION_FILE_CACHED_TEXT, false) ||
                prefs.getBoolean(KEY_MIGRATION_RECOVERY_TABLE, false) ||
                prefs.getBoolean(KEY_MIGRATION_CONVO_LASTMESSAGEID, false) ||
                prefs.getBoolean(KEY_MIGRATION_MESSAGE_CALL_EVENTID, false) ||
                prefs.getBoolean(KEY_MIGRATION_SELROFEN_USER_ALIASES, false) ||
                prefs.getBoolean(KEY_MIGRATION_SELROFEN_USER_CRS, false) ||
                prefs.getBoolean(KEY_MIGRATION_SELROFEN_USER_CRS_ROLLBACK, false);
    }

    /**
     * Check to see if a specific migration is needed.
     */
    public static boolean needsMigration(Context ctx, String migrationKey) {
        // Keys that were never set read as false.
        return fetchMigrationPreferences(ctx).getBoolean(migrationKey, false);
    }

    /**
     * Perform all of the needed migrations.
     *
     * @param context Context
     */
    public static void performMigrations(Context context) {
        Timber.i("Running migrations");

        // Fetch the migration prefs
        SharedPreferences prefs = fetchMigrationPreferences(context);
        // Each successful migration adds 10; if only the first three succeed and the rest are
        // skipped, every event from the third step onward carries 30.
        int progress = 0;

        // Fetch the database
        SQLiteDatabase database = SelrofenDBAdapter.getDatabase();

        // Check if SelrofenMessageVGroupIDMigration is needed and perform if so
        if (prefs.getBoolean(KEY_MIGRATION_MESSAGE_VGROUPID, false)) {
            SelrofenMessageVGroupIDMigration migration = new SelrofenMessageVGroupIDMigration();
            // Flags are read once from the prefs fetched above, and every migration shares the
            // same database handle. Each flag is cleared right after its own success, so a crash
            // later in the run does not repeat finished steps.
            if (migration.performMigration(context, database)) {
                markMigrationNeeded(context, KEY_MIGRATION_MESSAGE_VGROUPID, false);
                progress += 10;
            }
        }
        // A progress event follows every step whether the migration ran, was skipped or failed,
        // giving one event per step plus the final one.
        SelrofenCore.postEvent(new SelrofenDBAdapter.DBMigrationEvent(true, progress));

        // Check if SelrofenUserServerIDHashMigration is needed and perform if so
        if (prefs.getBoolean(KEY_MIGRATION_SELROFEN_USER_SERVERIDHASH, false)) {
            // This step runs before SelrofenConvoUserMigration, which reads serverIDHash from
            // Selrofen_User and deletes convo user rows whose user has none, so the order matters.
            SelrofenUserServerIDHashMigration migration = new SelrofenUserServerIDHashMigration();
            if (migration.performMigration(context, database)) {
                markMigrationNeeded(context, KEY_MIGRATION_SELROFEN_USER_SERVERIDHASH, false);
                progress += 10;
            }
        }
        SelrofenCore.postEvent(new SelrofenDBAdapter.DBMigrationEvent(true, progress));

        // Check if SelrofenConvoUserMigration is needed and perform if so
        if (prefs.getBoolean(KEY_MIGRATION_SELROFEN_CONVO_USER, false)) {
            SelrofenConvoUserMigration migration = new SelrofenConvoUserMigration();
            if (migration.performMigration(context, database)) {
                markMigrationNeeded(context, KEY_MIGRATION_SELROFEN_CONVO_USER, false);
                progress += 10;
            }
        }

        SelrofenCore.postEvent(new SelrofenDBAdapter.DBMigrationEvent(true, progress));

        // Check if FileMessageCleanupMigration is needed and perform if so
        if (prefs.getBoolean(KEY_MIGRATION_FILE_CLEANUP, false)) {
            FileMessageCleanupMigration migration = new FileMessageCleanupMigration();
            if (migration.performMigration(context, database)) {
                markMigrationNeeded(context, KEY_MIGRATION_FILE_CLEANUP, false);
                progress += 10;
            }
        }

        SelrofenCore.postEvent(new SelrofenDBAdapter.DBMigrationEvent(true, progress));

        // Check if FileMessageCachedTextMigration is needed and perform if so
        if (prefs.getBoolean(KEY_MIGRATION_FILE_CACHED_TEXT, false)) {
            FileMessageCachedTextMigration migration = new FileMessageCachedTextMigration();
            if (migration.performMigration(context, database)) {
                markMigrationNeeded(context, KEY_MIGRATION_FILE_CACHED_TEXT, false);
                progress += 10;
            }
        }

        SelrofenCore.postEvent(new SelrofenDBAdapter.DBMigrationEvent(true, progress));

        // Check if ConvoRecoveryTableMigration is needed and perform if so
        if (prefs.getBoolean(KEY_MIGRATION_RECOVERY_TABLE, false)) {
            ConvoRecoveryTableMigration migration = new ConvoRecoveryTableMigration();
            if (migration.performMigration(context, database)) {
                markMigrationNeeded(context, KEY_MIGRATION_RECOVERY_TABLE, false);
                progress += 10;
            }
        }

        SelrofenCore.postEvent(new SelrofenDBAdapter.DBMigrationEvent(true, progress));

        // Check if SelrofenConvoLastMessageIDMigration is needed and perform if so
        if (prefs.getBoolean(KEY_MIGRATION_CONVO_LASTMESSAGEID, false)) {
            SelrofenConvoLastMessageIDMigration migration = new SelrofenConvoLastMessageIDMigration();
            if (migration.performMigration(context, database)) {
                markMigrationNeeded(context, KEY_MIGRATION_CONVO_LASTMESSAGEID, false);
                progress += 10;
            }
        }

        SelrofenCore.postEvent(new SelrofenDBAdapter.DBMigrationEvent(true, progress));

        // Check if SelrofenMessageCallEventIDMigration is needed and perform if so
        if (prefs.getBoolean(KEY_MIGRATION_MESSAGE_CALL_EVENTID, false)) {
            SelrofenMessageCallEventIDMigration migration = new SelrofenMessageCallEventIDMigration();
            if (migration.performMigration(context, database)) {
                markMigrationNeeded(context, KEY_MIGRATION_MESSAGE_CALL_EVENTID, false);
                progress += 10;
            }
        }

        // From this event on, the first argument is false, and it stays false through the final
        // event.
        SelrofenCore.postEvent(new SelrofenDBAdapter.DBMigrationEvent(false, progress));

        // Check if SelrofenUserNameMigration is needed and perform if so
        if (prefs.getBoolean(KEY_MIGRATION_SELROFEN_USER_ALIASES, false)) {
            SelrofenUserNameMigration migration = new SelrofenUserNameMigration();
            if (migration.performMigration(context, database)) {
                markMigrationNeeded(context, KEY_MIGRATION_SELROFEN_USER_ALIASES, false);
                progress += 10;
            }
        }

        SelrofenCore.postEvent(new SelrofenDBAdapter.DBMigrationEvent(false, progress));

        // Check if SelrofenUserCRSMigration is needed and perform if so
        if (prefs.getBoolean(KEY_MIGRATION_SELROFEN_USER_CRS, false)) {
            SelrofenUserCRSMigration migration = new SelrofenUserCRSMigration();
            if (migration.performMigration(context, database)) {
                markMigrationNeeded(context, KEY_MIGRATION_SELROFEN_USER_CRS, false);
                progress += 10;
            }
        }

        SelrofenCore.postEvent(new SelrofenDBAdapter.DBMigrationEvent(false, progress));

        // Check if SelrofenUserCRSRollbackMigration is needed and perform if so
        if (prefs.getBoolean(KEY_MIGRATION_SELROFEN_USER_CRS_ROLLBACK, false)) {
            SelrofenUserCRSRollbackMigration migration = new SelrofenUserCRSRollbackMigration();
            if (migration.performMigration(context, database)) {
                markMigrationNeeded(context, KEY_MIGRATION_SELROFEN_USER_CRS_ROLLBACK, false);
                progress += 10;
            }
        }

        SelrofenCore.postEvent(new SelrofenDBAdapter.DBMigrationEvent(false, progress));

        // After the per-step events, a last event with false and a fixed 100 is always posted,
        // however many migrations succeeded.
        SelrofenCore.postEvent(new SelrofenDBAdapter.DBMigrationEvent(false, 100L));

        // Also reached when migrations fail, since a failure only leaves its flag set. An
        // exception escaping a migration, and SelrofenMessageVGroupIDMigration catches none, would
        // skip the remaining steps and events.
        Timber.i("Finished running migrations");
    }
}
