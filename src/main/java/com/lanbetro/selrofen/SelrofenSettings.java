/*
 * Keeps the app's settings as one SQLite row whose columns are mirrored by the fields, along with
 * a list of security levels held in memory. The constructor fills the fields from the row with the
 * given id, then loads every row of Selrofen_Security_Levels. Each setter changes fields and ends
 * in changeMade, which runs the parent's bookkeeping and then save. save writes every column
 * together, updating the row by id or, while id is -1, inserting a row and keeping its new id so
 * later saves update it. setSecurityLevels turns incoming SecurityLevel values into stored
 * SelrofenSecurityLevel objects, makes sure a level 0 entry exists, and deletes stored levels
 * whose ids are no longer present. Schema supplies the table creation and column migration SQL.
 */
package com.lanbetro.selrofen;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lanbetro.SelrofenCore;
import com.lanbetro.db.SelrofenSecurityLevel;
import com.selrofen.registration.SecurityLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings are kept in a single row of Selrofen_Settings, with the security levels held alongside in
 * memory. Every setter goes through changeMade, which saves right away, so each call costs one
 * database write.
 */
public class SelrofenSettings extends SelrofenDBObject implements SelrofenContactMan.SelrofenContactBackupStorage {
    /**
     * Immutable pair of flags; both values are fixed by the constructor and exposed as public
     * final fields.
     */
    public static class ComplianceBotEvent {
        public final boolean turnedComplianceOn;
        public final boolean usernameInvalid;

        public ComplianceBotEvent(boolean turnedComplianceOn, boolean usernameInvalid) {
            this.turnedComplianceOn = turnedComplianceOn;
            this.usernameInvalid = usernameInvalid;
        }
    }

    /**
     * Column names and SQL for the settings table. CREATE_TABLE builds a new table with every
     * column. Each ADD_ statement adds one of the later columns to an existing table with the same
     * type and default, and each UPDATE_ statement sets one column on every row, since none has a
     * WHERE clause.
     */
    protected static final class Schema implements BaseColumns {
        public static final String TABLE = "Selrofen_Settings";

        public static final String KEY_appConfiguration = "appConfiguration";
        public static final String KEY_networkName = "networkName";
        /**
         * The Java key name differs from the stored column name, so raw SQL must use networkCode
         * and not networkID.
         */
        public static final String KEY_networkID = "networkCode";
        public static final String KEY_securityGroupID = "securityGroupID";
        public static final String KEY_needsContactBackup = "needsContactBackup";
        public static final String KEY_contactBackupTimestamp = "contactBackupTimestamp";
        public static final String KEY_networkInfoTimestamp = "networkInfoTimestamp";
        public static final String KEY_networkConfigTimestamp = "networkConfigTimestamp";
        public static final String KEY_systemLocalDifference = "systemLocalDifference";
        public static final String KEY_localServerDifference = "localServerDifference";
        /**
         * These four keys and the FIPS key below use column names that differ from their constant
         * names. Code that reads or writes columns goes through the constants, so only
         * hand-written SQL needs the literal names.
         */
        public static final String KEY_enableAllNotifications = "allNotificationsEnabled";
        public static final String KEY_enableRoomNotifications = "roomNotificationsEnabled";
        public static final String KEY_enableNotificationContent = "notificationContentEnabled";
        public static final String KEY_enableAnonymousNotifications = "anonymousNotificationsEnabled";
        public static final String KEY_friendFinderEnabled = "friendFinderEnabled";
        public static final String KEY_friendFinderTimestamp = "friendFinderTimestamp";
        public static final String KEY_autoShredderEnabled = "autoShredderEnabled";
        public static final String KEY_autoShredderSpeed = "autoShredderSpeed";
        public static final String KEY_unlockMessagesEnabled = "unlockMessagesEnabled";
        public static final String KEY_quickResponsesTimestamp = "quickResponsesTimestamp";
        public static final String KEY_complianceBotEnabled = "complianceBotEnabled";
        public static final String KEY_complianceBotAlias = "complianceBotAlias";
        public static final String KEY_complianceBotServerIDHash = "complianceBotServerIDHash";
        public static final String KEY_complianceBotPublicKey = "complianceBotPublicKey";
        public static final String KEY_awsTranslationAccessKey = "awsTranslationAccessKey";
        public static final String KEY_awsTranslationSecretKey = "awsTranslationSecretKey";
        public static final String KEY_awsTranslationSessionToken = "awsTranslationSessionToken";
        public static final String KEY_awsTranslationExpiration = "awsTranslationExpiration";
        public static final String KEY_awsTranslationRegion = "awsTranslationRegion";
        public static final String KEY_awsTranslationIsFipsEnabled = "awsIsFipsEnabled";

        /**
         * Placeholders are filled by position: the table name, then 31 column names, for 32
         * arguments in all. A new column needs a placeholder and an argument at the same place in
         * both lists. Too few arguments makes String.format throw, and an extra argument is
         * ignored, which leaves the column out without any error. Column defaults only apply to
         * rows inserted without that column, and save always writes every column.
         */
        public static final String CREATE_TABLE = String.format("CREATE TABLE %s (" +
                        // ---------------- start of pre-existing columns
                        "%s INTEGER PRIMARY KEY, " + // _id INTEGER PRIMARY KEY
                        "%s TEXT, " + // appConfiguration TEXT
                        "%s TEXT, " + // networkName TEXT
                        "%s TEXT, " + // networkCode TEXT
                        "%s TEXT, " + // securityGroupID TEXT
                        "%s INTEGER DEFAULT 0, " + // needsContactBackup INTEGER DEFAULT 0
                        "%s INTEGER DEFAULT -1, " + // contactBackupTimestamp INTEGER DEFAULT -1
                        "%s INTEGER DEFAULT -1, " + // networkInfoTimestamp INTEGER DEFAULT -1
                        "%s INTEGER DEFAULT -1, " + // networkConfigTimestamp INTEGER DEFAULT -1
                        "%s INTEGER DEFAULT 0, " + // systemLocalDifference INTEGER DEFAULT 0
                        "%s INTEGER DEFAULT 0, " + // localServerDifference INTEGER DEFAULT 0
                        "%s INTEGER DEFAULT 1, " + // allNotificationsEnabled INTEGER DEFAULT 1
                        "%s INTEGER DEFAULT 1, " + // roomNotificationsEnabled INTEGER DEFAULT 1
                        "%s INTEGER DEFAULT 0, " + // notificationContentEnabled INTEGER DEFAULT 0
                        "%s INTEGER DEFAULT 0, " + // anonymousNotificationsEnabled INTEGER DEFAULT 0
                        "%s INTEGER DEFAULT 0, " + // friendFinderEnabled INTEGER DEFAULT 0
                        "%s INTEGER DEFAULT 0, " + // friendFinderTimestamp INTEGER DEFAULT 0
                        "%s INTEGER DEFAULT 0, " + // autoShredderEnabled INTEGER DEFAULT 0
                        "%s INTEGER DEFAULT 3, " + // autoShredderSpeed INTEGER DEFAULT 3
                        "%s INTEGER DEFAULT 0, " + // unlockMessagesEnabled INTEGER DEFAULT 0
                        "%s INTEGER DEFAULT -1, " + // quickResponsesTimestamp INTEGER DEFAULT -1
                        // ---------------- start of new columns
                        "%s INTEGER DEFAULT 0, " + // complianceBotEnabled INTEGER DEFAULT 0
                        "%s TEXT, " +              // complianceBotAlias TEXT
                        "%s TEXT, " +              // complianceBotServerIDHash TEXT
                        "%s TEXT, " +              // complianceBotPublicKey TEXT,
                        "%s TEXT, " +              // awsTranslationAccessKey TEXT,
                        "%s TEXT, " +              // awsTranslationSecretKey TEXT,
                        "%s TEXT, " +              // awsTranslationSessionToken TEXT,
                        "%s INTEGER DEFAULT 0, " + // awsTranslationExpiration INTEGER DEFAULT 0
                        "%s TEXT, " +              // awsTranslationRegion TEXT,
                        "%s INTEGER DEFAULT 0" +   // awsIsFipsEnabled INTEGER DEFAULT 0
                        ")",
                TABLE,
                _ID,
                KEY_appConfiguration,
                KEY_networkName,
                KEY_networkID,
                KEY_securityGroupID,
                KEY_needsContactBackup,
                KEY_contactBackupTimestamp,
                KEY_networkInfoTimestamp,
                KEY_networkConfigTimestamp,
                KEY_systemLocalDifference,
                KEY_localServerDifference,
                KEY_enableAllNotifications,
                KEY_enableRoomNotifications,
                KEY_enableNotificationContent,
                KEY_enableAnonymousNotifications,
                KEY_friendFinderEnabled,
                KEY_friendFinderTimestamp,
                KEY_autoShredderEnabled,
                KEY_autoShredderSpeed,
                KEY_unlockMessagesEnabled,
                KEY_quickResponsesTimestamp,
                // --------- new columns
                KEY_complianceBotEnabled,
                KEY_complianceBotAlias,
                KEY_complianceBotServerIDHash,
                KEY_complianceBotPublicKey,
                KEY_awsTranslationAccessKey,
                KEY_awsTranslationSecretKey,
                KEY_awsTranslationSessionToken,
                KEY_awsTranslationExpiration,
                KEY_awsTranslationRegion,
                KEY_awsTranslationIsFipsEnabled
        );

        /**
         * Adds the compliance flag to a table created before it, defaulting to 0 so existing rows
         * read back as disabled (false).
         */
        public static final String ADD_COMPLIANCE_BOT_ENABLED = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE,
                KEY_complianceBotEnabled);

        public static final String ADD_COMPLIANCE_BOT_ALIAS = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", TABLE,
                KEY_complianceBotAlias);

        public static final String ADD_COMPLIANCE_BOT_SERVER_ID_HASH = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", TABLE,
                KEY_complianceBotServerIDHash);

        public static final String ADD_COMPLIANCE_BOT_PUBLIC_KEY = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", TABLE,
                KEY_complianceBotPublicKey);

        public static final String ADD_AWS_TRANSLATION_ACCESS_KEY_COLUMN = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", TABLE,
                KEY_awsTranslationAccessKey);

        /**
         * Clears this column on every row of the table; pairing it with the ADD statement above
         * sets a known NULL on rows that already existed.
         */
        public static final String UPDATE_AWS_TRANSLATION_ACCESS_KEY_COLUMN = String.format("UPDATE %s SET %s = NULL", TABLE, KEY_awsTranslationAccessKey);

        public static final String ADD_AWS_TRANSLATION_SECRET_KEY_COLUMN = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", TABLE,
                KEY_awsTranslationSecretKey);

        public static final String UPDATE_AWS_TRANSLATION_SECRET_KEY_COLUMN = String.format("UPDATE %s SET %s = NULL", TABLE, KEY_awsTranslationSecretKey);

        public static final String ADD_AWS_TRANSLATION_SESSION_TOKEN_COLUMN = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", TABLE,
                KEY_awsTranslationSessionToken);

        public static final String UPDATE_AWS_TRANSLATION_SESSION_TOKEN_COLUMN = String.format("UPDATE %s SET %s = NULL", TABLE,
                KEY_awsTranslationSessionToken);

        public static final String ADD_AWS_TRANSLATION_EXPIRATION_COLUMN = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE,
                KEY_awsTranslationExpiration);

        /**
         * Sets the expiration to 0 on every row, matching the column default in CREATE_TABLE,
         * rather than the -1 a fresh in-memory object starts with.
         */
        public static final String UPDATE_AWS_TRANSLATION_EXPIRATION_COLUMN = String.format("UPDATE %s SET %s = 0", TABLE, KEY_awsTranslationExpiration);

        public static final String ADD_AWS_TRANSLATION_REGION_COLUMN = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", TABLE,
                KEY_awsTranslationRegion);

        public static final String UPDATE_AWS_TRANSLATION_REGION_COLUMN = String.format("UPDATE %s SET %s = NULL", TABLE, KEY_awsTranslationRegion);

        public static final String ADD_AWS_IS_FIPS_ENABLED_COLUMN = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE,
                KEY_awsTranslationIsFipsEnabled);

        public static final String UPDATE_AWS_IS_FIPS_ENABLED_COLUMN = String.format("UPDATE %s SET %s = 0", TABLE, KEY_awsTranslationIsFipsEnabled);

        /**
         * Resets this timestamp to 0 on every row. 0 is not the -1 a fresh object uses, so code
         * comparing against -1 will not treat such rows as never fetched.
         */
        public static final String UPDATE_NETWORK_CONFIG_TIMESTAMP_COLUMN = String.format("UPDATE %s SET %s = 0", TABLE,
                KEY_networkConfigTimestamp);
    }

    /**
     * Values for the level 0 entry that setSecurityLevels appends when the incoming list has no
     * level 0. Its security id is also 0.
     */
    private static final int DEFAULT_ZERO_LEVEL = 0;
    private static final String DEFAULT_ZERO_LEVEL_LABEL = "No priority tag set";
    private static final String DEFAULT_ZERO_LEVEL_TEXT_COLOR = "#FFFFFF";
    private static final String DEFAULT_ZERO_LEVEL_BG_COLOR = "#000000";
    private static final int DEFAULT_ZERO_LEVEL_SECURITY_ID = 0;

    /**
     * When no row is loaded, the initial values of these fields are the effective defaults. save
     * writes them all, so they take precedence over the column defaults in CREATE_TABLE, for
     * example autoShredderEnabled is true here but 0 in the table.
     */
    private String appConfiguration;
    private String networkName;
    private String networkID;
    private String securityGroupID;
    private boolean needsContactBackup = false;
    private long contactBackupTimestamp = -1;
    private long networkInfoTimestamp = -1;
    private long networkConfigTimestamp = -1;
    private long systemLocalDifference = 0;
    private long localServerDifference = 0;
    private boolean allNotificationsEnabled = true;
    private boolean roomNotificationsEnabled = true;
    private boolean notificationContentEnabled = false;
    /**
     * Computed once when each object is built; a loaded row overwrites it, so this only matters
     * for a new or missing row.
     */
    private boolean anonymousNotificationsEnabled = SelrofenCore.isMessenger(); // default ON for Messenger
    private boolean friendFinderEnabled = false;
    private long friendFinderTimestamp = -1;
    private boolean autoShredderEnabled = true;
    private int autoShredderSpeed = 3;
    /**
     * The inverse of the line above, so a new object starts with exactly one of these two flags
     * true.
     */
    private boolean unlockMessagesEnabled = !SelrofenCore.isMessenger(); // default ON unless Messenger
    private long quickResponsesTimestamp = -1;
    // compliance bot
    private boolean complianceBotEnabled = false;
    /**
     * May be null: it is never set by the id -1 path, and SQLite returns null for NULL TEXT
     * columns.
     */
    private String complianceBotAlias;
    private String complianceBotServerIDHash;
    private String complianceBotPublicKey;
    // translation settings for AWS
    private String awsTranslationAccessKey;
    private String awsTranslationSecretKey;
    private String awsTranslationSessionToken;
    /**
     * Starts at -1 here, but a stored row that never set it reads 0 from the column default.
     * Callers may see either value for "no credentials".
     */
    private long awsTranslationExpiration = -1;
    private String awsTranslationRegion;
    private boolean isFipsEnabled = false;

    /**
     * Empty when the object is built with id -1, since that path returns before the levels are
     * read.
     */
    private ArrayList<SelrofenSecurityLevel> selrofenSecurityLevels = new ArrayList<SelrofenSecurityLevel>();

    /**
     * With id -1 nothing is read, so the fields keep their initial values and the security level
     * list stays empty. The next save then inserts a row if the inherited id is still -1. Any
     * other id reads that settings row and then all security levels.
     */
    public SelrofenSettings(int id) {
        // Returning here also skips the security level query, so an object built this way never
        // holds existing level rows. A later setSecurityLevels call on it has nothing to delete.
        if (id == -1) {
            return;
        }

        // Retrieve basic info
        Cursor cur = SelrofenDBAdapter.getDatabase().query(Schema.TABLE, null,
                String.format("%s = ?", Schema._ID),
                new String[]{ String.valueOf(id) }, null, null, null);
        // If no row has this id, this.id is not assigned and every field keeps its default. The
        // security levels are still loaded below.
        if (cur.moveToFirst()) {
            this.id = id;
            // getColumnIndex gives -1 for a column the table lacks. So every column in Schema must
            // exist in the stored table, for example after the ADD_ migrations, before this
            // constructor runs.
            appConfiguration = cur.getString(cur.getColumnIndex(Schema.KEY_appConfiguration));
            networkName = cur.getString(cur.getColumnIndex(Schema.KEY_networkName));
            networkID = cur.getString(cur.getColumnIndex(Schema.KEY_networkID));
            securityGroupID = cur.getString(cur.getColumnIndex(Schema.KEY_securityGroupID));
            // Booleans are stored as INTEGER, and only the exact value 1 reads as true; 0, 2 or
            // NULL all read as false.
            needsContactBackup = cur.getInt(cur.getColumnIndex(Schema.KEY_needsContactBackup)) == 1;
            contactBackupTimestamp = cur.getLong(cur.getColumnIndex(Schema.KEY_contactBackupTimestamp));
            networkInfoTimestamp = cur.getLong(cur.getColumnIndex(Schema.KEY_networkInfoTimestamp));
            networkConfigTimestamp = cur.getLong(cur.getColumnIndex(Schema.KEY_networkConfigTimestamp));
            systemLocalDifference = cur.getLong(cur.getColumnIndex(Schema.KEY_systemLocalDifference));
            localServerDifference = cur.getLong(cur.getColumnIndex(Schema.KEY_localServerDifference));
            allNotificationsEnabled = cur.getInt(cur.getColumnIndex(Schema.KEY_enableAllNotifications)) == 1;
            roomNotificationsEnabled = cur.getInt(cur.getColumnIndex(Schema.KEY_enableRoomNotifications)) == 1;
            notificationContentEnabled = cur.getInt(cur.getColumnIndex(Schema.KEY_enableNotificationContent)) == 1;
            anonymousNotificationsEnabled = cur.getInt(cur.getColumnIndex(Schema.KEY_enableAnonymousNotifications)) == 1;
            friendFinderEnabled = (cur.getInt(cur.getColumnIndex(Schema.KEY_friendFinderEnabled)) == 1);
            friendFinderTimestamp = cur.getLong(cur.getColumnIndex(Schema.KEY_friendFinderTimestamp));
            autoShredderEnabled = cur.getInt(cur.getColumnIndex(Schema.KEY_autoShredderEnabled)) == 1;
            // Read as stored, with no range check; a fresh object uses 3, the same as the column
            // default.
            autoShredderSpeed = cur.getInt(cur.getColumnIndex(Schema.KEY_autoShredderSpeed));
            unlockMessagesEnabled = cur.getInt(cur.getColumnIndex(Schema.KEY_unlockMessagesEnabled)) == 1;
            quickResponsesTimestamp = cur.getLong(cur.getColumnIndex(Schema.KEY_quickResponsesTimestamp));
            // compliance bot
            complianceBotEnabled = cur.getInt(cur.getColumnIndex(Schema.KEY_complianceBotEnabled)) == 1;
            complianceBotAlias = cur.getString(cur.getColumnIndex(Schema.KEY_complianceBotAlias));
            complianceBotServerIDHash = cur.getString(cur.getColumnIndex(Schema.KEY_complianceBotServerIDHash));
            complianceBotPublicKey = cur.getString(cur.getColumnIndex(Schema.KEY_complianceBotPublicKey));
            // translation settings for AWS
            awsTranslationAccessKey = cur.getString(cur.getColumnIndex(Schema.KEY_awsTranslationAccessKey));
            awsTranslationSecretKey = cur.getString(cur.getColumnIndex(Schema.KEY_awsTranslationSecretKey));
            awsTranslationSessionToken = cur.getString(cur.getColumnIndex(Schema.KEY_awsTranslationSessionToken));
            awsTranslationExpiration = cur.getLong(cur.getColumnIndex(Schema.KEY_awsTranslationExpiration));
            awsTranslationRegion = cur.getString(cur.getColumnIndex(Schema.KEY_awsTranslationRegion));
            isFipsEnabled = cur.getInt(cur.getColumnIndex(Schema.KEY_awsTranslationIsFipsEnabled)) == 1;
        }
        // The settings cursor is closed before the same variable is reused for the level query.
        cur.close();

        // Retrieve security levels
        cur = SelrofenDBAdapter.getDatabase().query(
                "Selrofen_Security_Levels",
                null, null, null, null, null, null
        );
        // The rows are built into a local list and assigned only after the loop. The field is
        // replaced in one step rather than added to, so rows already in it are never doubled.
        ArrayList<SelrofenSecurityLevel> secLevels = new ArrayList<SelrofenSecurityLevel>();
        // moveToFirst is false for an empty table, which leaves the list empty. No order is
        // requested in the query, so the list order is whatever SQLite returns.
        if (cur.moveToFirst()) {
            do {
                SelrofenSecurityLevel newLevel = new SelrofenSecurityLevel();
                newLevel.setLabel(cur.getString(cur.getColumnIndex("label")));
                newLevel.setTextColor(cur.getString(cur.getColumnIndex("textColor")));
                newLevel.setBgColor(cur.getString(cur.getColumnIndex("bgColor")));
                newLevel.setLevel(cur.getInt(cur.getColumnIndex("level")));
                newLevel.setSecurityId(cur.getInt(cur.getColumnIndex("securityId")));
                secLevels.add(newLevel);
            } while (cur.moveToNext());
        }
        cur.close();
        // Replaces the list from field initialization; no levels held before this point remain.
        selrofenSecurityLevels = secLevels;
    }

    /**
     * Returns the stored app configuration.
     */
    public String getAppConfiguration() {
        return appConfiguration;
    }

    /**
     * Updates the stored app configuration.
     */
    public void setAppConfiguration(String appConfiguration) {
        this.appConfiguration = appConfiguration;
        // Setters store the value and save even if it equals the current one, and the field keeps
        // the new value whatever save returns.
        changeMade();
    }

    /**
     * Gets the name of the network.
     */
    public String getNetworkName() {
        return networkName;
    }

    /**
     * Updates the name of the network.
     */
    public void setNetworkName(String networkName) {
        this.networkName = networkName;
        changeMade();
    }

    /**
     * Gets the network code.
     */
    public String getNetworkID() {
        return networkID;
    }

    /**
     * Updates the network code.
     */
    public void setNetworkID(String networkID) {
        this.networkID = networkID;
        changeMade();
    }

    /**
     * Gets the ID of the security group.
     */
    public String getSecurityGroupID() {
        return securityGroupID;
    }

    /**
     * Updates the ID of the security group.
     */
    public void setSecurityGroupID(String securityGroupID) {
        this.securityGroupID = securityGroupID;
        changeMade();
    }

    /**
     * Returns whether a backup of the user's contact list needs to be done.
     */
    @Override
    public boolean needsContactBackup() {
        return needsContactBackup;
    }

    /**
     * Updates whether a backup of the user's contact list needs to be done.
     */
    @Override
    public void setNeedsContactBackup(boolean needsBackup) {
        needsContactBackup = needsBackup;
        changeMade();
    }

    /**
     * Returns the timestamp for the last contact backup done by the user.
     */
    @Override
    public long getLastContactBackupTimestamp() {
        return contactBackupTimestamp;
    }

    /**
     * Updates when the user's contact list was backed up.
     */
    @Override
    public void setLastContactBackupTimestamp(long timestamp) {
        contactBackupTimestamp = timestamp;
        changeMade();
    }

    /**
     * Returns the timestamp for the last time network info was retrieved.
     */
    public long getNetworkInfoTimestamp() {
        return networkInfoTimestamp;
    }

    /**
     * Updates when network info was last retrieved.
     */
    public void setNetworkInfoTimestamp(long timestamp) {
        networkInfoTimestamp = timestamp;
        changeMade();
    }

    /**
     * Returns the timestamp for the last time network configurations were retrieved.
     */
    public long getNetworkConfigTimestamp() {
        return networkConfigTimestamp;
    }

    /**
     * Updates when the network config was last retrieved.
     */
    public void setNetworkConfigTimestamp(long timestamp) {
        networkConfigTimestamp = timestamp;
        changeMade();
    }

    /**
     * Returns the difference between system time and local time.
     */
    public long getSystemLocalDifference() {
        return systemLocalDifference;
    }

    /**
     * Updates the difference between system time and local time.
     */
    public void setSystemLocalDifference(long timestamp) {
        // The value is stored as given, whatever its sign; nothing here converts between the time
        // bases.
        systemLocalDifference = timestamp;
        changeMade();
    }

    /**
     * Returns the difference between local time and server time.
     */
    public long getLocalServerDifference() {
        return localServerDifference;
    }

    /**
     * Updates the difference between local and server time.
     */
    public void setLocalServerDifference(long timestamp) {
        localServerDifference = timestamp;
        changeMade();
    }

    /**
     * Returns whether all notifications are enabled.
     */
    public boolean areAllNotificationsEnabled() {
        return allNotificationsEnabled;
    }

    /**
     * Updates whether all notifications are enabled.
     */
    public void setAllNotificationsEnabled(boolean enabled) {
        allNotificationsEnabled = enabled;
        changeMade();
    }

    /**
     * Returns whether room notifications are enabled.
     */
    public boolean areRoomNotificationsEnabled() {
        return roomNotificationsEnabled;
    }

    /**
     * Updates whether room notifications are enabled.
     */
    public void setRoomNotificationsEnabled(boolean enabled) {
        roomNotificationsEnabled = enabled;
        changeMade();
    }

    /**
     * Returns whether message content in notifications is enabled.
     */
    public boolean isNotificationContentEnabled() {
        return notificationContentEnabled;
    }

    /**
     * Updates whether message content in notifications is enabled.
     */
    public void setNotificationContentEnabled(boolean enabled) {
        notificationContentEnabled = enabled;
        changeMade();
    }

    /**
     * Returns whether anonymous mode in notifications is enabled.
     */
    public boolean isAnonymousNotificationsEnabled() {
        return anonymousNotificationsEnabled;
    }

    /**
     * Updates whether anonymous mode in notifications is enabled.
     */
    public void setAnonymousNotificationsEnabled(boolean enabled) {
        anonymousNotificationsEnabled = enabled;
        changeMade();
    }

    /**
     * Returns whether friend finder is enabled.
     */
    public boolean isFriendFinderEnabled() {
        return friendFinderEnabled;
    }

    /**
     * Updates the friend finder setting.
     */
    public void setFriendFinderEnabled(boolean enabled) {
        friendFinderEnabled = enabled;
        changeMade();
    }

    /**
     * Returns the friend finder timestamp.
     */
    public long getFriendFinderTimestamp() {
        return friendFinderTimestamp;
    }

    /**
     * Updates the friend finder timestamp.
     */
    public void setFriendFinderTimestamp(long timestamp) {
        friendFinderTimestamp = timestamp;
        changeMade();
    }

    /**
     * Returns whether auto-shredder is enabled.
     */
    public boolean isAutoShredderEnabled() {
        return autoShredderEnabled;
    }

    /**
     * Updates whether auto-shredder is enabled.
     */
    public void setAutoShredderEnabled(boolean enabled) {
        autoShredderEnabled = enabled;
        changeMade();
    }

    /**
     * Returns the auto-shredder speed.
     */
    public int getAutoShredderSpeed() {
        return autoShredderSpeed;
    }

    /**
     * Updates the auto-shredder speed.
     */
    public void setAutoShredderSpeed(int speed) {
        // No range check is made, so any int, including 0 or negative values, is stored and
        // returned unchanged.
        autoShredderSpeed = speed;
        changeMade();
    }

    /**
     * Returns whether the unlock messages setting is enabled.
     */
    public boolean isUnlockMessagesEnabled() {
        return unlockMessagesEnabled;
    }

    /**
     * Updates whether the unlock messages setting is enabled.
     */
    public void setUnlockMessagesEnabled(boolean enabled) {
        unlockMessagesEnabled = enabled;
        changeMade();
    }

    /**
     * Returns the timestamp for the last time quick responses were retrieved.
     */
    public long getQuickResponsesTimestamp() {
        return quickResponsesTimestamp;
    }

    /**
     * Updates when quick responses were last retrieved.
     */
    public void setQuickResponsesTimestamp(long timestamp) {
        quickResponsesTimestamp = timestamp;
        changeMade();
    }

    /**
     * Stores information about the compliance bot.
     * @param enabled whether the bot is enabled for compliance
     * @param alias the bot's username
     * @param serverIDHash the bot's userID hash
     * @param publicKey the bot's public key
     */
    public void setComplianceBotInfo(boolean enabled, String alias, String serverIDHash, String publicKey) {
        // All four values change together and are saved with one write. Passing nulls clears the
        // stored alias, hash and key while setting the flag.
        complianceBotEnabled = enabled;
        complianceBotAlias = alias;
        complianceBotServerIDHash = serverIDHash;
        complianceBotPublicKey = publicKey;
        changeMade();
    }

    /**
     * Returns whether the compliance bot is enabled.
     */
    public boolean isComplianceBotEnabled() {
        return complianceBotEnabled;
    }

    /**
     * Returns the compliance bot's username.
     */
    public String getComplianceBotAlias() {
        return complianceBotAlias;
    }

    /**
     * Returns the compliance bot's user ID hash.
     */
    public String getComplianceBotServerIDHash() {
        return complianceBotServerIDHash;
    }

    /**
     * Returns the compliance bot's public key.
     */
    public String getComplianceBotPublicKey() {
        return complianceBotPublicKey;
    }

    /**
     * Returns the value from the last load or setAwsTranslationCredentials, which may be null if
     * neither set it.
     */
    public String getAwsTranslationAccessKey() {
        return awsTranslationAccessKey;
    }

    public String getAwsTranslationSecretKey() {
        return awsTranslationSecretKey;
    }

    public String getAwsTranslationSessionToken() {
        return awsTranslationSessionToken;
    }

    /**
     * -1 when no row was loaded and the credentials were never set, or 0 when read from a row
     * where it was never set.
     */
    public long getAwsTranslationExpiration() {
        return awsTranslationExpiration;
    }

    public String getAwsTranslationRegion() {
        return awsTranslationRegion;
    }

    /**
     * Reads the isFipsEnabled field, which save stores under the awsIsFipsEnabled column.
     */
    public boolean getAwsTranslationIsFipsEnabled() {
        return isFipsEnabled;
    }

    /**
     * Replaces all six values at once and saves them with one write, so a row never holds keys
     * from one call with an expiration from another.
     */
    public void setAwsTranslationCredentials(String awsTranslationAccessKey, String awsTranslationSecretKey,
            String awsTranslationSessionToken, long awsTranslationExpiration, String awsTranslationRegion, boolean isFipsEnabled) {
        this.awsTranslationAccessKey = awsTranslationAccessKey;
        this.awsTranslationSecretKey = awsTranslationSecretKey;
        this.awsTranslationSessionToken = awsTranslationSessionToken;
        this.awsTranslationExpiration = awsTranslationExpiration;
        this.awsTranslationRegion = awsTranslationRegion;
        this.isFipsEnabled = isFipsEnabled;
        changeMade();
    }

    /**
     * Retrieves the list of current security levels.
     * @return list of security levels
     */
    public List<SelrofenSecurityLevel> getSecurityLevels() {
        // Returns the field itself, not a copy. setSecurityLevels and clearSecurityLevels replace
        // the field with a new list, so a list fetched earlier keeps showing the old entries.
        return selrofenSecurityLevels;
    }

    /**
     * Sets the list of security levels for the user.
     * @param levels list of security levels
     */
    public void setSecurityLevels(List<SecurityLevel> levels) {
        // Builds the new list from the incoming levels in their given order, and appends the
        // default level 0 entry if none of them has level 0. Stored levels whose security id is
        // not among the incoming ids are deleted, then every entry in the new list is saved and
        // the list replaces the field. Example: stored ids 5, 7 and 0 with incoming ids 5 (level
        // 1) and 9 (level 2) gives [5, 9, default 0]. Ids 7 and 0 are deleted because currentIDs
        // is [5, 9], and the new default is saved again.
        ArrayList<Integer> currentIDs = new ArrayList<Integer>();
        ArrayList<SelrofenSecurityLevel> newLevelList = new ArrayList<SelrofenSecurityLevel>();
        boolean noneTagExists = false;

        for (SecurityLevel lev : levels) {
            // This test looks at the level number, while the deletion step below matches on
            // security id, so the two checks use different fields.
            if (lev.getLevel() == DEFAULT_ZERO_LEVEL) {
                noneTagExists = true;
            }
            // convert to a local security level
            SelrofenSecurityLevel newLevel = new SelrofenSecurityLevel();
            newLevel.setLabel(lev.getLabel());
            newLevel.setTextColor(lev.getTextColor());
            newLevel.setBgColor(lev.getBgColor());
            newLevel.setLevel(lev.getLevel());
            newLevel.setSecurityId(lev.getId());
            newLevelList.add(newLevel);
            // Only incoming ids are recorded. The default entry's id 0 is left out, so a stored id
            // 0 entry is deleted whenever the default is appended, and then saved again through
            // the new object.
            currentIDs.add(lev.getId());
        }

        // An empty incoming list also lands here, which leaves only the default entry and causes
        // every stored level to be deleted.
        if (!noneTagExists) {
            // if the given levels don't include level 0, add a default one
            SelrofenSecurityLevel newLevel = new SelrofenSecurityLevel();
            newLevel.setLevel(DEFAULT_ZERO_LEVEL);
            newLevel.setSecurityId(DEFAULT_ZERO_LEVEL_SECURITY_ID);
            newLevel.setLabel(DEFAULT_ZERO_LEVEL_LABEL);
            newLevel.setTextColor(DEFAULT_ZERO_LEVEL_TEXT_COLOR);
            newLevel.setBgColor(DEFAULT_ZERO_LEVEL_BG_COLOR);
            newLevelList.add(newLevel);
        }

        // remove deleted levels
        for (SelrofenSecurityLevel curLevel : selrofenSecurityLevels) {
            // currentIDs holds boxed Integers and contains compares them by value, so matching ids
            // are kept even though the objects differ.
            if (!currentIDs.contains(curLevel.getSecurityId())) {
                curLevel.delete();
            }
        }

        // Each new object is asked to persist itself, including ones whose id matched a stored
        // level, so matching entries are written again.
        for (SelrofenSecurityLevel newLevel : newLevelList) {
            newLevel.changeMade();
        }
        selrofenSecurityLevels = newLevelList;
    }

    /**
     * Clears all security levels.
     */
    public void clearSecurityLevels() {
        // Deletes every stored level and leaves the list empty. Unlike setSecurityLevels, no
        // default level 0 entry is added.
        for (SelrofenSecurityLevel level : selrofenSecurityLevels) {
            level.delete();
        }
        selrofenSecurityLevels = new ArrayList<SelrofenSecurityLevel>();
    }

    /**
     * Runs the parent's changeMade, then saves. The result of save is ignored, so a failed write
     * leaves memory and the database out of step until the next successful save.
     */
    @Override
    public void changeMade() {
        super.changeMade();
        save();
    }

    /**
     * Removes only the settings row with this id and returns true if at least one row was deleted.
     * The fields, the security levels and id stay as they are, so a later save takes the update
     * branch, matches no row and returns false.
     */
    @Override
    public boolean delete() {
        return (SelrofenDBAdapter.getDatabase().delete(Schema.TABLE,
                String.format("%s = ?", Schema._ID),
                new String[]{Integer.toString(id)}) > 0);
    }

    /**
     * Writes every column from the current fields. Updates the row with this id, or inserts a new
     * row while id is -1, and reports whether a row was written.
     */
    @Override
    public boolean save() {
        // If the parent refuses the save, nothing is written here and false is returned.
        if (!super.save()) {
            return false;
        }

        // Booleans go in as Boolean values, which Android stores in SQLite as 1 or 0, so they
        // match the == 1 test used when reading them back.
        ContentValues values = new ContentValues();
        values.put(Schema.KEY_appConfiguration, appConfiguration);
        values.put(Schema.KEY_networkName, networkName);
        values.put(Schema.KEY_networkID, networkID);
        values.put(Schema.KEY_securityGroupID, securityGroupID);
        values.put(Schema.KEY_needsContactBackup, needsContactBackup);
        values.put(Schema.KEY_contactBackupTimestamp, contactBackupTimestamp);
        values.put(Schema.KEY_networkInfoTimestamp, networkInfoTimestamp);
        values.put(Schema.KEY_networkConfigTimestamp, networkConfigTimestamp);
        values.put(Schema.KEY_systemLocalDifference, systemLocalDifference);
        values.put(Schema.KEY_localServerDifference, localServerDifference);
        values.put(Schema.KEY_enableAllNotifications, allNotificationsEnabled);
        values.put(Schema.KEY_enableRoomNotifications, roomNotificationsEnabled);
        values.put(Schema.KEY_enableNotificationContent, notificationContentEnabled);
        values.put(Schema.KEY_enableAnonymousNotifications, anonymousNotificationsEnabled);
        values.put(Schema.KEY_friendFinderEnabled, friendFinderEnabled);
        values.put(Schema.KEY_friendFinderTimestamp, friendFinderTimestamp);
        values.put(Schema.KEY_autoShredderEnabled, autoShredderEnabled);
        values.put(Schema.KEY_autoShredderSpeed, autoShredderSpeed);
        values.put(Schema.KEY_unlockMessagesEnabled, unlockMessagesEnabled);
        values.put(Schema.KEY_quickResponsesTimestamp, quickResponsesTimestamp);
        values.put(Schema.KEY_complianceBotEnabled, complianceBotEnabled);
        values.put(Schema.KEY_complianceBotAlias, complianceBotAlias);
        values.put(Schema.KEY_complianceBotServerIDHash, complianceBotServerIDHash);
        values.put(Schema.KEY_complianceBotPublicKey, complianceBotPublicKey);
        values.put(Schema.KEY_awsTranslationAccessKey, awsTranslationAccessKey);
        values.put(Schema.KEY_awsTranslationSecretKey, awsTranslationSecretKey);
        values.put(Schema.KEY_awsTranslationSessionToken, awsTranslationSessionToken);
        values.put(Schema.KEY_awsTranslationExpiration, awsTranslationExpiration);
        values.put(Schema.KEY_awsTranslationRegion, awsTranslationRegion);
        values.put(Schema.KEY_awsTranslationIsFipsEnabled, isFipsEnabled);

        // Returns true only if a row with this id was updated. If that row is gone, this returns
        // false and no new row is inserted.
        if (id != -1) {
            return SelrofenDBAdapter.getDatabase().update(Schema.TABLE, values,
                    String.format("%s = ?", Schema._ID),
                    new String[]{ String.valueOf(id) }) > 0;
        } else {
            // _ID is not in the values, so SQLite gives the row a new id. The returned long row id
            // is narrowed to int and kept, so later saves update this row. An insert failure
            // returns -1, which makes the check below false and leaves id at -1, so the next save
            // tries to insert again.
            id = (int) SelrofenDBAdapter.getDatabase().insertWithOnConflict(Schema.TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            return id > 0;
        }
    }
}
