/*
 * Models one conversation (1:1 chat, group or secure room) backed by a row in a local SQLite
 * table, together with its member map, unread and retry counters, last visible message and
 * room-state values. Instances come from four constructors: a database lookup by vGroupID, an
 * incoming inbox message, a Builder, or a bare instance that getAllConvos fills field by field
 * from each cursor row. Setters change fields and call changeMade, and save writes the convo row
 * and then each member. Control-message state is applied through syncConvoState, and a second
 * table keeps per-group control message records for recovery. Static helpers derive vGroupIDs
 * through a native call, serialize convos into a protobuf backup, and turn a decrypted downloaded
 * backup back into SelrofenConvoBackup objects that restoreFromBackup applies.
 */
package com.lanbetro.selrofen;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lanbetro.R;
import com.lanbetro.SelrofenCore;
import com.lanbetro.config.SelrofenConfig;
import com.lanbetro.config.SelrofenServerConfiguration;
import com.lanbetro.db.SelrofenSecurityLevel;
import com.lanbetro.interfaces.SelrofenConvoInterface;
import com.lanbetro.interfaces.SelrofenMessageInterface;
import com.lanbetro.interfaces.SelrofenUserInterface;
import com.lanbetro.util.CoreUtils;
import com.lanbetro.selrofen.enterprise.control.ControlMessageUtil;
import com.selrofen.bugreporter.Severity;
import com.selrofen.bugreporter.SelrofenBugReporter;
import com.selrofen.crypto.CipherResult;
import com.selrofen.networking.model.RoomState;
import com.selrofen.proto.ConvoBackupProto;
import com.selrofen.proto.ConvoPrivatePropertiesProto;
import com.selrofen.proto.MessageProto;
import com.selrofen.proto.SwitchboardProto;
import com.selrofen.session.Session;
import com.selrofen.util.ExcludeFromJacocoGeneratedReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.text.StringsKt;

import timber.log.Timber;

/**
 * Each instance mirrors one row of Schema.TABLE, keyed by the UNIQUE vGroupID, plus an in-memory
 * map of members. Field changes reach the database only when save is called, and member additions
 * are written by that same save, while removeUser deletes a member's stored record at once.
 */
public class SelrofenConvo extends SelrofenDBObject implements SelrofenConvoInterface {
    /**
     * Starts empty, and setVGroupID only fills it while it is still empty, so once set it acts as
     * the convo's fixed identity for equality and for the per-convo message, member and control
     * record queries.
     */
    private String vGroupID = "";
    private RoomType roomType = RoomType.PRIVATE_CHAT;
    private String name = "";
    private String description = "";
    /**
     * Both come from the current config when the object is created; the Builder constructor then
     * overwrites them with the builder's values, which are -1 unless setTTL or setBOR was called.
     */
    private long ttl = SelrofenCore.getConfig().getDefaultEnvelopeTTL();
    private long bor = SelrofenCore.getConfig().getDefaultBurnOnReadTTL();
    private boolean isHidden;
    /**
     * Set for rooms and groups created from messages, stubs or backups; getConvoBackup skips any
     * room or group while it is true.
     */
    private boolean isSyncing;
    private boolean hasOngoingCall;
    private boolean didValidateUsers;

    private long lastUpdateTimestamp;
    private long lastConvoReadTimestamp;
    private long lastMessageReadTimestamp;
    private long lastOutgoingMessageTimestamp;

    /**
     * The setters and decrements never store a negative count; increments apply no upper bound.
     */
    private int unreadMessageCount;
    private int unreadMentionMessageCount;
    private int unacknowledgedMessageCount;

    /**
     * A negative value means the count has not yet been taken from the message table;
     * refreshRetryableMessagesCount recounts in that case, and setRetryableMessagesCount clamps
     * whatever it stores to 0 or more.
     */
    private int retryableMessagesCount;

    /**
     * Neither the loaders nor save touch this field, so a draft lasts only as long as this object.
     */
    private String currentDraft;
    /**
     * Defaults to ALL; save writes it through getDatabaseValue and the loaders read it back with
     * fromDatabaseValue.
     */
    private NotificationMode notificationMode;
    private boolean notificationContentEnabled;

    /**
     * Members keyed by each user's server ID hash, so adding a user whose hash is already present
     * replaces the earlier entry. The concurrent map lets getAllUsers copy its values while other
     * code changes it without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, SelrofenConvoUser> allUsers;

    /**
     * Persisted row ID of the last message to show, -1 when there is none; lastVisibleMessage
     * holds the loaded object and is rebuilt from this ID by loadLastVisibleMessage when a convo
     * is read from the database.
     */
    private int lastVisibleMessageID;
    private SelrofenMessageInterface lastVisibleMessage;

    /**
     * Room-state values filled by syncConvoState and by backups; generation and roomKey are only
     * taken from state when roomVersion is 2 or more, and the three start at 1, 1 and no key, the
     * same as the schema defaults.
     */
    private long generation;
    private long roomVersion;
    private byte[] roomKey;

    /**
     * Opaque bytes kept as-is in the convoPrivateSettings column and copied into backups, where
     * selrofenConvoBackupCreate parses them as a ConvoPrivateProperties protobuf.
     */
    private byte[] convoPrivateSettingPayload;
    private boolean dismissedBotBanner;

    /**
     * Numeric values are what save writes to the roomType column and what the loaders read back
     * through fromValue, so renumbering them would change the meaning of stored rows.
     */
    public enum RoomType {
        SECURE_ROOM(0),
        PRIVATE_CHAT(1),
        GROUP_CONVERSATION(2);

        private int value;

        RoomType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the three constants; any other stored value, for example 7, logs a
         * warning and yields PRIVATE_CHAT instead of failing the load.
         */
        public static RoomType fromValue(int value) {
            for (RoomType type : RoomType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            Timber.w("Defaulting to PRIVATE_CHAT for value %s", value);
            return PRIVATE_CHAT;
        }
    }

    /**
     * Defines a set of final constants containing database column names.
     */
    public static final class Schema implements BaseColumns {
        /**
         * Control message records live in their own table with no primary key;
         * clearControlMessageInfo and getRecoveryInfos select them by the vGroupID column.
         */
        public static final String TABLE = "Selrofen_Convo";
        public static final String TABLE_CONTROL_MESSAGE = "Selrofen_Convo_ControlMessages";

        public static final String KEY_vGroupID = "vGroupID";
        public static final String KEY_roomType = "roomType";
        public static final String KEY_name = "name";
        public static final String KEY_description = "description";
        public static final String KEY_ttl = "ttl";
        public static final String KEY_bor = "bor";
        public static final String KEY_isHidden = "isHidden";
        public static final String KEY_isSyncing = "isSyncing";
        public static final String KEY_hasOngoingCall = "hasOngoingCall";
        public static final String KEY_didValidateUsers = "didValidateUsers";
        public static final String KEY_lastUpdatedTimestamp = "lastUpdatedTimestamp";
        public static final String KEY_lastVisibleMessageID = "lastVisibleMessageID";
        public static final String KEY_convoReadTimestamp = "convoReadTimestamp";
        public static final String KEY_messageReadTimestamp = "messageReadTimestamp";
        public static final String KEY_unreadMessageCount = "unreadMessageCount";
        public static final String KEY_unreadMentionMessageCount = "unreadMentionMessageCount";
        public static final String KEY_unacknowledgedMessageCount = "unacknowledgedMessageCount";
        public static final String KEY_retryableMessagesCount = "retryableMessagesCount";
        public static final String KEY_notificationMode = "notificationMode";
        public static final String KEY_enableNotificationContent = "enableNotificationContent";
        public static final String KEY_lastOutgoingMessageTimestamp = "lastOutgoingMessageTimestamp";
        public static final String KEY_generation = "generation";
        public static final String KEY_roomVersion = "roomVersion";
        public static final String KEY_roomKey = "roomKey";
        public static final String KEY_dismissedBotBanner = "dismissedBotBanner";
        public static final String KEY_convoPrivateSettings = "convoPrivateSettings";

        /**
         * The control table has its own column-name constants even where the string matches the
         * convo table's, as with vGroupID.
         */
        public static final String KEY_controlMessage_vGroupID = "vGroupID";
        public static final String KEY_controlMessage_messageID = "messageID";
        public static final String KEY_controlMessage_messageKey = "messageKey";
        public static final String KEY_controlMessage_senderUserIDHash = "senderUserIDHash";
        public static final String KEY_controlMessage_senderAppIDHash = "senderAppIDHash";
        public static final String KEY_controlMessage_msgType = "msgType";
        public static final String KEY_controlMessage_timestamp = "timestamp";
        public static final String KEY_controlMessage_identifierStateKey = "identifierStateKey";

        /**
         * Built from its parts, giving index_Selrofen_Convo_vGroupID_lastUpdatedTimestamp.
         */
        public static final String INDEX_vGroupID_lastTimestamp =
                String.format("index_%s_%s_%s", TABLE, KEY_vGroupID, KEY_lastUpdatedTimestamp);

        /**
         * Placeholders are filled strictly by position, so each column name in the argument list
         * must line up with the type in the template; adding a column means adding to both in the
         * same place. ttl is a BLOB because save stores an encoded value there, while bor stays a
         * plain INTEGER. The -1 defaults mark retryableMessagesCount as not yet counted and
         * lastVisibleMessageID as having no message.
         */
        public static final String CREATE_TABLE =
                String.format("CREATE TABLE %s "
                                + "(%s INTEGER PRIMARY KEY, %s TEXT UNIQUE, %s INTEGER, %s TEXT, %s TEXT, "
                                + "%s BLOB, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER DEFAULT 0, "
                                + "%s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, "
                                + "%s INTEGER, %s INTEGER DEFAULT -1, %s INTEGER DEFAULT 1, %s INTEGER DEFAULT 0, "
                                + "%s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT -1, %s BLOB, %s INTEGER DEFAULT 0, "
                                + "%s INTEGER DEFAULT 1, %s INTEGER DEFAULT 1, %s BLOB);",
                        TABLE,
                        BaseColumns._ID,
                        KEY_vGroupID,
                        KEY_roomType, KEY_name, KEY_description,
                        KEY_ttl, KEY_bor,
                        KEY_isHidden, KEY_isSyncing, KEY_hasOngoingCall,
                        KEY_lastUpdatedTimestamp, KEY_convoReadTimestamp, KEY_messageReadTimestamp,
                        KEY_unreadMessageCount, KEY_unreadMentionMessageCount, KEY_unacknowledgedMessageCount,
                        KEY_retryableMessagesCount, KEY_notificationMode, KEY_enableNotificationContent,
                        KEY_lastOutgoingMessageTimestamp,
                        KEY_didValidateUsers,
                        KEY_lastVisibleMessageID,
                        KEY_convoPrivateSettings,
                        KEY_dismissedBotBanner,
                        KEY_generation, KEY_roomVersion, KEY_roomKey
                );
        /**
         * The identifierStateKey column is not part of this statement; the ALTER statements below
         * add and drop it, and the timestamp column defaults to 0.
         */
        public static final String CREATE_TABLE_CONTROL_MESSAGES =
                String.format("CREATE TABLE %s (%s TEXT, %s TEXT, %s BLOB, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER DEFAULT 0);",
                        TABLE_CONTROL_MESSAGE,
                        KEY_controlMessage_vGroupID,
                        KEY_controlMessage_messageID,
                        KEY_controlMessage_messageKey,
                        KEY_controlMessage_senderUserIDHash,
                        KEY_controlMessage_senderAppIDHash,
                        KEY_controlMessage_msgType,
                        KEY_controlMessage_timestamp);

        /**
         * Supports lookups that filter by vGroupID and order by last update time.
         */
        public static final String CREATE_INDEX_USERIDHASH_LASTMESSAGED =
                String.format("CREATE INDEX %s ON %s (%s, %s);",
                        INDEX_vGroupID_lastTimestamp,
                        TABLE,
                        KEY_vGroupID,
                        KEY_lastUpdatedTimestamp);

        /**
         * Upgrade statements for existing installs; rows that already exist take the DEFAULT given
         * in each ALTER, and columns added with no DEFAULT read as null.
         */
        public static final String ADD_UNREAD_MENTION_MESSAGE_COUNT_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                        TABLE,
                        KEY_unreadMentionMessageCount);

        public static final String ADD_IDENTIFIER_STATE_KEY_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s BLOB",
                        TABLE_CONTROL_MESSAGE,
                        KEY_controlMessage_identifierStateKey);

        public static final String ADD_CONVO_PRIVATE_SETTINGS_KEY_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s BLOB",
                        TABLE,
                        KEY_convoPrivateSettings);

        /**
         * Removes the column that ADD_IDENTIFIER_STATE_KEY_COLUMN adds to the control message
         * table.
         */
        public static final String DROP_IDENTIFIER_STATE_KEY_COLUMN =
                String.format("ALTER TABLE %s DROP COLUMN %s",
                        TABLE_CONTROL_MESSAGE,
                        KEY_controlMessage_identifierStateKey);

        public static final String ADD_GENERATION_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1",
                        TABLE,
                        KEY_generation);

        public static final String ADD_ROOM_VERSION_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1",
                        TABLE,
                        KEY_roomVersion);

        public static final String ADD_ROOM_KEY_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s BLOB",
                        TABLE,
                        KEY_roomKey);

        public static final String ADD_UNACKNOWLEDGED_ERROR_MESSAGE_COUNT_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                        TABLE,
                        KEY_unacknowledgedMessageCount);

        /**
         * No WHERE clause, so every convo row is reset to 0.
         */
        public static final String UPDATE_UNACKNOWLEDGED_ERROR_MESSAGE_COUNT_COLUMN =
                String.format("UPDATE %s SET %s = 0",
                        TABLE,
                        KEY_unacknowledgedMessageCount);

      /**
       * Sets every row to -1, which makes getAllConvos recount retryable messages for each convo
       * through refreshRetryableMessagesCount(false) the next time it loads them.
       */
      public static final String UPDATE_RETRYABLE_MESSAGE_COUNT_COLUMN =
              String.format("UPDATE %s SET %s = -1",
                      TABLE,
                      KEY_retryableMessagesCount);

        public static final String ADD_RETRYABLE_MESSAGE_COUNT_COLUMN =
            String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT -1",
                    TABLE,
                    KEY_retryableMessagesCount);
    }

    // Maximum number of characters kept from a room name received in a state update.
    public static int ROOM_NAME_LENGTH_MAX = 54;
    // Similar to name, but limits the character length for a room's description.
    public static int ROOM_DESCRIPTION_LENGTH_MAX = 140;

    /**
     * Builder class for quickly and easily creating `SelrofenConvo` objects.
     *
     * This is a standard builder pattern; each `setType` function updates the value of the
     * corresponding field for the eventual `SelrofenConvo` object, and returns a reference to the
     * current builder object (so that other setters can be called on the same line).  The final
     * `build` function creates a `SelrofenConvo` object using the current values.
     */
    public static final class Builder {
        protected String vGroupID = "";
        protected RoomType roomType = RoomType.PRIVATE_CHAT;
        protected String name = "";
        protected String description = "";
        /**
         * These -1 values are passed straight into the convo by the Builder constructor, replacing
         * the config defaults, so a convo built without setTTL or setBOR holds -1 for that value.
         */
        protected long ttl = -1;
        protected long bor = -1;
        protected boolean isHidden = false;
        protected boolean isSyncing = false;
        /**
         * 0 makes the Builder constructor substitute the app clock's current time.
         */
        protected long lastUpdateTimestamp = 0;
        protected long lastConvoReadTimestamp = 0;
        protected long lastMessageReadTimestamp = 0;
        protected int unreadMessageCount = 0;
        protected int unreadMentionMessageCount = 0;
        protected int unacknowledgedErrorMessageCount = 0;
        protected ArrayList<SelrofenConvoUser> users = new ArrayList<>();
        protected SelrofenMessageInterface lastVisibleMessage = null;

        public Builder setvGroupID(String vGroupID) {
            this.vGroupID = vGroupID;
            return this;
        }

        public Builder setRoomType(RoomType roomType) {
            this.roomType = roomType;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setTTL(long ttl) {
            this.ttl = ttl;
            return this;
        }


        public Builder setBOR(long bor) {
            this.bor = bor;
            return this;
        }

        public Builder setHidden(boolean hidden) {
            this.isHidden = hidden;
            return this;
        }

        public Builder setSyncing(boolean syncing) {
            this.isSyncing = syncing;
            return this;
        }


        public Builder setLastUpdateTimestamp(long lastUpdateTimestamp) {
            this.lastUpdateTimestamp = lastUpdateTimestamp;
            return this;
        }

        public Builder setLastConvoReadTimestamp(long lastConvoReadTimestamp) {
            this.lastConvoReadTimestamp = lastConvoReadTimestamp;
            return this;
        }

        public Builder setLastMessageReadTimestamp(long lastMessageReadTimestamp) {
            this.lastMessageReadTimestamp = lastMessageReadTimestamp;
            return this;
        }

        /**
         * Negative counts are stored as 0, the same clamp the convo's own setters apply.
         */
        public Builder setUnreadMessagecount(int unreadMessageCount) {
            this.unreadMessageCount = unreadMessageCount >= 0 ? unreadMessageCount : 0;
            return this;
        }

        public Builder setUnreadMentionMessageCount(int unreadMentionMessageCount) {
            this.unreadMentionMessageCount = unreadMentionMessageCount >= 0 ? unreadMentionMessageCount : 0;
            return this;
        }

        public Builder setUnacknowledgedErrorMessageCount(int unacknowledgedErrorMessageCount) {
            this.unacknowledgedErrorMessageCount = unacknowledgedErrorMessageCount >= 0 ? unacknowledgedErrorMessageCount : 0;
            return this;
        }


        /**
         * Copies the collection into a fresh list, dropping any users added earlier; addUser
         * appends instead.
         */
        public Builder setUsers(Collection<SelrofenConvoUser> convoUsers) {
            this.users = new ArrayList<>();
            for (SelrofenConvoUser user : convoUsers) {
                this.users.add(user);
            }
            return this;
        }

        public Builder addUser(SelrofenConvoUser user) {
            this.users.add(user);
            return this;
        }


        public Builder setLastVisibleMessage(SelrofenMessageInterface message) {
            this.lastVisibleMessage = message;
            return this;
        }

        /**
         * Needs an active session, since the convo constructor reads notification settings from
         * it; a PRIVATE_CHAT built without a vGroupID also needs a non-self user among the users
         * so the ID can be derived from it.
         */
        public SelrofenConvo build() {
            return new SelrofenConvo(this);
        }
    }

    /**
     * Bare instance for getAllConvos, which assigns each column value straight into the fields
     * afterwards; ttl and bor hold the config defaults from their initializers until then.
     */
    protected SelrofenConvo() {
        super();

        isHidden = false;
        isSyncing = false;
        hasOngoingCall = false;
        didValidateUsers = false;
        lastUpdateTimestamp = 0;
        lastConvoReadTimestamp = 0;
        lastMessageReadTimestamp = 0;
        lastOutgoingMessageTimestamp = 0;
        unreadMessageCount = 0;
        unreadMentionMessageCount = 0;
        unacknowledgedMessageCount = 0;
        retryableMessagesCount = 0;
        currentDraft = null;
        notificationMode = NotificationMode.ALL;
        notificationContentEnabled = false;
        allUsers = new ConcurrentHashMap<>();
        lastVisibleMessageID = -1;
        lastVisibleMessage = null;
        convoPrivateSettingPayload = null;
        dismissedBotBanner = false;
        generation = 1L;
        roomVersion = 1L;
        roomKey = null;
    }

    /**
     * Loads the row whose vGroupID matches, with its members and last visible message. An empty or
     * null vGroupID skips the query, and a missing row leaves every field at its default,
     * including the id that getSelrofenConvoWithVGroupID checks.
     */
    protected SelrofenConvo(String vGroupID) {
        super();

        isHidden = false;
        isSyncing = false;
        hasOngoingCall = false;
        didValidateUsers = false;
        lastUpdateTimestamp = 0;
        lastConvoReadTimestamp = 0;
        lastMessageReadTimestamp = 0;
        lastOutgoingMessageTimestamp = 0;
        unreadMessageCount = 0;
        unreadMentionMessageCount = 0;
        unacknowledgedMessageCount = 0;
        retryableMessagesCount = 0;
        currentDraft = null;
        notificationMode = NotificationMode.ALL;
        notificationContentEnabled = false;
        allUsers = new ConcurrentHashMap<>();
        lastVisibleMessageID = -1;
        lastVisibleMessage = null;
        convoPrivateSettingPayload = null;
        dismissedBotBanner = false;
        generation = 1L;
        roomVersion = 1L;
        roomKey = null;

        if (!TextUtils.isEmpty(vGroupID)) {
            // The vGroupID is passed as a bound selection argument rather than written into the
            // SQL text.
            Cursor dbCursor = SelrofenDBAdapter.getDatabase().query(Schema.TABLE,
                    null,
                    String.format("%s = ?", Schema.KEY_vGroupID),
                    new String[]{vGroupID},
                    null,
                    null,
                    null);

            if (dbCursor.moveToFirst()) {
                id = dbCursor.getInt(dbCursor.getColumnIndex(Schema._ID));
                this.vGroupID = dbCursor.getString(dbCursor.getColumnIndex(Schema.KEY_vGroupID));
                roomType = RoomType.fromValue(dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_roomType)));
                name = dbCursor.getString(dbCursor.getColumnIndex(Schema.KEY_name));
                description = dbCursor.getString(dbCursor.getColumnIndex(Schema.KEY_description));
                // ttl is stored encoded, so it is read back through the active session's decoder;
                // the current field value, the config default, is passed as the second argument
                // along with a new status object.
                ttl = SelrofenSession.activeSessionDecodeUserNumber(dbCursor.getBlob(dbCursor.getColumnIndex(Schema.KEY_ttl)), ttl, new SelrofenStatus(1));
                bor = dbCursor.getLong(dbCursor.getColumnIndex(Schema.KEY_bor));
                isHidden = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_isHidden)) == 1;
                isSyncing = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_isSyncing)) == 1;
                hasOngoingCall = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_hasOngoingCall)) == 1;
                didValidateUsers = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_didValidateUsers)) == 1;
                lastUpdateTimestamp = dbCursor.getLong(dbCursor.getColumnIndex(Schema.KEY_lastUpdatedTimestamp));
                lastConvoReadTimestamp = dbCursor.getLong(dbCursor.getColumnIndex(Schema.KEY_convoReadTimestamp));
                lastMessageReadTimestamp = dbCursor.getLong(dbCursor.getColumnIndex(Schema.KEY_messageReadTimestamp));
                unreadMessageCount = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_unreadMessageCount));
                unreadMentionMessageCount = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_unreadMentionMessageCount));
                unacknowledgedMessageCount = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_unacknowledgedMessageCount));
                retryableMessagesCount =
                        dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_retryableMessagesCount));
                notificationMode = NotificationMode.fromDatabaseValue(dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_notificationMode)));
                notificationContentEnabled = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_enableNotificationContent)) == 1;
                lastOutgoingMessageTimestamp = dbCursor.getLong(dbCursor.getColumnIndex(Schema.KEY_lastOutgoingMessageTimestamp));
                lastVisibleMessageID = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_lastVisibleMessageID));
                convoPrivateSettingPayload = dbCursor.getBlob(dbCursor.getColumnIndex(Schema.KEY_convoPrivateSettings));
                dismissedBotBanner = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_dismissedBotBanner)) == 1;

                // Read with getInt and widened into the long fields.
                generation = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_generation));
                roomVersion = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_roomVersion));
                roomKey = dbCursor.getBlob(dbCursor.getColumnIndex(Schema.KEY_roomKey));

                // Members whose user record cannot be resolved are left out of the map.
                for (SelrofenConvoUser convoUser : SelrofenConvoUser.getUsersForVGroupID(vGroupID)) {
                    SelrofenUserInterface user = convoUser.getUser();
                    if (user != null) {
                        allUsers.put(user.getServerIdHash(), convoUser);
                    }
                }
                // The self user must be in the map, added or given its transitive key, before the
                // last visible message is loaded.
                addSelfUser();
                loadLastVisibleMessage();
            }

            dbCursor.close();
        }
    }

    /**
     * Creates a new convo from an incoming message.
     * @param selrofenInbox A SelrofenInbox object, from which will be extracted the useful information
     *                     from in order to inflate the convo object.
     */
    protected SelrofenConvo(SelrofenInbox selrofenInbox) {
        super();

        isHidden = false;
        isSyncing = false;
        hasOngoingCall = false;
        didValidateUsers = false;
        lastUpdateTimestamp = 0;
        lastConvoReadTimestamp = 0;
        lastMessageReadTimestamp = 0;
        lastOutgoingMessageTimestamp = 0;
        unreadMessageCount = 0;
        unreadMentionMessageCount = 0;
        unacknowledgedMessageCount = 0;
        retryableMessagesCount = 0;
        currentDraft = null;
        notificationMode = NotificationMode.ALL;
        notificationContentEnabled = false;
        allUsers = new ConcurrentHashMap<>();
        lastVisibleMessageID = -1;
        lastVisibleMessage = null;
        convoPrivateSettingPayload = null;
        dismissedBotBanner = false;
        generation = 1L;
        roomVersion = 1L;
        roomKey = null;

        // vGroupID must be set before the room type is derived from it, and the room type before
        // the member loop below, which picks each member's role from it.
        this.setVGroupID(selrofenInbox.getVGroupId());
        this.setRoomType(getRoomTypeForVGroupID(vGroupID));
        this.setNotificationMode(NotificationMode.ALL);
        this.setNotificationContentEnabled(SelrofenSession
                .getActiveSession()
                .getSettings()
                .isNotificationContentEnabled());
        this.setLastUpdateTimestamp(selrofenInbox.getMsgTimestamp(), true);

        // Make sure selrofenInbox is not control message, else skip
        boolean isHiddenMessage = selrofenInbox.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL ||
                selrofenInbox.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_DECRYPTION_ERROR  ||
                selrofenInbox.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT ||
                selrofenInbox.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_REACTION;

        // Whether an unread message counts as burn-on-read is decided from the configured default
        // TTL, not from the message's own value.
        long currentDefaultBurnOnReadTTL = SelrofenConfig.INSTANCE.getDefaultBurnOnReadTTL();
        boolean isBOR = currentDefaultBurnOnReadTTL > 0;
        boolean isUnread = selrofenInbox.getReadState() == SelrofenMessage.ReadState.UNREAD;
        // With no active session, an unread message counts as locked; a read message is never
        // locked.
        boolean isLocked = isUnread
                && ((SelrofenSession.getActiveSession() == null)
                || !SelrofenSession.getActiveSession().getSettings().isUnlockMessagesEnabled());

        // A message becomes the last visible one in a new convo only if it is not a hidden class,
        // and it is read, or it is neither burn-on-read nor locked. Unread burn-on-read or locked
        // messages are left out.
        if (!isHiddenMessage  && (!isUnread || (!isBOR && !isLocked))) {
            // Example: a read text message is used; an unread one is used only when the default
            // burn-on-read TTL is 0 and unlocking messages is enabled; an edit or reaction is
            // never used.
            this.setLastUserVisibleMessage(selrofenInbox);
        }

        // The compliance bot is checked against the device config when compliance mode has one;
        // otherwise, on pro with an active session, against the session settings.
        for (SelrofenUserInterface user : selrofenInbox.groupUsers) {
            // Exclude compliance bot if enabled.
            if (SelrofenCore.isInComplianceMode() && SelrofenCore.getDeviceConfig().exists()) {
                SelrofenServerConfiguration deviceConfig = SelrofenCore.getDeviceConfig();
                if (deviceConfig.isComplianceBotEnabled()
                        && user.getServerIdHash().equals(deviceConfig.getComplianceBotServerIDHash())) {
                    continue;
                }
            } else if (SelrofenCore.isInComplianceMode() && SelrofenCore.isPro() && SelrofenSession.getActiveSession() != null) {
                SelrofenSettings activeSessionSettings = SelrofenSession.getActiveSession().getSettings();
                if (activeSessionSettings.isComplianceBotEnabled() && user.getServerIdHash().equals(activeSessionSettings.getComplianceBotServerIDHash())) {
                    continue;
                }
            }

            SelrofenConvoUser newUser;
            switch (roomType) {
                // Only group members get the user's signing key as the fourth argument; 1:1 and
                // any other type pass null.
                case PRIVATE_CHAT:
                    newUser = new SelrofenConvoUser(user.getServerIdHash(), vGroupID, SelrofenConvoUser.Role.MEMBER, null);
                    break;
                case GROUP_CONVERSATION:
                    // Note: This will set all users as masters, but it will be fixed the next
                    // time we have a syncConvoState message.
                    newUser = new SelrofenConvoUser(user.getServerIdHash(), vGroupID, SelrofenConvoUser.Role.MASTER, user.getUserSigningKey());
                    break;
                default:
                    newUser = new SelrofenConvoUser(user.getServerIdHash(), vGroupID, SelrofenConvoUser.Role.MEMBER, null);
                    break;
            }

            this.addUser(newUser);
        }

        // If the message is a control message, sync the convo.
        if (isSecureRoom() || isGroupConversation()) {
            if (selrofenInbox.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
                this.syncConvoState(selrofenInbox);
            }
            // Rooms and groups are flagged as syncing even when no state was applied here, which
            // keeps getConvoBackup from backing them up until the flag is cleared.
            this.setSyncing(true);
        }
    }

    protected SelrofenConvo(Builder builder) {
        super();

        isHidden = false;
        isSyncing = false;
        hasOngoingCall = false;
        didValidateUsers = false;
        lastUpdateTimestamp = 0;
        lastConvoReadTimestamp = 0;
        lastMessageReadTimestamp = 0;
        lastOutgoingMessageTimestamp = 0;
        unreadMessageCount = 0;
        unreadMentionMessageCount = 0;
        unacknowledgedMessageCount = 0;
        retryableMessagesCount = 0;
        currentDraft = null;
        notificationMode = NotificationMode.ALL;
        notificationContentEnabled = false;
        allUsers = new ConcurrentHashMap<>();
        lastVisibleMessageID = -1;
        lastVisibleMessage = null;
        convoPrivateSettingPayload = null;
        dismissedBotBanner = false;
        generation = 1L;
        roomVersion = 1L;
        roomKey = null;

        // Builder values replace the defaults set above; ttl and bor take the builder's -1 when
        // they were not set.
        vGroupID = builder.vGroupID;
        roomType = builder.roomType;
        name = builder.name;
        description = builder.description;
        ttl = builder.ttl;
        bor = builder.bor;
        isHidden = builder.isHidden;
        isSyncing = builder.isSyncing;
        lastUpdateTimestamp = builder.lastUpdateTimestamp;

        // If lastUpdateTimestamp is the default (0L), set it to the current time.
        if (lastUpdateTimestamp == 0L) {
            lastUpdateTimestamp = SelrofenCore.coreContext.getAppClock().getCurrentTime();
        }

        lastConvoReadTimestamp = builder.lastConvoReadTimestamp;
        lastMessageReadTimestamp = builder.lastMessageReadTimestamp;
        unreadMessageCount = builder.unreadMessageCount;
        unreadMentionMessageCount = builder.unreadMentionMessageCount;
        unacknowledgedMessageCount = builder.unacknowledgedErrorMessageCount;
        // Notification mode is reset to ALL and content previews taken from the active session's
        // settings, which must exist here.
        notificationMode = NotificationMode.ALL;
        notificationContentEnabled = SelrofenSession
                .getActiveSession()
                .getSettings()
                .isNotificationContentEnabled();

        // The message is checked against the vGroupID as it stands now, before any vGroupID is
        // generated below, so a message whose group differs is reported and ignored.
        if (builder.lastVisibleMessage != null) {
            setLastUserVisibleMessage(builder.lastVisibleMessage);
        }
        for (SelrofenConvoUser user : builder.users) {
            addUser(user);
        }

        // If we didn't receive a vGroupID, generate one.
        if (TextUtils.isEmpty(vGroupID)) {
            switch (roomType) {
                case PRIVATE_CHAT:
                    // For a 1:1 chat the ID comes from the first non-self user, so the users must
                    // already be in the map, which is why they are added above; the cast requires
                    // that user to be a SelrofenUser.
                    vGroupID = getVGroupIDForUser((SelrofenUser)getOneToOneUser().getUser(), roomType);
                    break;
                case GROUP_CONVERSATION:
                case SECURE_ROOM:
                    // Rooms and groups get a fresh ID that does not depend on their members.
                    vGroupID = getVGroupIDForUsers((SelrofenUser[])null, roomType);
                    break;
                default:
                    break;
            }
        }

        // Add the self user, then make sure all users have the vGroupID.
        addSelfUser();
        // Stamps the final vGroupID on every member, including members passed in with none, as
        // createOneToOneConvo does.
        for (SelrofenConvoUser user : getAllUsers()) {
            user.setVGroupID(vGroupID);
        }
    }

    /**
     * Returns an ArrayList<SelrofenConvo> containing one SelrofenConvo for each conversation that
     * exists in the database. If there are none, an empty ArrayList is returned.
     * @return the ArrayList<SelrofenConvo> containing one SelrofenConvo for each conversation in the
     *                                  database, or an empty ArrayList if none exist.
     */
    public static ArrayList<SelrofenConvoInterface> getAllConvos() {
        Timber.i("Fetching all convos");
        long timerStart = System.currentTimeMillis();

        // Orders rows by last update time ascending, the SQL default, so the list runs from the
        // oldest to the most recently updated convo.
        Cursor dbCursor = SelrofenDBAdapter.getDatabase().query(Schema.TABLE,
                null,
                null,
                null,
                null,
                null,
                Schema.KEY_lastUpdatedTimestamp);
        ArrayList<SelrofenConvoInterface> convos = new ArrayList<>();

        if (dbCursor.moveToFirst()) {
            do {
                // Each row is copied field by field into a bare instance; this must stay in step
                // with the String constructor and with the column list in save.
                SelrofenConvo convo = new SelrofenConvo();

                convo.id = dbCursor.getInt(dbCursor.getColumnIndex(Schema._ID));
                convo.vGroupID = dbCursor.getString(dbCursor.getColumnIndex(Schema.KEY_vGroupID));
                convo.roomType = RoomType.fromValue(dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_roomType)));
                convo.name = dbCursor.getString(dbCursor.getColumnIndex(Schema.KEY_name));
                convo.description = dbCursor.getString(dbCursor.getColumnIndex(Schema.KEY_description));
                convo.ttl = SelrofenSession.activeSessionDecodeUserNumber(dbCursor.getBlob(dbCursor.getColumnIndex(Schema.KEY_ttl)), convo.ttl, new SelrofenStatus(1));
                convo.bor = dbCursor.getLong(dbCursor.getColumnIndex(Schema.KEY_bor));
                convo.isHidden = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_isHidden)) == 1;
                convo.isSyncing = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_isSyncing)) == 1;
                convo.hasOngoingCall = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_hasOngoingCall)) == 1;
                convo.didValidateUsers = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_didValidateUsers)) == 1;
                convo.lastUpdateTimestamp = dbCursor.getLong(dbCursor.getColumnIndex(Schema.KEY_lastUpdatedTimestamp));
                convo.lastConvoReadTimestamp = dbCursor.getLong(dbCursor.getColumnIndex(Schema.KEY_convoReadTimestamp));
                convo.lastMessageReadTimestamp = dbCursor.getLong(dbCursor.getColumnIndex(Schema.KEY_messageReadTimestamp));
                convo.unreadMessageCount = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_unreadMessageCount));
                convo.unreadMentionMessageCount = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_unreadMentionMessageCount));
                convo.unacknowledgedMessageCount = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_unacknowledgedMessageCount));
                convo.retryableMessagesCount = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_retryableMessagesCount));
                convo.notificationMode = NotificationMode.fromDatabaseValue(dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_notificationMode)));
                convo.notificationContentEnabled = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_enableNotificationContent)) == 1;
                convo.lastOutgoingMessageTimestamp = dbCursor.getLong(dbCursor.getColumnIndex(Schema.KEY_lastOutgoingMessageTimestamp));
                convo.lastVisibleMessageID = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_lastVisibleMessageID));
                convo.convoPrivateSettingPayload = dbCursor.getBlob(dbCursor.getColumnIndex(Schema.KEY_convoPrivateSettings));
                convo.dismissedBotBanner = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_dismissedBotBanner)) == 1;

                convo.generation = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_generation));
                convo.roomVersion = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_roomVersion));
                convo.roomKey = dbCursor.getBlob(dbCursor.getColumnIndex(Schema.KEY_roomKey));

                for (SelrofenConvoUser convoUser : SelrofenConvoUser.getUsersForVGroupID(convo.vGroupID)) {
                    SelrofenUserInterface user = convoUser.getUser();
                    if (user != null) {
                        convo.allUsers.put(user.getServerIdHash(), convoUser);
                    }
                }

                convo.addSelfUser();
                convo.loadLastVisibleMessage();
                // Passing false recounts only convos whose stored count is negative, such as rows
                // reset to -1 by UPDATE_RETRYABLE_MESSAGE_COUNT_COLUMN.
                convo.refreshRetryableMessagesCount(false);

                convos.add(convo);
            } while (dbCursor.moveToNext());
        }

        dbCursor.close();

        // Elapsed wall-clock time covers the whole load, including member and message lookups.
        long timerEnd = System.currentTimeMillis();
        Timber.i("Found %d convos in %dms", convos.size(), timerEnd - timerStart);

        return convos;
    }

    /**
     * Returns the SelrofenConvoInterface object for the conversation identified by
     * the given vGroupID, or `null` if the conversation is not stored in the database.
     * @param vGroupID The vGroupID for which to return the corresponding SelrofenConvo object, if the
     *                 conversation with this vGroupID exists in the system.
     * @return the SelrofenConvo object for the corresponding vGroupID, or `null` if the
     *         the conversation with this vGroupID is not stored in the database.
     */
    public static SelrofenConvoInterface getSelrofenConvoWithVGroupID(String vGroupID) {
        // The String constructor sets id only when a row matches; an id not above -1 is treated as
        // not found, as save also treats -1 as an unsaved convo.
        SelrofenConvo convo = new SelrofenConvo(vGroupID);
        if (convo.getID() > -1) {
            return convo;
        }

        Timber.w("No convo found for vGroupID: %s", vGroupID);
        return null;
    }

    /**
     * Returns the room type for the corresponding vGroupID.
     * @param vGroupID The vGroupID for the convo to fetch room type for.
     * @return the room type for the vGroupID.
     */
    public static RoomType getRoomTypeForVGroupID(String vGroupID) {
        // Only the first character decides, ignoring case: "s..." or "S..." is a secure room,
        // "g..." or "G..." a group, anything else, including an empty string, a 1:1 chat. A null
        // vGroupID throws.
        if (vGroupID.toLowerCase().startsWith("s")) {
            return RoomType.SECURE_ROOM;
        } else if (vGroupID.toLowerCase().startsWith("g")) {
            return RoomType.GROUP_CONVERSATION;
        }  else {
            return RoomType.PRIVATE_CHAT;
        }
    }

    /**
     * Convenience function to convert a Collection<SelrofenUserInterface> to SelrofenUser[].
     * @param users The users to include for the conversation.
     * @param roomType The roomType to apply to the convo.
     * @return the vGroupID for the conversation.
     */
    public static String getVGroupIDForUsers(Collection<SelrofenUserInterface> users, RoomType roomType) {
        // A null collection stays null so the array overload can serve rooms and groups; every
        // element is cast, so each must be a SelrofenUser or a ClassCastException is thrown.
        SelrofenUser[] convertedUsers = null;
        if (users != null) {
            SelrofenUserInterface[] usersArray = users.toArray(new SelrofenUserInterface[users.size()]);
            convertedUsers = new SelrofenUser[usersArray.length];
            for (int idx = 0; idx < usersArray.length; idx++) {
                convertedUsers[idx] = (SelrofenUser)usersArray[idx];
            }
        }

        return getVGroupIDForUsers(convertedUsers, roomType);
    }

    /**
     * Get the vGroupID for a conversation involving the given users.
     * @param users The list of users to include for the conversation
     * @param roomType The roomType to apply to the convo.
     * @return the vGroupID for conversation.
     */
    @ExcludeFromJacocoGeneratedReport
    public static String getVGroupIDForUsers(SelrofenUser[] users, RoomType roomType) {
        String vGroupID = "";

        switch (roomType) {
            case PRIVATE_CHAT:
                // 1:1 IDs are derived from the participants; group and room IDs are generated with
                // null participants, and only rooms pass true as the second argument.
                vGroupID = activeSessionGetVGroupID(users, false, new SelrofenStatus(1));
                break;
            case GROUP_CONVERSATION:
                // Group vGroupIDs replace the first character of the generated ID with "G".
                String stub = activeSessionGetVGroupID(null, false, new SelrofenStatus(1));
                // Example: a stub of "Xabcd" becomes "Gabcd", which getRoomTypeForVGroupID then
                // maps back to GROUP_CONVERSATION.
                stub = stub.substring(1);
                vGroupID = "G" + stub;
                break;
            case SECURE_ROOM:
            default:
                vGroupID = activeSessionGetVGroupID(null, true, new SelrofenStatus(1));
                break;
        }

        return vGroupID;
    }

    /**
     * Convenience function to get the vGroupID for a conversation involving a single user.
     * @param user The user to include for the conversation
     * @param roomType The roomType to apply to the convo.
     * @return the vGroupID for conversation.
     */
    public static String getVGroupIDForUser(SelrofenUser user, RoomType roomType) {
        SelrofenUser[] users = new SelrofenUser[] { user };
        return getVGroupIDForUsers(users, roomType);
    }

    /**
     * Returns the vGroupID for the corresponding convoID.
     * @param convoID The convoID to get vGroupID for.
     * @return the vGroupID for conversation.
     */
    public static String getVGroupIDForConvoID(int convoID) {
        // Stays null when no row has that _ID.
        String vGroupID = null;
        Cursor dbCursor = SelrofenDBAdapter.getDatabase().query(Schema.TABLE,
                new String[]{Schema.KEY_vGroupID},
                String.format("%s = ?", Schema._ID),
                new String[]{Integer.toString(convoID)},
                null,
                null,
                null);

        if (dbCursor.moveToFirst()) {
            vGroupID = dbCursor.getString(dbCursor.getColumnIndex(Schema.KEY_vGroupID));
        }

        dbCursor.close();
        return vGroupID;
    }

    /**
     * Function to generate a conversation name based on the participating users' names.
     * @param users The users to generate the name from
     * @return the name for the conversation.
     */
    public static String generateConversationName(ArrayList<SelrofenConvoUser> users) {
        // Sorting is by alias ignoring case, while the text appended is each user's primary name,
        // so the order can differ from the alphabetical order of the names shown.
        ArrayList<SelrofenUserInterface> nonSelfUsers = SelrofenConvoUser.convertToUsers(users);
        Collections.sort(nonSelfUsers, new Comparator<SelrofenUserInterface>() {
            @Override
            public int compare(SelrofenUserInterface lhs, SelrofenUserInterface rhs) {
                return lhs.getUserAlias().compareToIgnoreCase(rhs.getUserAlias());
            }
        });

        StringBuilder generatedConversationName = new StringBuilder();
        for (SelrofenUserInterface user : nonSelfUsers) {
            // if the user is our self-user, skip adding them to the conversation name.
            if (user.isSelf()) {
                continue;
            }

            // Only the first word and the first letter of the second are used: "Ann Lee Ray" gives
            // "Ann L". A double space leaves an empty second part, so no initial is added.
            String primaryName = user.getPrimaryName();
            String[] primaryNameParts = primaryName.split(" ");
            generatedConversationName.append(primaryNameParts[0]);

            // Add the initial of the last name
            if (primaryNameParts.length > 1 && primaryNameParts[1].length() >= 1) {
                generatedConversationName.append(" ");
                generatedConversationName.append(primaryNameParts[1].substring(0, 1));
            }

            generatedConversationName.append(", ");
        }

        // Strip the trailing ", "
        String conversationName = generatedConversationName.toString();
        // Each name ends with ", ", which is cut here: "Ann L, Bob, " becomes "Ann L, Bob".
        if (conversationName.length() > 2) {
            conversationName = conversationName.substring(0, conversationName.length() - 2);
        }
        // Reached when the self user was the only user, so nothing was appended.
        if (conversationName.length() == 0) {
            conversationName = SelrofenCore.coreContext.getContext().getString(R.string.group_title_no_members);
        }

        return conversationName;
    }

    /**
     *
     * @param backup The convo backup to restore the convo from.
     * @param requireAllMembers Indicates if all members must exist in the backup in order
     *                          to restore the conversation. This is only evaluated for
     *                          groups; 1:1 chats must have a corresponding user to be
     *                          restored.
     * @return the restored conversation, or the existing one if it already exists.
     */
    public static SelrofenConvoInterface restoreFromBackup(SelrofenConvoBackup backup, boolean requireAllMembers) {
        // Returns null without touching the database when the backup has no vGroupID.
        if (TextUtils.isEmpty(backup.getVgroupid())) {
            Timber.e("Missing vGroupID");
            return null;
        }

        // An existing convo wins: it is returned unchanged and the backup's values are not
        // applied.
        SelrofenConvoInterface newConvo = SelrofenConvo.getSelrofenConvoWithVGroupID(backup.getVgroupid());
        if (newConvo == null) {
            RoomType roomType = getRoomTypeForVGroupID(backup.getVgroupid());
            // The cast selects the String constructor; with a null ID it skips the database lookup
            // and keeps all defaults, so setVGroupID below can fill the still-empty ID.
            SelrofenConvo convo = new SelrofenConvo((String) null);
            convo.setVGroupID(backup.getVgroupid());
            // Room type must be set before addSelfUser at the end, which gives the self user
            // MASTER only in groups.
            convo.setRoomType(roomType);
            convo.setTTL(backup.getTtl());
            convo.setBurnOnRead(backup.getBOR());
            convo.setPrivatePropertiesPayload(backup.getPrivatePropertiesPayload());

            if (backup.getMembership() != null) {
                // If the room type is 1:1 or group and we only have the self-user in the user,
                // do not save the convo.
                if ((roomType == RoomType.PRIVATE_CHAT || roomType == RoomType.GROUP_CONVERSATION) && backup.getMembership().length == 1) {
                    SelrofenConvoMember convoMember = backup.getMembership()[0];
                    if (convoMember.getUid().equals(SelrofenUser.getSelfUser().getServerIdHash())) {
                        Timber.e("Skipping 1:1 convo backup because only the self user was in it");
                        return null;
                    }
                }

                for (SelrofenConvoMember convoMember : backup.getMembership()) {
                    // If we can't find the user in the database, try to create them.
                    SelrofenUserInterface user = SelrofenUser.getUserWithServerIDHash(convoMember.uid);
                    if (user == null && !TextUtils.isEmpty(convoMember.uname)) {
                        user = SelrofenUser.createNewUserWithAlias(convoMember.uname);
                    }

                    if (user != null) {
                        // If the user is found, add the user to the convo. (If user isn't found, don't crash.)
                        convo.addUser(new SelrofenConvoUser(
                                user.getServerIdHash(),
                                convo.getVGroupID(),
                                roomType == RoomType.GROUP_CONVERSATION ? SelrofenConvoUser.Role.MASTER : SelrofenConvoUser.Role.MEMBER,
                                roomType == RoomType.GROUP_CONVERSATION ? user.getUserSigningKey() : null
                        ));
                    } else {
                        Timber.d("Backup user alias: %s", convoMember.getUname());
                        Timber.e("Could not find or create user for idHash: %s", convoMember.getUid());
                        SelrofenBugReporter.report(new Exception("restoreFromBackup: Unable to find or create member: " + convoMember.getUname() + " with serverIDHash: " + convoMember.getUid()), Severity.ERROR);

                        // If the user is unable to be created, skip the convo.
                        if (requireAllMembers || roomType == RoomType.PRIVATE_CHAT) {
                            Timber.e("Skipping %s convo backup because user could not be found or created", roomType.name());
                            return null;
                        }
                    }
                }
            }

            // For rooms and groups, restore the room values and the masters
            if (roomType == RoomType.SECURE_ROOM || roomType == RoomType.GROUP_CONVERSATION) {
                // Rooms and groups come back flagged as syncing, like convos made from an incoming
                // message.
                convo.setSyncing(true);

                // Put the version, and for CRS the generation and room key, in the convo
                convo.setRoomVersion(backup.getVersion());
                // supportsCRS reads the room version just set, so generation and key are restored
                // only for version 2 and later.
                if (convo.supportsCRS()) {
                    convo.setGeneration(backup.getGeneration());
                    convo.setRoomKey(backup.getRoomKey());
                }

                convo.setName(backup.getTitle());
                convo.setDescription(backup.getPurpose());
                // Masters are matched against members already added, and a master hash with no
                // member is ignored. Group members were all added as MASTER above, so in practice
                // this loop changes roles only in secure rooms.
                if (backup.getMasters() != null) {
                    for (String masterServerIDHash : backup.getMasters()) {
                        SelrofenConvoUser convoUser = convo.getUser(masterServerIDHash);
                        if (convoUser != null) {
                            convoUser.setRole(SelrofenConvoUser.Role.MASTER);
                            convo.updateUser(convoUser);
                        }
                    }
                }
            }

            convo.setNotificationMode(NotificationMode.ALL);
            // Notification previews come from the app config here, not from session settings as in
            // the constructors.
            convo.setNotificationContentEnabled(SelrofenConfig.INSTANCE.areNotificationPreviewsEnabled());

            convo.addSelfUser();
            // The restored convo is returned without being saved here.
            convo.changeMade();
            newConvo = convo;
        } else {
            Timber.e("Convo already exists: %s", backup.getVgroupid());
        }

        return newConvo;
    }

    /** Factory method to construct a one-to-one conversation between the self user and the given user.
     *
     * @param recipient - to create conversation with.
     * @return SelrofenConvo object representing the conversation.
     */
    public static SelrofenConvo createOneToOneConvo(SelrofenUserInterface recipient) {
        // Both users start with a null vGroupID; the Builder derives the ID from the recipient,
        // the only non-self user, and then stamps it on both. The self user already carries its
        // signing key as the fourth argument.
        Builder builder = new Builder()
                .setUsers(Arrays.asList(
                    new SelrofenConvoUser(recipient.getServerIdHash(), null, SelrofenConvoUser.Role.MEMBER, null),
                    new SelrofenConvoUser(SelrofenUser.getSelfUser().getServerIdHash(), null, SelrofenConvoUser.Role.MEMBER, SelrofenUser.getSelfUser().getUserSigningKey())))
                .setRoomType(SelrofenConvo.RoomType.PRIVATE_CHAT)
                .setTTL(SelrofenConfig.INSTANCE.getDefaultEnvelopeTTL())
                .setBOR(SelrofenConfig.INSTANCE.getDefaultBurnOnReadTTL())
                .setLastUpdateTimestamp(SelrofenCore.coreContext.getAppClock().getCurrentTime());

        return builder.build();
    }

    /**
     * Creates a convo stub using a RoomState received in an update event or synchronize response.
     * @param roomState The roomState to create the corresponding convo stub from.
     * @return the conversation stub coming from the RoomState object.
     */
    public static SelrofenConvoInterface createSelrofenConvoStub(RoomState roomState) throws InvalidProtocolBufferException {

        ArrayList<SelrofenConvoUser> convoUserList = new ArrayList<>();
        // Throws InvalidProtocolBufferException if the info bytes do not parse; moderators become
        // MASTER members and no member gets a fourth-argument key.
        SwitchboardProto.SwitchboardMessage.RoomInfo info = SwitchboardProto.SwitchboardMessage.RoomInfo.parseFrom(roomState.getInfo());
        for (SwitchboardProto.SwitchboardMessage.RoomMember member : info.getMembershipList()) {
            convoUserList.add(
                new SelrofenConvoUser(member.getUsernameHash(),
                roomState.getVGroupID(),
                member.getModerator() ? SelrofenConvoUser.Role.MASTER : SelrofenConvoUser.Role.MEMBER,
                null));
        }

        // No last update time is set, so the Builder uses the current clock time; the stub is
        // flagged as syncing.
        return new Builder()
                .setvGroupID(roomState.getVGroupID())
                .setRoomType(getRoomTypeForVGroupID(roomState.getVGroupID()))
                .setUsers(convoUserList)
                .setSyncing(true).build();
    }

    /**
     * Called after members are loaded or added, so an existing self entry is reused and only gets
     * its transitive key filled in when it has none.
     */
    private void addSelfUser() {
        // Reads the self user through the session manager, so an active session is required.
        SelrofenUser selfUser = (SelrofenUser)SelrofenCore.coreContext.getSessionManager().getActiveSession().getUser();
        SelrofenConvoUser ourConvoUser = allUsers.get(selfUser.getServerIdHash());

        if (ourConvoUser == null) {
            Timber.i("Adding self user to convo with vGroupID: %s", vGroupID);
            ourConvoUser = new SelrofenConvoUser(
                    selfUser.getServerIdHash(),
                    vGroupID,
                    this.isGroupConversation() ? SelrofenConvoUser.Role.MASTER : SelrofenConvoUser.Role.MEMBER,
                    selfUser.getUserSigningKey());
            updateUser(ourConvoUser);
        } else if (!this.isSecureRoom() && ourConvoUser.getTransitiveKey() == null) {
            // In case the self user didn't have a transitive key, set it here.
            Timber.i("Updating self user transitive key for convo with vGroupID: %s", vGroupID);
            ourConvoUser.setTransitiveKey(ourConvoUser.getUser().getUserSigningKey());
            updateUser(ourConvoUser);
        }
    }

    public String getVGroupID() {
        return vGroupID;
    }
    public void setVGroupID(String vGroupID) {
        // Write-once: a convo already holding "G1" ignores setVGroupID("G2") and marks no change.
        if (TextUtils.isEmpty(this.vGroupID)) {
            this.vGroupID = vGroupID;
            changeMade();
        }
    }

    public RoomType getRoomType() {
        return roomType;
    }

    public void setRoomType(RoomType roomType) {
        this.roomType = roomType;
        changeMade();
    }

    public boolean isSecureRoom() {
        return this.roomType == RoomType.SECURE_ROOM;
    }

    public boolean isPrivateChat() {
        return this.roomType == RoomType.PRIVATE_CHAT;
    }

    public boolean isGroupConversation() {
        return this.roomType == RoomType.GROUP_CONVERSATION;
    }

    public String getName() {
        String convoName = "";
        // 1:1 chats ignore the stored name and show the other member's primary name; groups with
        // no stored name get one generated from their members on each call; rooms return the
        // stored name even when it is empty.
        switch (roomType) {
            case GROUP_CONVERSATION:
                if (name.isEmpty()) {
                    convoName = generateConversationName(this.getAllUsers());
                } else {
                    convoName = name;
                }
                break;
            case SECURE_ROOM:
                convoName = name;
                break;
            default:
                convoName = name;
                break;
            case PRIVATE_CHAT:
                convoName = getOneToOneUser().getUser().getPrimaryName();
                break;
        }

        return convoName;
    }
    public void setName(String name) {
        // Names are stored only for rooms and groups; on a 1:1 chat the call does nothing.
        if(isSecureRoom() || isGroupConversation()) {
            this.name = name;
            changeMade();
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        changeMade();
    }

    public long getTTL() {
        return ttl;
    }
    public void setTTL(long ttlMillis) {
        this.ttl = ttlMillis;
        changeMade();
    }

    public long getBurnOnRead() {
        return bor;
    }
    public void setBurnOnRead(long borMillis) {
        this.bor = borMillis;
        changeMade();
    }

    public boolean isHidden() {
        return isHidden;
    }
    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
        changeMade();
    }

    public boolean isSyncing() {
        return isSyncing;
    }
    public void setSyncing(boolean syncing) {
        this.isSyncing = syncing;
        changeMade();
    }

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }
    public void setLastUpdateTimestamp(long lastUpdateTimestamp) {
        setLastUpdateTimestamp(lastUpdateTimestamp, false);
    }
    public void setLastUpdateTimestamp(long lastUpdateTimestamp, boolean overwriteTimestamp) {
        // Only moves forward unless overwriting: with 100 stored, 90 is ignored, 120 is kept, and
        // 90 with overwriteTimestamp true is kept.
        if (lastUpdateTimestamp > this.lastUpdateTimestamp || overwriteTimestamp) {
            this.lastUpdateTimestamp = lastUpdateTimestamp;
            changeMade();
        }
    }
    public String getLastUpdateTimestampString() {
        long lastUpdatedTimestamp = getLastUpdateTimestamp();
        return CoreUtils.formatTimestamp(lastUpdatedTimestamp);
    }

    public long getLastConvoReadTimestamp() {
        return lastConvoReadTimestamp;
    }
    public void setLastConvoReadTimestamp(long lastConvoReadTimestamp) {
        this.lastConvoReadTimestamp = lastConvoReadTimestamp;
        changeMade();
    }

    public long getLastMessageReadTimestamp() {
        return lastMessageReadTimestamp;
    }
    public void setLastMessageReadTimestamp(long lastMessageReadTimestamp) {
        this.lastMessageReadTimestamp = lastMessageReadTimestamp;
        changeMade();
    }
    public long getLastOutgoingMessageTimestamp() {
        return lastOutgoingMessageTimestamp;
    }

    public void setLastOutgoingMessageTimestamp(long lastOutgoingMessageTimestamp) {
        this.lastOutgoingMessageTimestamp = lastOutgoingMessageTimestamp;
        changeMade();
    }

    public boolean didValidateUsers() {
        return didValidateUsers;
    }

    public void setDidValidateUsers(boolean didValidateUsers) {
        this.didValidateUsers = didValidateUsers;
        changeMade();
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }
    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount >= 0 ? unreadMessageCount : 0;
        changeMade();
    }
    /**
     * Unlike setUnreadMessageCount(0), this also zeroes the mention count.
     */
    public void clearUnreadMessageCount() {
        this.unreadMessageCount = 0;
        this.unreadMentionMessageCount = 0;
        changeMade();
    }
    public void decrementUnreadMessageCount() {
        // Stops at 0, yet changeMade is called even when the count did not change.
        if (this.unreadMessageCount > 0) {
            this.unreadMessageCount--;
        }

        changeMade();
    }
    public void incrementUnreadMessageCount() {
        this.unreadMessageCount++;
        changeMade();
    }

    public int getUnreadMentionMessageCount() {
        return unreadMentionMessageCount;
    }
    public void setUnreadMentionMessageCount(int unreadMentionMessageCount) {
        this.unreadMentionMessageCount = unreadMentionMessageCount >= 0 ? unreadMentionMessageCount : 0;
        changeMade();
    }
    public void decrementUnreadMentionMessageCount() {
        if (this.unreadMentionMessageCount > 0) {
            this.unreadMentionMessageCount--;
        }

        changeMade();
    }
    public void incrementUnreadMentionMessageCount() {
        this.unreadMentionMessageCount++;
        changeMade();
    }
    public int getUnacknowledgedMessageCount() {
        return unacknowledgedMessageCount;
    }
    public void setUnacknowledgedMessageCount(int unacknowledgedMessageCount) {
        this.unacknowledgedMessageCount = unacknowledgedMessageCount >= 0 ? unacknowledgedMessageCount : 0;
        changeMade();
    }
    public void decrementUnacknowledgedMessageCount() {
        if (this.unacknowledgedMessageCount > 0) {
            this.unacknowledgedMessageCount--;
        }

        changeMade();
    }
    public void incrementUnacknowledgedMessageCount() {
        this.unacknowledgedMessageCount++;
        changeMade();
    }
    public void clearUnacknowledgedMessageCount() {
        this.unacknowledgedMessageCount = 0;
        changeMade();
    }

  public NotificationMode getNotificationMode() {
    return notificationMode;
  }

  public void setNotificationMode(NotificationMode mode) {
    if (mode != null) {
      notificationMode = mode;
      changeMade();
    }
  }

  public boolean getNotificationContentEnabled() {
    return this.notificationContentEnabled;
  }

  public void setNotificationContentEnabled(boolean contentEnabled) {
    this.notificationContentEnabled = contentEnabled;
    changeMade();
  }

    public String getCurrentDraft() {
        return currentDraft;
    }
    public void setCurrentDraft(String currentDraft) {
        this.currentDraft = currentDraft;
        changeMade();
    }

    public boolean hasOngoingCall() {
        return hasOngoingCall;
    }
    public void setHasOngoingCall(boolean hasOngoingCall) {
        // While this flag is true, setLastUserVisibleMessage accepts only call messages.
        Timber.i(vGroupID + " Setting hasOngoingCall to " + hasOngoingCall);
        this.hasOngoingCall = hasOngoingCall;
        changeMade();
    }


    public boolean didDismissBotBanner() {
        return this.dismissedBotBanner;
    }

    public void setDismissedBotBanner(boolean didDismiss) {
        // Marks a change only when the value actually flips, unlike most setters here.
        boolean changed = this.dismissedBotBanner != didDismiss;
        this.dismissedBotBanner = didDismiss;
        if (changed){
            changeMade();
        }
    }

    public long getGeneration() {
        return generation;
    }
    public void setGeneration(long generation) {
        this.generation = generation;
        changeMade();
    }

    public long getRoomVersion() {
        return roomVersion;
    }
    public void setRoomVersion(long roomVersion) {
        this.roomVersion = roomVersion;
        changeMade();
    }

    public byte[] getRoomKey() {
        return roomKey;
    }
    public void setRoomKey(byte[] roomKey) {
        // A null or empty key is logged but still stored.
        if (roomKey == null || roomKey.length == 0) {
            Timber.w("Setting null or empty room key for %s", vGroupID);
        }
        this.roomKey = roomKey;
        changeMade();
    }

    /**
     * @return if room is using CRS (room version 2 or later)
     */
    public boolean supportsCRS() {
        // restoreFromBackup uses this to decide whether generation and room key are taken from a
        // backup.
        return getRoomVersion() >= 2L;
    }

  public static SelrofenConvoRecoveryInfo getLastControlMessageInfo(String vGroupID) {
    // getRecoveryInfos sorts newest first, so index 0 is the most recent control record for the
    // group, or null when there is none.
    List<SelrofenConvoRecoveryInfo> recoveryInfos = getRecoveryInfos(vGroupID);

    if (!recoveryInfos.isEmpty()) {
      return recoveryInfos.get(0);
    }

    return null;
  }

  public static SelrofenConvoRecoveryInfo getLastStateControlMessageInfo(String vGroupID) {
    List<SelrofenConvoRecoveryInfo> recoveryInfos = getRecoveryInfos(vGroupID);

    if (!recoveryInfos.isEmpty()) {
      // Skips leave-room records and returns the newest of the rest, or null if only leave records
      // exist.
      for (SelrofenConvoRecoveryInfo recoveryInfo : recoveryInfos) {
        if (recoveryInfo.getMsgType() != SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_LEAVEROOM.getValue()) {
          return recoveryInfo;
        }
      }
    }

    return null;
  }

    public static void setLastControlMessage(SelrofenMessageInterface msg) {
        // Clears every stored record for the group before inserting, so afterwards only this
        // message's record remains; addLeaveMessage appends without clearing, so leave records can
        // build up until the next call here.
        clearControlMessageInfo(msg.getVGroupId());
        addControlMessageInfo(msg);
    }

    public static void addLeaveMessage(SelrofenMessageInterface msg) {
        addControlMessageInfo(msg);
    }

  public static List<SelrofenConvoRecoveryInfo> getRecoveryInfos(String vGroupID) {
    List<SelrofenConvoRecoveryInfo> infos = new ArrayList<SelrofenConvoRecoveryInfo>();
    // Rows are ordered by timestamp descending, newest first.
    Cursor dbCursor = SelrofenDBAdapter.getDatabase().query(Schema.TABLE_CONTROL_MESSAGE,
        null,
        String.format("%s = ?", Schema.KEY_controlMessage_vGroupID),
        new String[] { vGroupID },
        null,
        null,
        String.format("%s DESC", Schema.KEY_controlMessage_timestamp));

    if (dbCursor.moveToFirst()) {
      do {
        String messageID = dbCursor.getString(dbCursor.getColumnIndex(Schema.KEY_controlMessage_messageID));
        String senderUserIDHash = dbCursor.getString(dbCursor.getColumnIndex(Schema.KEY_controlMessage_senderUserIDHash));
        String senderAppIDHash = dbCursor.getString(dbCursor.getColumnIndex(Schema.KEY_controlMessage_senderAppIDHash));
        int msgType = dbCursor.getInt(dbCursor.getColumnIndex(Schema.KEY_controlMessage_msgType));
        long timestamp = dbCursor.getLong(dbCursor.getColumnIndex(Schema.KEY_controlMessage_timestamp));
        byte[] messageKey = dbCursor.getBlob(dbCursor.getColumnIndex(Schema.KEY_controlMessage_messageKey));

        // A null stored key becomes an empty array, the same value addControlMessageInfo stores
        // for a null key.
        if (messageKey == null) {
          messageKey = new byte[0];
        }

        SelrofenConvoRecoveryInfo recoveryInfo = new SelrofenConvoRecoveryInfo(vGroupID, messageID, messageKey, senderUserIDHash, senderAppIDHash, msgType, timestamp);
        infos.add(recoveryInfo);
      } while(dbCursor.moveToNext());
    }

    dbCursor.close();
    return infos;
  }

  private static void clearControlMessageInfo(String vGroupID) {
    // Deletes every control record for the group.
    SelrofenDBAdapter.getDatabase().delete(Schema.TABLE_CONTROL_MESSAGE,
                                        String.format("%s = ?", Schema.KEY_controlMessage_vGroupID),
                                        new String[] { vGroupID });
  }

  private static void addControlMessageInfo(SelrofenMessageInterface msg) {
    // The message needs a sender and a sender app, since the sender's server ID hash and the app's
    // server app ID are stored.
    addControlMessageInfo(msg.getVGroupId(),
                          msg.getSrvMsgID(),
                          msg.getCachedKey(),
                          msg.getSender().getServerIdHash(),
                          msg.getSenderApp().getServerAppID(),
                          msg.getMessageType(),
                          msg.getMsgTimestamp());
  }

  public static void addControlMessageInfo(String vGroupID,
                                           String messageID,
                                           byte[] messageKey,
                                           String senderUserIDHash,
                                           String senderAppIDHash,
                                           SelrofenMsgType msgType,
                                           long timestamp) {
    // Types outside the control class are ignored, so callers can pass any message type.
    if (msgType.getMsgClass() != SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
      return;
    }

    ContentValues values = new ContentValues();
    values.put(Schema.KEY_controlMessage_vGroupID, vGroupID);
    values.put(Schema.KEY_controlMessage_messageID, messageID);
    values.put(Schema.KEY_controlMessage_messageKey, messageKey != null ? messageKey : new byte[0]);
    values.put(Schema.KEY_controlMessage_senderUserIDHash, senderUserIDHash);
    values.put(Schema.KEY_controlMessage_senderAppIDHash, senderAppIDHash);
    values.put(Schema.KEY_controlMessage_msgType, msgType.getValue());
    values.put(Schema.KEY_controlMessage_timestamp, timestamp);

    SelrofenDBAdapter.getDatabase().insert(Schema.TABLE_CONTROL_MESSAGE, null, values);
  }

    public ArrayList<SelrofenConvoUser> getAllUsers() {
        // Returns a copy, so syncConvoState and getConvoBackup can remove users while looping over
        // it.
        return new ArrayList<SelrofenConvoUser>(allUsers.values());
    }

    public void setAllUsers(Collection<SelrofenConvoUser> allUsers) {
        // Replaces the map instead of removing entries, so users dropped this way are not deleted
        // from the database, unlike with removeUser.
        this.allUsers = new ConcurrentHashMap<>();
        for (SelrofenConvoUser user : allUsers) {
            addUser(user);
        }
    }
    public SelrofenConvoUser getUser(String senderImageHash) {
        // The lookup key is the user's server ID hash.
        return allUsers.get(senderImageHash);
    }

    public SelrofenConvoUser getSelfUser() {
        return getUser(SelrofenUser.getSelfUser().getServerIdHash());
    }

    public SelrofenConvoUser getOneToOneUser() {
        // Returns the first non-self member in the map's iteration order, which ConcurrentHashMap
        // does not define; with no such member it returns the self entry, which is null if the
        // self user is not in the map.
        for (SelrofenConvoUser user : getAllUsers()) {
            if (!user.getUser().isSelf()) {
                return user;
            }
        }

        // If there isn't a user that isn't the self user, return self user.
        Timber.w("Returning self user for 1:1 user");
        return getSelfUser();
    }

    public ArrayList<SelrofenConvoUser> getMembers() {
        ArrayList<SelrofenConvoUser> members = new ArrayList<>();
        for (SelrofenConvoUser user : allUsers.values()) {
            if (user.getRole() == SelrofenConvoUser.Role.MEMBER) {
                members.add(user);
            }
        }

        return members;
    }

    public ArrayList<SelrofenConvoUser> getMasters() {
        ArrayList<SelrofenConvoUser> masters = new ArrayList<>();
        for (SelrofenConvoUser user : allUsers.values()) {
            if (user.getRole() == SelrofenConvoUser.Role.MASTER) {
                masters.add(user);
            }
        }

        return masters;
    }

    public void addUser(SelrofenConvoUser user) {
        updateUser(user);
    }

    public void updateUser(SelrofenConvoUser user) {
        // Keyed by the user's server ID hash, so this replaces any entry for the same user.
        allUsers.put(user.getUser().getServerIdHash(), user);
        changeMade();
    }

    public SelrofenConvoUser removeUser(SelrofenConvoUser user) {
        return removeUser(user.getUser().getServerIdHash());
    }
    public SelrofenConvoUser removeUser(String userIDHash) {
        // Deletes the member's stored record immediately; a hash not in the map returns null and
        // deletes nothing.
        SelrofenConvoUser removedUser = allUsers.remove(userIDHash);
        if (removedUser != null) {
            removedUser.delete();
        }

        return removedUser;
    }

    public SelrofenMessageInterface getLastUserVisibleMessage() {
        return lastVisibleMessage;
    }

    /**
     * Decides in a fixed order: clear, reject a message from another convo, ignore sync call
     * messages, then accept unless a call is ongoing and the message is not a call message.
     */
    public void setLastUserVisibleMessage(SelrofenMessageInterface message) {
        try {
            if (message == null || message.isDeleted()) {
                this.lastVisibleMessageID = -1;
                lastVisibleMessage = null;
                changeMade();
            } else if (!vGroupID.equals(message.getVGroupId())) {
                String logMessage = "Attempted to set last message on wrong convo. This: "
                        + vGroupID + " Message: " + message.getVGroupId();
                if (TextUtils.isEmpty(message.getVGroupId())) {
                    logMessage += " Message ID: " + message.getSrvMsgID()
                            + " Message deleted: " + message.isDeleted()
                            + " Message type: " + message.getMessageType();
                }
                SelrofenBugReporter.report(new Exception(logMessage));
            } else if (message.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL
                    && MessageProto.MessageBody.parseFrom(message.getMessagePayload()).getCallmessage().hasSyncCall()) {
                // Sync call messages are not used as the last user visible message.
            } else if (!hasOngoingCall || message.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
                // Reached when no call is ongoing, or for a call message during one; a payload
                // that fails to parse in the sync-call check above ends in the catch below
                // instead.
                Timber.d("Setting last user visible message to %s", message.getSrvMsgID());

                lastVisibleMessage = message;
                lastVisibleMessageID = message.getID();
                changeMade();
            }
        } catch(Exception e) {
            // Any exception, including a protobuf parse failure, is only logged and the previous
            // last visible message stays.
            Timber.e(e);
        }
    }

    private void loadLastVisibleMessage() {
        // Nothing to load when the stored ID is negative, as with the -1 default.
        if (this.lastVisibleMessageID < 0) {
            return;
        }

        try {
            // Only the messageClass column is read, to pick which message type to construct from
            // the stored ID.
            Cursor dbCursor = SelrofenDBAdapter.getDatabase().query("Selrofen_Message",
                    new String[] { "messageClass" },
                    String.format("%s = ?", Schema._ID),
                    new String[] { Integer.toString(lastVisibleMessageID) },
                    null,
                    null,
                    null);

            if (dbCursor.moveToFirst()) {
                int msgClass = dbCursor.getInt(dbCursor.getColumnIndex("messageClass"));
                SelrofenMessage message;
                // Message class 1 is an incoming message.
                if (msgClass == SelrofenMessage.SELROFEN_INBOX_MSG_CLASS) {
                    message = new SelrofenInbox(lastVisibleMessageID);
                } else {
                    message = new SelrofenOutbox(lastVisibleMessageID);
                }

                // Use the message only if it belongs to this convo and isn't a hidden file management control message.
                if (!message.getVGroupId().equals(vGroupID)
                        || ControlMessageUtil.isHiddenFileManagementControlMessage(message)) {
                    // Clearing both fields first means the refresh below starts from no message
                    // and leaves none if no row qualifies.
                    lastVisibleMessageID = -1;
                    lastVisibleMessage = null;

                    // Go through the messages and find the latest one that can be shown.
                    refreshLastUserVisibleMessage();
                } else {
                    lastVisibleMessageID = message.getID();
                    lastVisibleMessage = message;
                }
            } else {
                // The stored ID points at no message row, so it is dropped.
                lastVisibleMessageID = -1;
                lastVisibleMessage = null;
            }

            dbCursor.close();
        } catch(Exception e) {
            Timber.e(e);
        }
    }

    public void refreshLastUserVisibleMessage() {
        try {
            // Picks the newest message in this group, excluding nine message types and rows whose
            // isHidden is "1". The placeholders pair by position with the argument array,
            // vGroupID, then the nine excluded types, then isHidden, so excluding another type
            // means adding to both.
            Cursor dbCursor = SelrofenDBAdapter.getDatabase().query("Selrofen_Message",
                    new String[] { BaseColumns._ID, "messageClass" },
                    String.format("%s = ? AND %s != ? AND %s != ? AND %s != ? AND %s != ? AND %s != ? AND %s != ? AND %s != ? AND %s != ? AND %s != ? AND %s != ?",
                            "vGroupID",
                            "messageType",
                            "messageType",
                            "messageType",
                            "messageType",
                            "messageType",
                            "messageType",
                            "messageType",
                            "messageType",
                            "messageType",
                            "isHidden"),
                    new String[] {
                            vGroupID,
                            SelrofenMsgType.SELROFEN_MSGTYPE_DECRYPTION_ERROR.getMsgTypeString(),
                            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMWTF.getMsgTypeString(),
                            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST.getMsgTypeString(),
                            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMTITF.getMsgTypeString(),
                            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_RESPONSE.getMsgTypeString(),
                            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE.getMsgTypeString(),
                            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MESSAGEATTRIBUTEMESSAGE.getMsgTypeString(),
                            SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE.getMsgTypeString(),
                            SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE.getMsgTypeString(),
                            "1" },
                    null,
                    null,
                    String.format("%s DESC", "timestamp"));

            if (dbCursor.moveToFirst()) {
              do {
                int messageID = dbCursor.getInt(dbCursor.getColumnIndex(Schema._ID));
                int msgClass = dbCursor.getInt(dbCursor.getColumnIndex("messageClass"));
                SelrofenMessage message;
                // Message class 1 is an incoming message.
                if (msgClass == SelrofenMessage.SELROFEN_INBOX_MSG_CLASS) {
                    message = new SelrofenInbox(messageID);
                } else {
                    message = new SelrofenOutbox(messageID);
                }

                // Skip hidden file management control messages.
                if (!ControlMessageUtil.isHiddenFileManagementControlMessage(message)) {
                  // Needs an active session; with none, the exception is caught and logged below.
                  boolean isunlockMessagesEnabled = SelrofenSession.getActiveSession().getSettings().isUnlockMessagesEnabled();
                  boolean isUnread = message.getReadState() == SelrofenMessage.ReadState.UNREAD;
                  boolean isLocked = isUnread && (!isunlockMessagesEnabled);
                  boolean isBOR = isUnread && (message.getBurnOnReadTTL() > 0);
                  if (!isUnread
                          ||  (!isLocked && isBOR == false)) {

                    setLastUserVisibleMessage(message);
                    break;
                  }
                }
              } while(dbCursor.moveToNext());
            } else {
              // With no candidate rows at all, the last visible message is cleared; if rows exist
              // but none qualify, the current value is kept.
              setLastUserVisibleMessage(null);
            }

            dbCursor.close();
        } catch(Exception e) {
            Timber.e(e);
        }
    }

    public void refreshRetryableMessagesCount(boolean forceRefresh) {
        // Queries only when the count is unknown (negative) or the caller forces it; the result is
        // the number of this group's messages in the UNSENT_RETRYABLE sent state.
        if ((this.retryableMessagesCount < 0) || forceRefresh) {
            try {
                Cursor dbCursor = SelrofenDBAdapter.getDatabase().query("Selrofen_Message",
                        new String[]{"vGroupID",
                                "sentState"},
                        String.format("%s = ? AND %s = ?",
                               "vGroupID",
                                "sentState"),
                        new String[]{vGroupID,
                                     SelrofenMessage.SentState.UNSENT_RETRYABLE.id.toString()},
                        null,
                        null,
                        String.format("%s DESC", "timestamp"));

                // Only the row count is used; the columns and ordering do not affect it.
                int messageCount = dbCursor.getCount();

                dbCursor.close();

                // Goes through the setter, which clamps and marks a change, so once saved the
                // count is no longer negative and later loads with forceRefresh false skip the
                // query.
                setRetryableMessagesCount(messageCount);
            } catch(Exception e) {
                Timber.e(e);
            }
        }
    }

    public int getRetryableMessagesCount() {
        return retryableMessagesCount;
    }
    public void setRetryableMessagesCount(int retryableMessagesCount) {
        this.retryableMessagesCount = Math.max (retryableMessagesCount,  0);
        changeMade();
    }
    public void incrementRetryableMessagesCount() {
        this.retryableMessagesCount = this.retryableMessagesCount + 1;
        changeMade();
    }
    public void decrementRetryableMessagesCount() {
        // Stops at 0 and, unlike the other decrements, marks a change only when it actually
        // decrements.
        if (this.retryableMessagesCount > 0) {
            this.retryableMessagesCount = this.retryableMessagesCount - 1;
            changeMade();
        }
    }
    public boolean isRetryingMessages() {
        return retryableMessagesCount > 0;
    }

    // Generates a backup for the convo
    @Override
    public SelrofenConvoBackup getConvoBackup() {
        // Returns null for a convo with no vGroupID, a 1:1 chat with no other member, or a room or
        // group still syncing.
        if (TextUtils.isEmpty(vGroupID)) {
            Timber.e("Skipping convo backup with missing vGroupID");
            return null;
        } else if (this.isPrivateChat() && (this.getOneToOneUser() == null || this.getOneToOneUser().getUser().isSelf())) {
            Timber.e("Skipping 1:1 convo backup because there's no other user: %s", vGroupID);
            return null;
        } else if (!this.isPrivateChat() && this.isSyncing()) {
            Timber.e("Skipping room/group because it's still syncing: %s", vGroupID);
            return null;
        }

        // Don't back up compliance bot server hashes
        String complianceBotServerIDHash = null;
        // The compliance bot is removed from the convo itself, not just from the backup, and
        // removeUser deletes its member record; device config is used when compliance mode has
        // one, otherwise the session settings on pro.
        if ((SelrofenCore.isInComplianceMode() && SelrofenCore.getDeviceConfig().exists())
                && SelrofenCore.getDeviceConfig().isComplianceBotEnabled()) {
            complianceBotServerIDHash = SelrofenCore.getDeviceConfig().getComplianceBotServerIDHash();
            for (SelrofenConvoUser user : this.getAllUsers()) {
                String serverIDHash = user.getUser().getServerIdHash();
                if (serverIDHash.equals(complianceBotServerIDHash)) {
                    Timber.w("Removing compliance bot from convo: %s", vGroupID);
                    this.removeUser(user);
                }
            }
        } else if (SelrofenCore.isInComplianceMode() && SelrofenCore.isPro()) {
            Session session = SelrofenSession.getActiveSession();
            if (session != null) {
                SelrofenSettings settings = session.getSettings();
                if (settings.isComplianceBotEnabled()) {
                    String complianceBotServerIdHash = settings.getComplianceBotServerIDHash();
                    for (SelrofenConvoUser user : this.getAllUsers()) {
                        String serverIDHash = user.getUser().getServerIdHash();
                        if (serverIDHash.equals(complianceBotServerIdHash)) {
                            Timber.w("Removing compliance bot from convo: %s", vGroupID);
                            this.removeUser(user);
                        }
                    }
                }
            }
        }

        ArrayList<SelrofenConvoMember> members = new ArrayList<>();
        ArrayList<String> masters = new ArrayList<>();
        // Rooms and groups list every member, self included, plus the hashes of masters; 1:1 chats
        // list only the other member.
        if (this.isSecureRoom() || this.isGroupConversation()) {
            for (SelrofenConvoUser user : this.getAllUsers()) {
                SelrofenUserInterface convoUser = user.getUser();
                if (user.getRole() == SelrofenConvoUser.Role.MASTER) {
                    masters.add(convoUser.getServerIdHash());
                }

                members.add(new SelrofenConvoMember(convoUser.getServerIdHash(), convoUser.getUserAlias()));
            }
        } else if (this.isPrivateChat()) {
            // Only add the other user in the room
            SelrofenConvoUser otherUser = this.getOneToOneUser();
            SelrofenUserInterface user = otherUser.getUser();
            members.add(new SelrofenConvoMember(user.getServerIdHash(), user.getUserAlias()));
        }

        // Name comes from getName, so a group with no stored name backs up its generated name and
        // a 1:1 chat the other member's primary name.
        return new SelrofenConvoBackup(
                SelrofenConvoBackup.SelrofenConvoInfoType.fromRoomType(roomType).getValue(),
                members.toArray(new SelrofenConvoMember[members.size()]),
                getVGroupID(),
                getTTL(),
                getBurnOnRead(),
                getName(),
                getDescription(),
                masters.toArray(new String[masters.size()]),
                this.getPrivatePropertiesPayload(),
                this.getRoomKey(),
                this.getGeneration(),
                this.getRoomVersion()
        );
    }

    @Override
    public boolean syncConvoState(SelrofenMessageInterface selrofenMessage) {
        Timber.i("Syncing convo state with message: %s", selrofenMessage.getSrvMsgID());

      try {
            // Returns false, with a report, when the payload has no parsable body, and false when
            // the control part has no update; any exception is logged and also yields false.
            MessageProto.MessageBody body = ControlMessageUtil.parseMessageBody(selrofenMessage.getMessagePayload());
            if (body == null) {
                SelrofenBugReporter.report(new Exception("Unable to sync convo state with message, missing protobuf"), Severity.ERROR);
                Timber.e("Unable to parse message payload");
                return false;
            }
            if (!body.getControl().hasUpdate()) {
                Timber.e("Control message has no update packet");
                return false;
            }

            boolean isValid = syncConvoState(body.getControl().getUpdate());

            // Zero members after syncing is reported, but the sync result is still returned.
            if (this.getAllUsers().size() == 0) {
                SelrofenBugReporter.report(new Exception("Synced convo has 0 members. Message: " + selrofenMessage.getSrvMsgID()), Severity.ERROR);
            }

            return isValid;
        } catch (Exception e) {
            Timber.e(e);
        }

        return false;
    }

    @Override
    public boolean syncConvoState(MessageProto.MessageBody.Control.State state) {
        Timber.i("Syncing convo %s with new state", vGroupID);

        try {

            // Settings are assigned straight to the fields, so setName's room-type check does not
            // apply here.
            if (state.hasSettings()) {
                Timber.i("Syncing convo settings");

                MessageProto.MessageBody.Control.Settings settings = state.getSettings();
                // StringsKt.take keeps at most that many characters: a 60-character title is cut
                // to its first 54, and a description to its first 140.
                this.name = StringsKt.take(settings.getTitle(), ROOM_NAME_LENGTH_MAX);
                this.description = StringsKt.take(settings.getDesc(), ROOM_DESCRIPTION_LENGTH_MAX);
                this.ttl = settings.getTtl();
                this.bor = settings.getBor();
            }

            // Update who is in the convo
            // Remove current set of convo users
            for (SelrofenConvoUser user : this.getAllUsers()) {
                // Every current member is removed and its record deleted before the active list is
                // re-added, so any member, self included, absent from the state's active list is
                // dropped.
                Timber.d("Removing current user: %s", user.getUser().getUserAlias());
                this.removeUser(user);
            }

            for (MessageProto.MessageBody.Control.RoomMember roomMember : state.getActiveMembersList()) {
                SelrofenConvoUser member = SelrofenConvoUser.fromRoomMember(this.vGroupID, roomMember);
                Timber.d("Adding active room member: %s master: %b", member.getUser().getUserAlias(), member.getRole() == SelrofenConvoUser.Role.MASTER);
                this.addUser(member);
                // Each active member is saved right away, so the member table changes before the
                // convo itself is saved.
                member.save();
            }

            // Deleted members are removed after the adds, so a hash listed as both active and
            // deleted ends up removed.
            List<String> users = state.getDeletedMembersList();
            for (String user : users) {
                Timber.d("Removing deleted user: %s", user);
                this.removeUser(user);
            }

            if (state.hasRoomVersion()) {
                // For SR CRS, we need to track room version, room key, and generation
                if (state.getRoomVersion() > this.roomVersion) {
                    Timber.i("Migrating room from v%d to v%d", this.roomVersion, state.getRoomVersion());
                }
                // The version from state replaces the stored one even when lower; the cast narrows
                // to int before widening back to long.
                this.roomVersion = (int) state.getRoomVersion();

                // For version 2 and later a missing generation or room key returns false, but the
                // settings, members and version changed above are kept.
                if (this.roomVersion >= 2L) {
                    Timber.i("Syncing CRS room values");

                    if (state.hasGeneration()) {
                        this.generation = (int) state.getGeneration();
                    } else {
                        Timber.e("State is missing required CRS generation");
                        return false;
                    }
                    if (state.hasRoomKey()) {
                        this.roomKey = state.getRoomKey().toByteArray();
                    } else {
                        Timber.e("State is missing required CRS room key");
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is reported and yields false; changes made before it stay in place.
            Timber.e(e);
            SelrofenBugReporter.report(e, Severity.ERROR);
            Timber.e("Unable to sync convo state");
            return false;
        }

        return true;
    }

    /**
     * Converts only MEMBER-role users; masters come from getControlMessageMasters, so a full
     * membership list needs both.
     */
    public ArrayList<MessageProto.MessageBody.Control.RoomMember> getControlMessageMembers() {
        ArrayList<MessageProto.MessageBody.Control.RoomMember> roomMembers = new ArrayList<>();
        for (SelrofenConvoUser user : this.getMembers()) {
            roomMembers.add(user.toRoomMember());
        }
        return roomMembers;
    }

    public ArrayList<MessageProto.MessageBody.Control.RoomMember> getControlMessageMasters() {
        ArrayList<MessageProto.MessageBody.Control.RoomMember> roomMembers = new ArrayList<>();
        for (SelrofenConvoUser user : this.getMasters()) {
            roomMembers.add(user.toRoomMember());
        }
        return roomMembers;
    }

    @Override
    public MessageProto.MessageBody.Control.Settings getControlMessageSettings() {
        // ttl and bor are always included; title and description only for rooms and groups, so a
        // 1:1 chat's settings carry no name.
        MessageProto.MessageBody.Control.Settings.Builder settingsBuilder =
                MessageProto.MessageBody.Control.Settings.newBuilder()
                        .setTtl(ttl)
                        .setBor(bor);

        if (this.isSecureRoom() || this.isGroupConversation()) {
            settingsBuilder
                    .setTitle(name)
                    .setDesc(description);
        }

        return settingsBuilder.build();
    }

    public void cleanUpMessages() {
        Timber.i("Deleting all expired messages for convo %s", vGroupID);
        SelrofenMessage.deleteExpiredMessages(vGroupID);
    }

    @Override
    public boolean delete() {
        Timber.i("Deleting convo with vGroupID: %s", vGroupID);

        // Dependent data goes first: messages, control records, the file vault and each member
        // record, and only then the convo row.
        SelrofenMessage.deleteAllMessages(vGroupID);
        SelrofenConvo.clearControlMessageInfo(vGroupID);
        SelrofenCore.coreContext.getFileVaultManager().deleteFileVault(vGroupID);

        for (SelrofenConvoUser user : getAllUsers()) {
            user.delete();
        }

        int rowsAffected = SelrofenDBAdapter.getDatabase().delete(Schema.TABLE,
                String.format("%s = ?", Schema._ID),
                new String[]{ String.valueOf(id)});
        // The result reflects only whether the convo row was deleted; super.delete runs either
        // way.
        boolean result = rowsAffected > 0;

        super.delete();

        return result;
    }

    @Override
    public boolean save() {
        // The base class save runs first and can stop the whole save.
        if (!super.save()) {
            return false;
        }

        // A convo without a vGroupID is not saved, since that column is UNIQUE and the message and
        // member queries here select by it.
        if (TextUtils.isEmpty(vGroupID)) {
            Timber.e("Unable to save convo, missing vGroupID");
            return false;
        }

        boolean result = true;
        ContentValues values = new ContentValues();
        values.put(Schema.KEY_vGroupID, vGroupID);
        values.put(Schema.KEY_roomType, roomType.getValue());
        values.put(Schema.KEY_name, name);
        values.put(Schema.KEY_description, description);
        // ttl goes through the active session's encoder, matching the decoder the loaders use; bor
        // is stored plain.
        values.put(Schema.KEY_ttl, SelrofenSession.activeSessionEncodeUserNumber(ttl, new SelrofenStatus(1)));
        values.put(Schema.KEY_bor, bor);
        values.put(Schema.KEY_isHidden, isHidden ? 1 : 0);
        values.put(Schema.KEY_isSyncing, isSyncing ? 1 : 0);
        values.put(Schema.KEY_hasOngoingCall, hasOngoingCall ? 1 : 0);
        values.put(Schema.KEY_didValidateUsers, didValidateUsers ? 1 : 0);
        values.put(Schema.KEY_lastUpdatedTimestamp, lastUpdateTimestamp);
        values.put(Schema.KEY_convoReadTimestamp, lastConvoReadTimestamp);
        values.put(Schema.KEY_messageReadTimestamp, lastMessageReadTimestamp);
        values.put(Schema.KEY_unreadMessageCount, unreadMessageCount);
        values.put(Schema.KEY_unreadMentionMessageCount, unreadMentionMessageCount);
        values.put(Schema.KEY_unacknowledgedMessageCount, unacknowledgedMessageCount);
        values.put(Schema.KEY_retryableMessagesCount, retryableMessagesCount);
        values.put(Schema.KEY_notificationMode, notificationMode.getDatabaseValue());
        values.put(Schema.KEY_enableNotificationContent, notificationContentEnabled ? 1 : 0);
        values.put(Schema.KEY_lastOutgoingMessageTimestamp, lastOutgoingMessageTimestamp);
        values.put(Schema.KEY_lastVisibleMessageID, lastVisibleMessageID);
        values.put(Schema.KEY_convoPrivateSettings, this.convoPrivateSettingPayload);
        values.put(Schema.KEY_dismissedBotBanner, dismissedBotBanner ? 1 : 0);

        values.put(Schema.KEY_generation, generation);
        values.put(Schema.KEY_roomVersion, roomVersion);
        values.put(Schema.KEY_roomKey, roomKey);

        // A known id updates that row. An unsaved convo (-1) uses replace, which with the UNIQUE
        // vGroupID replaces any existing row holding the same ID, and the new row ID becomes this
        // convo's id.
        if (id != -1) {
            result = SelrofenDBAdapter.getDatabase().update(Schema.TABLE,
                    values,
                    String.format("%s = ?", Schema._ID),
                    new String[]{String.valueOf(id)}) > 0;
        } else {
            id = (int)SelrofenDBAdapter.getDatabase().replace(Schema.TABLE, null, values);
            // replace returns -1 when the insert fails, and the cast keeps that value.
            if (id == -1) {
                result = false;
            }
        }

        // Members are saved after the row, each given this vGroupID if it had none; their save
        // results do not change the return value.
        for (SelrofenConvoUser convoUser : this.getAllUsers()) {
            if (convoUser.getVGroupID() == null) {
                convoUser.setVGroupID(this.vGroupID);
            }

            convoUser.save();
        }

        if (!result) {
            Timber.e("Unable to save convo %s", vGroupID);
        }

        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SelrofenConvo)) {
            return false;
        }

        SelrofenConvo convo = (SelrofenConvo)other;
        // Equality is by vGroupID alone, so two objects loaded separately for the same convo are
        // equal.
        return convo.getVGroupID().equals(this.getVGroupID());
    }

  /**
   * Given the master list of security levels for this Enterprise and all of the users that belong to the conversation,
   * find the user with the lowest security level and return that. If there are no users in the convo, or there is no
   * active session, then null is returned.
   *
   * @return The security level with the lowest level, null if there are no users in the convo.
   */
  @Override
  public SelrofenSecurityLevel getLowestSecurityLevel() {
    SelrofenSettings settings;
    Session session = SelrofenSession.getActiveSession();
    if (session != null) {
      settings = session.getSettings();
    } else {
      return null;
    }

    List<SelrofenSecurityLevel> securityLevels = settings.getSecurityLevels();

    SelrofenSecurityLevel lowestSecurityLevel = null;
    int currentLevel = Integer.MAX_VALUE;
    SelrofenSecurityLevel unclassifiedLevel = null;

    // Retrieve Unclassified SelrofenSecurityLevel
    for (SelrofenSecurityLevel securityLevel : securityLevels) {
      // The entry whose level is 0 serves as the unclassified level; if several have level 0 the
      // last one wins, and if none does it stays null.
      if (securityLevel.getLevel() == 0) {
        unclassifiedLevel = securityLevel;
      }
    }

    for (SelrofenConvoUser convoUser : this.getAllUsers()) {
      int securityId = convoUser.getUser().getSecurityLevel();

      SelrofenSecurityLevel userSecurityLevel;
      // Security ID 0 maps straight to the unclassified level; other IDs are matched against each
      // entry's security ID, the last match winning.
      if (securityId == 0) {
        userSecurityLevel = unclassifiedLevel;
      } else {
        userSecurityLevel = null;

        // Find the user's security level in the settings.
        for (SelrofenSecurityLevel securityLevel : securityLevels) {
          if (securityLevel.getSecurityId() == securityId) {
            userSecurityLevel = securityLevel;
          }
        }
      }

      // If we couldn't find the user's security level, fall back to the unclassified level.
      if (userSecurityLevel == null)
      {
        userSecurityLevel = unclassifiedLevel;
      }

      // A user with no level found and no unclassified entry counts as level 0.
      int securityLevel = userSecurityLevel != null ? userSecurityLevel.getLevel() : 0;

      // Keeps the first user seen at the lowest level; only a strictly lower level replaces it.
      // Example: users at levels 2, 1 and 1 give the level-1 entry of the second user.
      if (lowestSecurityLevel != null && securityLevel >= currentLevel) {
        continue;
      } else {
        lowestSecurityLevel = userSecurityLevel;
      }

      currentLevel = securityLevel;
    }

    return lowestSecurityLevel;
  }


  /**
   * Builds the protobuf backup from prepared SelrofenConvoBackup objects and returns its
   * serialized bytes; no encryption is applied in this method.
   */
  public static byte[] selrofenConvoBackupCreate(SelrofenConvoBackup[] backups, long version) {
      ArrayList<ConvoBackupProto.ConvoBackup.ConvoInfo> convoInfos = new ArrayList<>();
      ArrayList<ConvoBackupProto.ConvoBackup.RoomInfo> roomInfos = new ArrayList<>();
      for (SelrofenConvoBackup backup : backups) {
          // 1:1 backups become ConvoInfo entries with participants and ttl/bor only; every other
          // type becomes a RoomInfo whose State also carries title, description and master flags.
          if (backup.getType() == SelrofenConvoBackup.SelrofenConvoInfoType.PRIVATE_CHAT.getValue()) {
              ArrayList<MessageProto.MessageBody.Control.RoomMember> members = new ArrayList<>();
              for (SelrofenConvoMember member : backup.getMembership()) {
                  members.add(MessageProto.MessageBody.Control.RoomMember.newBuilder()
                          .setIdhash(member.uid)
                          .setName(member.uname)
                          .build()
                  );
              }

              MessageProto.MessageBody.Control.Settings settings =
                      MessageProto.MessageBody.Control.Settings.newBuilder()
                              .setTtl(backup.getTtl())
                              .setBor(backup.getBOR())
                              .build();

              ConvoBackupProto.ConvoBackup.ConvoInfo.Builder infoBuilder = ConvoBackupProto.ConvoBackup.ConvoInfo.newBuilder()
                      .setVGroupID(backup.getVgroupid())
                      .addAllParticipants(members)
                      .setSettings(settings);

              // Private properties that fail to parse as ConvoPrivateProperties are left out with
              // no log; the entry is still written.
              if (backup.getPrivatePropertiesPayload() != null) {
                  try {
                      ConvoPrivatePropertiesProto.ConvoPrivateProperties convoPrivatePropertiesProto = ConvoPrivatePropertiesProto.ConvoPrivateProperties.parseFrom(backup.getPrivatePropertiesPayload());
                      infoBuilder.setPrivateProperties(convoPrivatePropertiesProto);
                  } catch (Exception e) {
                  }
              }
              convoInfos.add(infoBuilder.build());
          } else {
              // Master flags are set by checking each member's hash against the backup's master
              // list, so getMasters must not be null for a room or group.
              ArrayList<String> masters = new ArrayList<>(Arrays.asList(backup.getMasters()));
              ArrayList<MessageProto.MessageBody.Control.RoomMember> members = new ArrayList<>();
              for (SelrofenConvoMember member : backup.getMembership()) {
                  members.add(MessageProto.MessageBody.Control.RoomMember.newBuilder()
                          .setIdhash(member.uid)
                          .setName(member.uname)
                          .setMaster(masters.contains(member.uid))
                          .build()
                  );
              }

              MessageProto.MessageBody.Control.Settings settings =
                      MessageProto.MessageBody.Control.Settings.newBuilder()
                              .setTitle(backup.getTitle())
                              .setDesc(backup.getPurpose())
                              .setTtl(backup.getTtl())
                              .setBor(backup.getBOR())
                              .build();

              MessageProto.MessageBody.Control.State state = MessageProto.MessageBody.Control.State.newBuilder()
                      .setSettings(settings)
                      .addAllActiveMembers(members)
                      .build();

              ConvoBackupProto.ConvoBackup.RoomInfo.Builder roomInfoBuilder = ConvoBackupProto.ConvoBackup.RoomInfo.newBuilder()
                      .setVGroupID(backup.getVgroupid())
                      .setState(state);

              if (backup.getPrivatePropertiesPayload() != null) {
                  try {
                      ConvoPrivatePropertiesProto.ConvoPrivateProperties convoPrivatePropertiesProto = ConvoPrivatePropertiesProto.ConvoPrivateProperties.parseFrom(backup.getPrivatePropertiesPayload());
                      roomInfoBuilder.setPrivateProperties(convoPrivatePropertiesProto);
                  } catch (Exception e) {
                  }
              }

              // For version 2 and later, the entry is written only with a generation of at least 1
              // and a non-empty room key; otherwise it is logged and left out of the output
              // entirely. Example: generation 0 drops that room from the backup.
              if (backup.supportsCRS()) {
                  if (backup.getGeneration() >= 1) {
                      if (backup.getRoomKey() != null && backup.getRoomKey().length != 0) {
                          // Put the version, generation, and room key in the room state
                          state = roomInfoBuilder.getState()
                                  .toBuilder()
                                  .setRoomVersion(backup.getVersion())
                                  .setGeneration(backup.getGeneration())
                                  .setRoomKey(ByteString.copyFrom(backup.getRoomKey()))
                                  .build();
                          roomInfoBuilder.setState(state);
                      } else {
                          Timber.e("Convo backup CRS room key is invalid for %s", backup.getVgroupid());
                          continue;
                      }
                  } else {
                      Timber.e("Convo backup CRS generation is invalid for %s", backup.getVgroupid());
                      continue;
                  }
              }
              roomInfos.add(roomInfoBuilder.build());
          }
      }

      // The platform version is the product version as a decimal string, and version is written as
      // the caller passed it.
      ConvoBackupProto.ConvoBackup backup = ConvoBackupProto.ConvoBackup.newBuilder()
              .setPlatformName("Android")
              .setPlatformVersion(Long.toString(SelrofenCore.coreContext.getProduct().getVersion()))
              .setVersion(version)
              .addAllConvos(convoInfos)
              .addAllRooms(roomInfos)
              .build();

      return backup.toByteArray();
  }

  /**
   * Reverses selrofenConvoBackupCreate after decryption: each ConvoInfo and RoomInfo becomes a
   * SelrofenConvoBackup that restoreFromBackup can apply.
   */
  public static List<SelrofenConvoBackup> processConvoDownloadResponse(Session session, byte[] response) {

      // Returns null when there is no session, no response bytes, an invalid cipher result, or an
      // empty decryption.
      if (session == null) {
          Timber.e("User is not logged in");
          return null;
      } else if (response == null || response.length == 0) {
          Timber.e("Response is null or empty");
          return null;
      }

      CipherResult cipherResult = CipherResult.fromBuffer(response);
      if (cipherResult == null || !cipherResult.isValid()) {
          Timber.e("Invalid convo backup cipher result");
          return null;
      }

      // Decrypts with the session's crypto context before the protobuf is parsed.
      byte[] plain = session.getCryptoContext().decipherRemote(cipherResult);
      if (plain == null || plain.length == 0) {
          Timber.e("Unable to decrypt convo backup");
          return null;
      }

      try {
          ConvoBackupProto.ConvoBackup backup = ConvoBackupProto.ConvoBackup.parseFrom(plain);
          if (backup == null) {
              Timber.e("Unable to parse convo backup protobuf");
              return null;
          }

          List<SelrofenConvoBackup> convoBackups = new ArrayList<>();
          // 1:1 entries get null title, description, masters and room key, and version and
          // generation of 1.
          for (ConvoBackupProto.ConvoBackup.ConvoInfo convoInfo : backup.getConvosList()) {
              ArrayList<SelrofenConvoMember> membership = new ArrayList<>();
              for (MessageProto.MessageBody.Control.RoomMember member : convoInfo.getParticipantsList()) {
                  membership.add(new SelrofenConvoMember(member.getIdhash(), member.getName()));
              }

              RoomType foundRoomType = SelrofenConvo.getRoomTypeForVGroupID(convoInfo.getVGroupID());
              byte[] privateProperties = null;
              if (convoInfo.hasPrivateProperties()) {
                  privateProperties = convoInfo.getPrivateProperties().toByteArray();
              }

              // Room keys and generation values are not restored for 1:1s.
              SelrofenConvoBackup restoredBackup = new SelrofenConvoBackup(
                      SelrofenConvoBackup.SelrofenConvoInfoType.fromRoomType(foundRoomType).getValue(),
                      membership.toArray(new SelrofenConvoMember[membership.size()]),
                      convoInfo.getVGroupID(),
                      convoInfo.getSettings().getTtl(),
                      convoInfo.getSettings().getBor(),
                      null, null, null,
                      privateProperties,
                      null,
                      1L,
                      1L
              );
              convoBackups.add(restoredBackup);
          }

          for (ConvoBackupProto.ConvoBackup.RoomInfo roomInfo : backup.getRoomsList()) {
              // A room without state is skipped and the remaining entries are still restored.
              if (!roomInfo.hasState()) {
                  Timber.e("Unable to restore backup for room/group %s, missing state", roomInfo.getVGroupID());
                  continue;
              }

              MessageProto.MessageBody.Control.State state = roomInfo.getState();
              ArrayList<SelrofenConvoMember> membership = new ArrayList<>();
              ArrayList<String> masters = new ArrayList<>();
              for (MessageProto.MessageBody.Control.RoomMember member : state.getActiveMembersList()) {
                  membership.add(new SelrofenConvoMember(member.getIdhash(), member.getName()));
                  if (member.getMaster()) {
                      masters.add(member.getIdhash());
                  }
              }

              byte[] privateProperties = null;
              if (roomInfo.hasPrivateProperties()) {
                  privateProperties = roomInfo.getPrivateProperties().toByteArray();
              }

              byte[] roomKey = null;
              long generation = 1L;
              long roomVersion = 1L;
              // Generation and key are read only when a room version is present, mirroring
              // selrofenConvoBackupCreate, which writes all three together; absent values stay at
              // 1, 1 and null.
              if (state.hasRoomVersion()) {
                  roomVersion = state.getRoomVersion();
                  if (state.hasGeneration()) {
                      generation = state.getGeneration();
                  }
                  if (state.hasRoomKey()) {
                      roomKey = state.getRoomKey().toByteArray();
                  }
              }

              // A room without settings is also skipped, after its members and room values were
              // already read.
              if (!state.hasSettings()) {
                  Timber.e("Unable to restore backup for room/group %s, missing settings", roomInfo.getVGroupID());
                  continue;
              }

              RoomType foundRoomType = SelrofenConvo.getRoomTypeForVGroupID(roomInfo.getVGroupID());
              SelrofenConvoBackup restoredBackup = new SelrofenConvoBackup(
                      SelrofenConvoBackup.SelrofenConvoInfoType.fromRoomType(foundRoomType).getValue(),
                      membership.toArray(new SelrofenConvoMember[membership.size()]),
                      roomInfo.getVGroupID(),
                      state.getSettings().getTtl(),
                      state.getSettings().getBor(),
                      state.getSettings().getTitle(),
                      state.getSettings().getDesc(),
                      masters.toArray(new String[masters.size()]),
                      privateProperties,
                      roomKey,
                      generation,
                      roomVersion
              );
              convoBackups.add(restoredBackup);
          }

          return convoBackups;
      } catch (Exception e) {
          Timber.e(e);
      }

      return null;
  }

    @Override
    public void setPrivatePropertiesPayload(byte[] payload) {
        // Stored as given and marked changed; the bytes are not parsed here.
        this.convoPrivateSettingPayload = payload;
        changeMade();
    }

    @Override
    public byte[] getPrivatePropertiesPayload() {
        return this.convoPrivateSettingPayload;
    }

    // Implemented in native code
    private static native String activeSessionGetVGroupID(SelrofenUser[] participants, boolean always_office, SelrofenStatus opstat);
}
