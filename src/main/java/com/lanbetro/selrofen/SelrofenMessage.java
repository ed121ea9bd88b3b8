/*
 * Models one stored chat message whose fields mirror the columns of the Selrofen_Message table
 * defined in the nested schema class; rows are loaded as inbox or outbox subclasses according to
 * the stored message class value. Most setters only call changeMade() and leave persistence to a
 * later save(), while the setters for server message ID, conversation ID and sent state also save
 * at once. The sender, message class, display text, file metadata and decrypt key are resolved
 * lazily from stored IDs or the protobuf payload and cached in fields. Deletion removes the row,
 * cancels notifications and posts a delete event; static helpers apply that per-row deletion over
 * query results and format second-based timestamps for display.
 */
package com.lanbetro.selrofen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.lanbetro.R;
import com.lanbetro.SelrofenCore;
import com.lanbetro.config.SelrofenConfig;
import com.lanbetro.interfaces.SelrofenConvoInterface;
import com.lanbetro.interfaces.SelrofenMessageInterface;
import com.lanbetro.messaging.MessageDeleteEvent;
import com.lanbetro.messaging.pending.PendingAction;
import com.lanbetro.repository.ConvoRepository;
import com.lanbetro.selrofen.enterprise.control.ControlMessageUtil;
import com.lanbetro.selrofen.enterprise.control.VideoVerificationMessage;
import com.selrofen.bugreporter.SelrofenBugReporter;
import com.selrofen.files.FileManager;
import com.selrofen.messaging.AudioMessageDeleteEvent;
import com.selrofen.proto.LinkProto;
import com.selrofen.proto.MessageProto.MessageBody;
import com.selrofen.session.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Base class for stored messages, with one row per message in Selrofen_Message. Setters mark changes,
 * and only some of them save immediately.
 */
public abstract class SelrofenMessage extends SelrofenDBObject implements SelrofenMessageInterface {
    /**
     * Stored messageClass values. The static cleanup queries below compare only against the inbox
     * value, so a row holding any other value, this outbox value included, is loaded as a
     * SelrofenOutbox.
     */
    public static final int SELROFEN_INBOX_MSG_CLASS = 0x00000001;
    public static final int SELROFEN_OUTBOX_MSG_CLASS = 0x00000002;

    /**
     * Delivery state of a message. Each constant carries a fixed numeric id so that fromId can map
     * a stored integer back to its constant.
     */
    public enum SentState {
        UNKNOWN(0),
        SENT(1),
        UNSENT(2),
        SENDING(3),
        SAVED(4),
        UNSENT_RETRYABLE(5);

        /**
         * Boxed so that fromId can compare it with equals against an Integer argument that may be
         * null.
         */
        public final Integer id;

        /**
         * @param id The id to associate with this state type.
         */
        SentState(Integer id) {
            this.id = id;
        }

        /**
         * @param id The id to use when looking for this state type.
         * @return The state type associated with the given id, or {@code UNKNOWN} if none was found.
         */
        static SentState fromId(Integer id) {
            // Linear scan over the six constants. A null or unmatched id falls through to UNKNOWN
            // because equals with null returns false. For example, fromId(4) gives SAVED and
            // fromId(9) gives UNKNOWN.
            for (SentState value : SentState.values()) {
                if (value.id.equals(id)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Receipt progress of a message: 0 for UNKNOWN, 1 for DELIVERED and 2 for READ. The zero
     * written by the read receipt migration statements therefore equals UNKNOWN's value.
     */
    public enum ReadReceiptStatus {
        UNKNOWN(0),
        DELIVERED(1),
        READ(2);

        public final int value;

        ReadReceiptStatus(int value) {
            this.value = value;
        }
    }

    /**
     * Only two read states exist. setReadState compares the old and new values to decide whether
     * an update event is needed.
     */
    public enum ReadState {
        UNREAD,
        READ
    }

    /**
     * Progress of a payload translation, kept next to the translated payload and the source and
     * target language fields.
     */
    public enum TranslationState {
        UNKNOWN,
        IN_PROGRESS,
        COMPLETED,
        FAILED;
    }

    /**
     * Table, column, index and migration SQL for the message table. The column name constants feed
     * the CREATE statement, the ALTER migrations and every query in this class, so a constant's
     * value is the column name in all of those places.
     */
    public static final class Schema implements BaseColumns {
        public static final String TABLE = "Selrofen_Message";

        public static final String KEY_vGroupID = "vGroupID";
        public static final String KEY_messageID = "messageID";
        public static final String KEY_messageIDTemp = "messageIDTemp";
        public static final String KEY_uploadMSN = "uploadMSN";
        public static final String KEY_senderUserIDHash = "senderUserIDHash";
        public static final String KEY_senderAppIDHash = "senderAppIDHash";
        public static final String KEY_messageClass = "messageClass";
        public static final String KEY_messageType = "messageType";
        public static final String KEY_cachedKey = "cachedKey";
        public static final String KEY_messagePayload = "messagePayload";
        public static final String KEY_cachedText = "cachedText";
        public static final String KEY_ttl = "ttl";
        public static final String KEY_bor = "bor";
        public static final String KEY_ttlDestructTime = "ttlDestructTime";
        public static final String KEY_borDestructTime = "borDestructTime";
        public static final String KEY_ttlDestructTimeSecure = "ttlDestructTimeSecure";
        public static final String KEY_timestamp = "timestamp";
        public static final String KEY_timestampUsec = "timestampUsec";
        public static final String KEY_readTime = "readTimestamp";
        public static final String KEY_lastEditTimestamp = "lastEditTimestamp";
        public static final String KEY_sentTimestamp = "sentTimestamp";
        public static final String KEY_sentState = "sentState";
        public static final String KEY_readState = "readState";
        public static final String KEY_isStarred = "isStarred";
        public static final String KEY_isUserMentioned = "isUserMentioned";
        public static final String KEY_isHidden = "isHidden";
        public static final String KEY_callEventID = "callEventID";
        public static final String KEY_pendingPayload = "pendingPayload";
        public static final String KEY_readReceiptStatus = "readReceiptStatus";
        public static final String KEY_readReceiptReadTimestamp = "readReceiptReadTimestamp";

        public static final String KEY_tagID = "tagID";
        public static final String KEY_needsErrorMessageAcknowledged = "needsErrorMessageAcknowledged";
        public static final String KEY_translatedMessagePayload = "translatedMessagePayload";
        public static final String KEY_translatedTargetLanguage = "translatedTargetLanguage";
        public static final String KEY_translatedSourceLanguage = "translatedSourceLanguage";
        public static final String KEY_translationState = "translationState";

        /**
         * Index names follow index_<table>_<columns>; this one becomes
         * index_Selrofen_Message_messageID.
         */
        public static final String INDEX_messageID = String.format("index_%s_%s", TABLE, KEY_messageID);
        /**
         * The last placeholder is %S, which upper-cases its argument, so the name ends in
         * _TIMESTAMPUSEC while the other parts keep their case.
         */
        public static final String INDEX_vGroupID_timestamp_timestampUsec = String.format("index_%s_%s_%s_%S", TABLE, KEY_vGroupID, KEY_timestamp, KEY_timestampUsec);
        public static final String INDEX_uploadMSN = String.format("index_%s_%s", TABLE, KEY_uploadMSN);

        /**
         * Each %s is filled positionally from the argument list below, so a new column needs a
         * placeholder line and an argument at the same position. The last nine arguments fill the
         * three FOREIGN KEY clauses, tying vGroupID, senderUserIDHash and senderAppIDHash to the
         * conversation, user and app tables.
         */
        public static final String CREATE_TABLE = String.format("CREATE TABLE %s (" +
                        "%s INTEGER PRIMARY KEY, " +                // _id (Primary Key)
                        "%s TEXT, " +                // vGroupID (Foreign Key for Selrofen_Convo)
                        "%s TEXT, " +                // messageID
                        "%s TEXT, " +                // messageIDTemp
                        "%s INTEGER DEFAULT -1, " +  // uploadMSN
                        "%s TEXT, " +                // senderUserIDHash (Foreign Key for Selrofen_User)
                        "%s TEXT, " +                // senderAppIDHash (Foreign Key for Selrofen_App)
                        "%s INTEGER, " +             // messageClass
                        "%s INTEGER, " +             // messageType
                        "%s BLOB, " +                // cachedKey
                        "%s BLOB, " +                // messagePayload
                        "%s TEXT, " +                // cachedText
                        "%s INTEGER, " +             // ttl
                        "%s INTEGER, " +             // bor
                        "%s INTEGER, " +             // ttlDestructTime
                        "%s INTEGER, " +             // borDestructTime
                        "%s BLOB, " +             // ttlDestructTimeSecure
                        "%s INTEGER, " +             // timestamp
                        "%s INTEGER, " +             // timestampUsec
                        "%s INTEGER, " +             // readTimestamp
                        "%s INTEGER, " +             // lastEditTimestamp
                        "%s INTEGER, " +             // sentTimestamp
                        "%s INTEGER, " +             // sentState
                        "%s INTEGER, " +             // readState
                        "%s INTEGER, " +             // isStarred
                        "%s INTEGER, " +             // isUserMentioned
                        "%s INTEGER, " +             // isHidden
                        "%s TEXT, " +             // callEventID
                        "%s BLOB, " +                // pendingPayload
                        "%s TEXT, " +                 // tagID
                        "%s INTEGER, " +             // needsErrorMessageAcknowledged
                        "%s INTEGER, " +             // readReceiptStatus
                        "%s INTEGER, " +             // readReceiptReadTimestamp
                        "%s BLOB, " +                // translatedMessagePayload
                        "%s TEXT, " +                // translatedTargetLanguage
                        "%s TEXT, " +                // translatedSourceLanguage
                        "%s INTEGER, " +             // translationState
                        "FOREIGN KEY(%s) REFERENCES %s(%s), " +
                        "FOREIGN KEY(%s) REFERENCES %s(%s), " +
                        "FOREIGN KEY(%s) REFERENCES %s(%s)" +
                        ");",
                TABLE,
                _ID,
                KEY_vGroupID,
                KEY_messageID,
                KEY_messageIDTemp,
                KEY_uploadMSN,
                KEY_senderUserIDHash,
                KEY_senderAppIDHash,
                KEY_messageClass,
                KEY_messageType,
                KEY_cachedKey,
                KEY_messagePayload,
                KEY_cachedText,
                KEY_ttl,
                KEY_bor,
                KEY_ttlDestructTime,
                KEY_borDestructTime,
                KEY_ttlDestructTimeSecure,
                KEY_timestamp,
                KEY_timestampUsec,
                KEY_readTime,
                KEY_lastEditTimestamp,
                KEY_sentTimestamp,
                KEY_sentState,
                KEY_readState,
                KEY_isStarred,
                KEY_isUserMentioned,
                KEY_isHidden,
                KEY_callEventID,
                KEY_pendingPayload,
                KEY_tagID,
                KEY_needsErrorMessageAcknowledged,
                KEY_readReceiptStatus,
                KEY_readReceiptReadTimestamp,
                KEY_translatedMessagePayload,
                KEY_translatedTargetLanguage,
                KEY_translatedSourceLanguage,
                KEY_translationState,
                KEY_vGroupID,
                "Selrofen_Convo",
                "vGroupID",
                KEY_senderUserIDHash,
                "Selrofen_User",
                "userIDHash",
                KEY_senderAppIDHash,
                "Selrofen_App",
                "appIDHash");

        /**
         * Index on the server message ID so that lookups by it avoid a full table scan.
         */
        public static final String CREATE_INDEX_MESSAGEID =
                String.format("CREATE INDEX %s ON %s (%s);",
                        INDEX_messageID,
                        TABLE,
                        KEY_messageID);
        /**
         * Composite index on conversation, then seconds, then microseconds. It serves queries that
         * filter by vGroupID and range over timestamp, such as the conversation-scoped expiry
         * query in deleteExpiredMessages.
         */
        public static final String CREATE_INDEX_CONVO_TIMESTAMP_TIMESTAMPUSEC =
                String.format("CREATE INDEX %s ON %s (%s, %s, %s);",
                        INDEX_vGroupID_timestamp_timestampUsec,
                        TABLE,
                        KEY_vGroupID,
                        KEY_timestamp,
                        KEY_timestampUsec);
        /**
         * Index on uploadMSN, the column that CREATE_TABLE defaults to -1 when a row is inserted
         * without it.
         */
        public static final String CREATE_INDEX_UPLOADMSN =
                String.format("CREATE INDEX %s ON %s(%s);",
                        INDEX_uploadMSN,
                        TABLE,
                        KEY_uploadMSN);
        /**
         * Upgrade statements for tables created before these columns existed. SQLite fills
         * existing rows with the ADD COLUMN default, and the paired UPDATE statements below then
         * write one value over the whole table because they have no WHERE clause.
         */
        public static final String ADD_USER_MENTION_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                        TABLE,
                        KEY_isUserMentioned);
        public static final String ADD_IS_HIDDEN_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                        TABLE,
                        KEY_isHidden);
        public static final String ADD_CALL_EVENTID_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                        TABLE,
                        KEY_callEventID);
        public static final String ADD_PENDING_PAYLOAD_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s BLOB DEFAULT NULL",
                        TABLE,
                        KEY_pendingPayload);
        public static final String ADD_TAGID_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL",
                        TABLE,
                        KEY_tagID);
        public static final String ADD_IS_ERROR_MSG_ACKNOWLEDGED_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                        TABLE,
                        KEY_needsErrorMessageAcknowledged);
        /**
         * Unconditional UPDATE: every row in the table gets 0, not only the rows that existed when
         * the column was added.
         */
        public static final String UPDATE_IS_ERROR_MSG_ACKNOWLEDGED_COLUMN =
                String.format("UPDATE %s SET %s = 0",
                        TABLE,
                        KEY_needsErrorMessageAcknowledged);
        public static final String ADD_READ_RECEIPT_STATUS_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                        TABLE,
                        KEY_readReceiptStatus);
        public static final String UPDATE_READ_RECEIPT_STATUS_COLUMN =
                String.format("UPDATE %s SET %s = 0",
                        TABLE,
                        KEY_readReceiptStatus);
        public static final String ADD_READ_RECEIPT_READ_TIMESTAMP_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                        TABLE,
                        KEY_readReceiptReadTimestamp);
        public static final String UPDATE_READ_RECEIPT_READ_TIMESTAMP_COLUMN =
                String.format("UPDATE %s SET %s = 0",
                        TABLE,
                        KEY_readReceiptReadTimestamp);
        public static final String ADD_TRANSLATED_MESSAGE_PAYLOAD_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s BLOB DEFAULT NULL",
                        TABLE,
                        KEY_translatedMessagePayload);
        /**
         * Sets the translated payload to NULL on every row, the same value the ADD COLUMN default
         * gives.
         */
        public static final String UPDATE_TRANSLATED_MESSAGE_PAYLOAD_COLUMN =
                String.format("UPDATE %s SET %s = NULL",
                        TABLE,
                        KEY_translatedMessagePayload);
        public static final String ADD_TRANSLATED_TARGET_LANGUAGE =
                String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL",
                        TABLE,
                        KEY_translatedTargetLanguage);
        public static final String UPDATE_TRANSLATED_TARGET_LANGUAGE =
                String.format("UPDATE %s SET %s = NULL",
                        TABLE,
                        KEY_translatedTargetLanguage);
        public static final String ADD_TRANSLATED_SOURCE_LANGUAGE =
                String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL",
                        TABLE,
                        KEY_translatedSourceLanguage);
        public static final String UPDATE_TRANSLATED_SOURCE_LANGUAGE =
                String.format("UPDATE %s SET %s = NULL",
                        TABLE,
                        KEY_translatedSourceLanguage);
        public static final String ADD_TRANSLATION_STATE_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                        TABLE,
                        KEY_translationState);
        public static final String UPDATE_TRANSLATION_STATE_COLUMN =
                String.format("UPDATE %s SET %s = 0",
                        TABLE,
                        KEY_translationState);
        /**
         * The sent timestamp column is added with default 0, and its UPDATE partner zeroes the
         * column for all rows.
         */
        public static final String ADD_MESSAGE_SENT_TIMESTAMP_COLUMN =
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                        TABLE, KEY_sentTimestamp);
        public static final String UPDATE_MESSAGE_SENT_TIMESTAMP_COLUMN =
                String.format("UPDATE %s SET %s = 0",
                        TABLE,
                        KEY_sentTimestamp);
    }

    /**
     * Conversation ID. It is the key into the conversation repository and is carried by the delete
     * events this class posts.
     */
    protected String vGroupID = null;

    /**
     * Both start at -1 until they are loaded or set.
     */
    protected long plainTextTTL = -1;
    protected long burnOnReadDestructTime = -1;

    /**
     * Cached result of getSender(). It stays null until it is first resolved from senderUserID.
     */
    protected SelrofenUser sender;
    /**
     * May hold either a server ID hash or a user ID hash. getSender() rewrites it to the server ID
     * hash once the user is found.
     */
    protected String senderUserID;
    protected SelrofenApp senderApp;
    protected String senderAppID;

    /**
     * Defaults for an object that has not been loaded: UNKNOWN delivery and UNREAD.
     */
    protected SentState sentState = SentState.UNKNOWN;
    protected ReadState readState = ReadState.UNREAD;

    protected boolean isStarred = false;
    protected boolean isUserMentioned = false;
    /**
     * Marshalled Parcel bytes of the pending action list. Null stands for no pending actions.
     */
    protected byte[] pendingPayload;
    protected long lastEditTimestamp = -1;

    protected boolean isHidden = false;

    /**
     * Raised by setReadState only when the read state actually changes.
     */
    protected boolean needsUpdateEvent = false;

    protected boolean needsErrorMessageAcknowledged = false;

    /**
     * The read timestamp starts at -1 rather than 0.
     */
    protected ReadReceiptStatus readReceiptStatus = ReadReceiptStatus.UNKNOWN;
    protected long readReceiptReadTimestamp = -1;

    protected byte[] translatedMessagePayload;
    protected String translatedTargetLanguage;
    protected String translatedSourceLanguage;
    protected TranslationState translationState = TranslationState.UNKNOWN;

    @Override
    public long getPlaintextTTL() {
        return plainTextTTL;
    }

    protected String srvMsgID;

    /**
     * Unlike most setters here, this one writes the row immediately through save() after marking
     * the change.
     */
    @Override
    public void setSrvMsgID(String messageID) {
        this.srvMsgID = messageID;
        changeMade();
        save();
    }

    @Override
    public String getSrvMsgID() {
        return srvMsgID;
    }

    /**
     * Whole seconds. The date helpers multiply by 1000, and fullTimestampMillis converts with
     * TimeUnit.SECONDS.
     */
    protected long msgTimestamp;
    protected long msgSentTimestamp;

    @Override
    public long getMsgTimestamp() {
        return msgTimestamp;
    }

    /**
     * Marks the change without saving, so the new value is persisted by a later save().
     */
    @Override
    public void setMsgTimestamp(long timestamp) {
        this.msgTimestamp = timestamp;
        changeMade();
    }

    @Override
    public long getMsgSentTimestamp() {
        return msgSentTimestamp;
    }

    @Override
    public void setMsgSentTimestamp(long msgSentTimestamp) {
        this.msgSentTimestamp = msgSentTimestamp;
        changeMade();
    }

    /**
     * Sub-second part in microseconds, which fullTimestampMillis and fullTimestampMicros add to
     * msgTimestamp.
     */
    protected long usec;

    @Override
    public long getUsec() {
        return usec;
    }

    @Override
    public void setUsec(long usec) {
        this.usec = usec;
        changeMade();
    }

    /**
     * Raw type string as stored. msgTypeEnum and msgClass are derived from it lazily and cached.
     */
    protected String msgType;
    protected SelrofenMsgType msgTypeEnum;
    protected SelrofenMsgClass msgClass;

    protected byte[] cachedKey;

    protected String cachedText;

    /**
     * Serialized MessageBody protobuf. Text, file, control and location data are all parsed out of
     * it on demand.
     */
    protected byte[] messagePayload;

    //File Message Stored Info
    protected String fileGUID = null;
    /**
     * Parsed file part of the payload. getSecureFileTransferMessage caches it here, and
     * loadDecryptKey also overwrites it.
     */
    protected MessageBody.File secureFileTransferMessage = null;
    /**
     * Cached file decryption key bytes taken from the file metadata.
     */
    protected byte[] decryptKey = null;

    /**
     * Built lazily from this message by getVideoVerificationMessage.
     */
    protected VideoVerificationMessage videoVerificationMessage = null;

    protected long readtime;

    @Override
    public abstract long getBurnOnReadTTL();

    /**
     * Declared native, so its body is supplied through JNI by a native library and Java holds only
     * the signature.
     */
    protected native String activeSessionGetObscureMsgID(SelrofenStatus status);

    @Override
    public SelrofenMsgType getMessageType() {
        // Resolves the enum from the raw string once and reuses it on later calls.
        if (this.msgTypeEnum == null) {
            this.msgTypeEnum = SelrofenMsgType.getMsgType(this.msgType);
        }

        return this.msgTypeEnum;
    }

    @Override
    public SelrofenMsgClass getMsgClass() {
        // Recomputed while the class is unset or UNSUPPORTED. If the type itself is unsupported,
        // the class is looked up directly from the raw type string; otherwise the type's own class
        // is used.
        if (this.msgClass == null || this.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_UNSUPPORTED) {
            SelrofenMsgType msgType = this.getMessageType();
            if (msgType == SelrofenMsgType.SELROFEN_MSGTYPE_UNSUPPORTED)
                this.msgClass = SelrofenMsgClass.getMsgClass(this.msgType);
            else
                this.msgClass = msgType.getMsgClass();
        }

        return this.msgClass;
    }

    @Override
    public SelrofenUser getSender() {
        // After a user has been found or created once, later calls return the cached sender
        // directly.
        if (sender == null) {
            // A deleted message still attempts resolution even with an empty ID, so the lookups
            // below may receive an empty or null string.
            if (!TextUtils.isEmpty(senderUserID) || isDeleted()) {
                // Tries the ID as a server ID hash first, then as a user ID hash, and only if both
                // fail creates a user from it. A hash unknown to both lookups therefore yields
                // whatever createUserFromServerIDHash returns.
                if ((sender = SelrofenUser.getUserWithServerIDHash(senderUserID)) == null) {
                    Timber.d("Getting user with userIDHash: %s", senderUserID);
                    if ((sender = SelrofenUser.getUserWithUserIDHash(senderUserID)) == null) {
                        Timber.d("Creating new user with serverIDHash: %s", senderUserID);
                        sender = SelrofenUser.createUserFromServerIDHash(senderUserID);
                    }
                }

                // Intentional call that ensures the "senderUserID" is correct in case it was received as a "userIDHash"
                if (sender != null) {
                    // Normalises the stored ID to the server form. It is not saved here, so the
                    // new value reaches the database only on a later save.
                    senderUserID = sender.getServerIdHash();
                }
            } else if (SelrofenCore.enableDebugLogs) {
                // A missing sender ID is reported only when debug logs are enabled; in every case
                // the method returns null.
                SelrofenBugReporter.report(new IllegalStateException("SelrofenMessage.getSender() is missing senderIDHash"));
            }
        }

        return sender;
    }

    @Override
    public void setvGroupID(String vGroupID) {
        this.vGroupID = vGroupID;
        changeMade();
        save();
    }

    @Override
    public void cleanupDownloadedFiles() {
        // Without an active session, no files are deleted and no event is posted.
        if (SelrofenSession.getActiveSession() == null) {
            return;
        }
        boolean unlockPayload = false;
        try {
            final FileManager fileManagerService = SelrofenCore.coreContext.getFileManager();

            // Parses the whole payload. A null or malformed payload throws and lands in the catch
            // below, which only reports it.
            MessageBody messageBody = MessageBody.parseFrom(messagePayload);

            if (messageBody.hasText()) {
                // Each link preview image in the text part, and the text-level preview image, has
                // its own GUID, so each needs a separate deleteFiles call.
                if (messageBody.getText().getLinksCount() > 0) {

                    for (LinkProto.Link link : messageBody.getText().getLinksList()) {
                        if (link.hasLinkImageMeta()) {
                            Timber.i("Deleting link metadata for message %s", srvMsgID);
                            fileManagerService.deleteFiles(link.getLinkImageMeta().getGuid(), true);
                        }
                    }
                }
                if (messageBody.getText().hasLinkImageMeta()) {
                    Timber.i("Deleting link preview image metadata for message %s", srvMsgID);
                    fileManagerService.deleteFiles(messageBody.getText().getLinkImageMeta().getGuid(), true);
                }
            }

            // A file message may own both the full download and a preview, which are stored under
            // separate GUIDs.
            if (messageBody.hasFile()) {
                if (messageBody.getFile().hasFileMetadata()) {
                    Timber.i("Deleting downloaded files for message %s", srvMsgID);
                    fileManagerService.deleteFiles(messageBody.getFile().getFileMetadata().getGuid(), true);
                }
                if (messageBody.getFile().hasPreviewData()) {
                    Timber.i("Deleting downloaded preview files for message %s", srvMsgID);
                    fileManagerService.deleteFiles(messageBody.getFile().getPreviewData().getGuid(), true);
                }

                // For audio messages, an AudioMessageDeleteEvent is also posted, carrying the
                // conversation ID and the file metadata GUID.
                if (messageBody.getFile().hasAudioMetadata()) {
                    Timber.i("Notify audio message deleted");
                    String audioFileUrl = messageBody.getFile().getFileMetadata().getGuid();
                    SelrofenCore.postEvent(new AudioMessageDeleteEvent(vGroupID, audioFileUrl));
                }
            }
        } catch (Exception e) {
            // Building the breadcrumb can itself throw, for example while resolving the sender or
            // casting to SelrofenInbox, so it has its own try. The original exception is reported
            // afterwards either way.
            try {
                SelrofenBugReporter.addBreadcrumb(String.format("Deleting %s message with type %d, hasUnlockPayload: %b, timestamp: %d" ,
                        isInbox() ? "inbox" : "outbox",
                        getMessageType().getValue(),
                        (isInbox() && (((SelrofenInbox) this).getUnlockPayload() != null)) || unlockPayload,
                        fullTimestampMillis()));
            } catch (Exception ex) {
                SelrofenBugReporter.report(ex);
            }
            SelrofenBugReporter.report(e);
        }

    }

    @Override
    public boolean isStarred() {
        return isStarred;
    }

    @Override
    public void setIsStarred(boolean starred) {
        this.isStarred = starred;
        changeMade();
    }

    @Override
    public boolean isUserMentioned() {
        return isUserMentioned;
    }

    @Override
    public void setIsUserMentioned(boolean isUserMentioned) {
        this.isUserMentioned = isUserMentioned;
        changeMade();
    }

    @Override
    public boolean needsErrorMessageAcknowledged() {
        return needsErrorMessageAcknowledged;
    }

    @Override
    public void setNeedsErrorMessageAcknowledged(boolean needsErrorMessageAcknowledged) {
        this.needsErrorMessageAcknowledged = needsErrorMessageAcknowledged;
        changeMade();
    }

    @Override
    public boolean delete() {
        Timber.i("Deleting message %s", srvMsgID);
        // Deletes by the local _id. When no row has this id, rowsAffected is 0 and the delete
        // counts as failed.
        int rowsAffected = SelrofenDBAdapter.getDatabase().delete(SelrofenMessage.Schema.TABLE, String.format("%s = ?", Schema._ID), new String[]{String.valueOf(id)});

        // The base class delete runs whether or not a row was removed.
        super.delete();

        // The delete only counts as successful if a row was actually removed
        boolean deleteSuccess = id > -1 && rowsAffected > 0;
        // Files are cleaned up only after a confirmed row removal, so a delete that removes no row
        // leaves downloads in place.
        if (deleteSuccess) {
            cleanupDownloadedFiles();
        }

        // Notification cancellation and counter updates run even when no row was removed. Any
        // exception here is logged and does not change the returned result.
        try {
            final ConvoRepository repo = SelrofenCore.coreContext.getConvoRepository();
            SelrofenConvoInterface convo = repo.get(vGroupID);
            if (convo != null) {
                SelrofenCore.getNotificationManager().cancelNewMessage(convo, this);
                // Deleting a message in UNSENT_RETRYABLE lowers the conversation's retryable count
                // by one and stores the conversation back through the repository.
                if (this.sentState == SentState.UNSENT_RETRYABLE) {
                    convo.decrementRetryableMessagesCount();
                    repo.add(convo);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        // isDeleted and the MessageDeleteEvent are set only on success. Once isDeleted is set,
        // getCachedText returns an empty string.
        if (deleteSuccess) {
            this.isDeleted = true;
            SelrofenCore.postEvent(new MessageDeleteEvent(vGroupID, this));
        }

        Timber.i("Deleted message %s: %b", srvMsgID, deleteSuccess);
        return deleteSuccess;
    }

    @Override
    public boolean deleteMessageOnly() {
        // Removes the row the same way delete() does, but keeps downloaded files and leaves the
        // retryable message count unchanged. Only the notification is cancelled.
        Timber.i("Deleting message %s", srvMsgID);
        int rowsAffected = SelrofenDBAdapter.getDatabase().delete(SelrofenMessage.Schema.TABLE, String.format("%s = ?", Schema._ID), new String[]{String.valueOf(id)});

        super.delete();

        // The delete only counts as successful if a row was actually removed
        boolean deleteSuccess = id > -1 && rowsAffected > 0;

        try {
            final ConvoRepository repo = SelrofenCore.coreContext.getConvoRepository();
            SelrofenConvoInterface convo = repo.get(vGroupID);
            if (convo != null) {
                SelrofenCore.getNotificationManager().cancelNewMessage(convo, this);
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        if (deleteSuccess) {
            this.isDeleted = true;
            SelrofenCore.postEvent(new MessageDeleteEvent(vGroupID, this));
        }

        Timber.i("Deleted message %s: %b", srvMsgID, deleteSuccess);
        return deleteSuccess;
    }

    @Override
    public byte[] getMessagePayload() {
        return messagePayload;
    }

    @Override
    public void setMessagePayload(byte[] messagePayload) {
        // Null or empty input is ignored, so this setter cannot clear an existing payload.
        if (messagePayload != null && messagePayload.length > 0) {
            this.messagePayload = messagePayload;
            changeMade();
        }
    }

    /**
     * Resolves a pending action blob back into a list of {@link PendingAction}s.
     *
     * @return The list of {@link PendingAction}s resolved from the blob.
     */
    @Override
    public List<PendingAction> getPendingActions() {
        List<PendingAction> pendingActionList;
        // Read once: the upload pipeline may clear the blob on its thread while a list reads it.
        byte[] pendingPayload = this.pendingPayload;
        if (pendingPayload == null || pendingPayload.length == 0) {
            pendingActionList = new ArrayList<>();
        } else {
            Parcel parcel = Parcel.obtain();
            // unmarshall copies the bytes and leaves the read position at the end. Resetting the
            // position to 0 is needed, or readTypedList would start past the data.
            parcel.unmarshall(pendingPayload, 0, pendingPayload.length);
            parcel.setDataPosition(0);
            pendingActionList = new ArrayList<>();
            // Each call builds a fresh list, so changes made to the returned list reach
            // pendingPayload only through setPendingActions.
            parcel.readTypedList(pendingActionList, PendingAction.CREATOR);
            parcel.recycle();
        }
        return pendingActionList;
    }

    /**
     * Marshalls a list of {@link PendingAction}s into a byte blob that can be stored in the database.
     *
     * @param pendingActionList The pending actions resources.
     */
    @Override
    public void setPendingActions(List<PendingAction> pendingActionList) {
        // An empty list is stored as null rather than as an empty blob, and getPendingActions
        // turns both null and empty back into an empty list.
        if (pendingActionList == null || pendingActionList.isEmpty()) {
            this.pendingPayload = null;
            changeMade();
        } else {
            // writeTypedList is the counterpart of readTypedList with PendingAction.CREATOR in the
            // getter, so both sides must use the same typed-list layout.
            Parcel parcel = Parcel.obtain();
            parcel.writeTypedList(pendingActionList);
            this.pendingPayload = parcel.marshall();
            parcel.recycle();
            changeMade();
        }
    }

    @Override
    public String getCachedText() {
        // Order matters here. A deleted message returns empty before any cache check, and a cached
        // value is returned before the payload is examined.
        if (isDeleted) {
            Timber.e("Message is already deleted: %s", srvMsgID);
            return "";
        } else if (cachedText != null) {
            return cachedText;
        } else if (messagePayload == null) {
            Timber.e("Missing message payload: %s", srvMsgID);
            return "";
        }

        // Text is derived by message class: TXT from the protobuf text field, CONTROL from
        // getControlMessageText and FILE from the file name. Other classes leave the cache null.
        // Computed text is marked with changeMade so that a later save stores it.
        try {
            if (getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_TXT) {
                cachedText = MessageBody.parseFrom(messagePayload).getText().getText();
                changeMade();
            } else if (getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
                cachedText = getControlMessageText();
                changeMade();
            } else if (getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) {
                cachedText = getFileMessageText();
                changeMade();
            }

        } catch (Exception e) {
            Timber.e(e);
        }

        // An unmatched class or a parse failure yields an empty string. The empty string is not
        // cached, so the next call tries again.
        if (cachedText == null) {
            Timber.w("Unable to get cached text, returning empty string");
            return "";
        } else {
            return cachedText;
        }
    }

    @Override
    public void clearCachedText() {
        // Forces the next getCachedText call to rebuild the text from the payload.
        cachedText = null;
        changeMade();
    }

    @Override
    public MessageBody.File.ImageMeta getDimension() {
        // Returns the image metadata of the parsed file part, or null only when no file part could
        // be parsed.
        final MessageBody.File fileMessage = getSecureFileTransferMessage();
        return fileMessage != null ? fileMessage.getImageMetadata() : null;
    }

    @Override
    public MessageBody.File getSecureFileTransferMessage() {
        // Cached after the first successful parse. A null result is not cached, so parsing is
        // retried on the next call.
        if (secureFileTransferMessage != null) return secureFileTransferMessage;

        final byte[] messagePayload = getMessagePayload();

        try {
            // getFile() returns the protobuf default instance when the payload has no file part,
            // so a non-file message gets an empty file object rather than null.
            secureFileTransferMessage = messagePayload != null ? MessageBody.parseFrom(messagePayload).getFile() : null;
        } catch (Exception e) {
            secureFileTransferMessage = null;
        }

        return secureFileTransferMessage;
    }

    private void loadFileGUID() {
        MessageBody.File fileMessage = getSecureFileTransferMessage();

        // The GUID is taken only when file metadata is present. Otherwise fileGUID stays null and
        // loading is retried on the next getFileGUID call.
        if (fileMessage != null && fileMessage.hasFileMetadata()) {
            fileGUID = fileMessage.getFileMetadata().getGuid();
        }
    }

    @Override
    public String getFileGUID() {
        if (fileGUID == null) loadFileGUID();
        return fileGUID;
    }

    private void loadDecryptKey() throws Exception {
        final byte[] messagePayload = getMessagePayload();

        if (messagePayload != null) {
            // Parses the payload again rather than using the cache, and replaces the cached file
            // message with the fresh result.
            secureFileTransferMessage = MessageBody.parseFrom(messagePayload).getFile();
            decryptKey = secureFileTransferMessage.getFileMetadata().getKey().toByteArray();
        }
    }

    @Override
    public byte[] getDecryptKey() {
        // Errors while loading are logged and null is returned. A null key triggers another load
        // attempt on each call.
        if (decryptKey == null) {
            try {
                loadDecryptKey();
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        return decryptKey;
    }

    @Override
    public String getControlMessageText() {
        String textMessage = "";

        Context context = SelrofenCore.coreContext.getContext();

        MessageBody.Control control;
        try {
            // An unparseable payload returns the unknown-command string directly, before any other
            // text is built.
            control = MessageBody.parseFrom(getMessagePayload()).getControl();
        } catch (Exception e) {
            return context.getString(R.string.control_message_unknown_command);
        }

        // Generic text naming the action case. It is kept for actions the switch below does not
        // handle, for example an UPDATE with no recognised change.
        textMessage = String.format(context.getString(R.string.control_message_command), control.getActionCase().toString());

        // Controls that should not be displayed give an empty string, which getCachedText caches
        // because it is not null.
        if (!ControlMessageUtil.shouldBeDisplayed(control)) {
            return "";
        }

        String senderUsername = null;
        // Inbox messages name the resolved sender and return empty if none resolves. Outbox
        // messages name the local user, and any other subclass leaves the name null.
        if (this instanceof SelrofenInbox) {
            SelrofenUser sender = getSender();
            if (sender == null) {
                return "";
            }
            senderUsername = getSender().getPrimaryName();
        } else if (this instanceof SelrofenOutbox) {
            SelrofenUser selfUser = SelrofenUser.getSelfUser();
            senderUsername = selfUser.getPrimaryName();
        }

        // The room type chooses between conversation wording and room wording in the LEAVE case
        // and the just-created UPDATE case.
        SelrofenConvo.RoomType roomType = SelrofenConvo.getRoomTypeForVGroupID(vGroupID);

        switch (control.getActionCase()) {
            case LEAVE: {
                if (roomType == SelrofenConvo.RoomType.GROUP_CONVERSATION) {
                    textMessage = context.getString(R.string.user_left_the_conversation, senderUsername);
                } else {
                    textMessage = context.getString(R.string.user_left_the_room, senderUsername);
                }
                break;
            }
            case DESTROY: {
                textMessage = context.getString(R.string.control_message_room_was_deleted);
                break;
            }
            case UPDATE: {
                MessageBody.Control.State update = control.getUpdate();

                // A just-created update produces the creation text and skips the membership and
                // settings checks.
                if (update.getJustCreated()) {
                    if (roomType == SelrofenConvo.RoomType.GROUP_CONVERSATION) {
                        textMessage = context.getString(R.string.user_created_the_conversation, senderUsername);
                    } else {
                        textMessage = context.getString(R.string.user_created_the_room, senderUsername);
                    }
                    break;
                }

                // Added and deleted members share one string. Settings changes are examined only
                // when no member was added or deleted.
                if (update.getAddedMembersCount() > 0) {
                    textMessage = context.getString(R.string.control_message_changed_room_members, senderUsername);
                } else if (update.getDeletedMembersCount() > 0) {
                    textMessage = context.getString(R.string.control_message_changed_room_members, senderUsername);
                } else {
                    // The last recognised setting change decides the text
                    for (MessageBody.Control.Settings.Identifier change : update.getChangesList()) {
                        // For example, a change list of TITLE then MASTERS ends with the
                        // moderators text, and a list holding only unlisted identifiers keeps the
                        // generic command text.
                        switch (change) {
                            case TITLE:
                            case TTL:
                            case BOR:
                            case DESC: {
                                textMessage = context.getString(R.string.control_message_changed_room_settings, senderUsername);
                                break;
                            }
                            case MASTERS: {
                                textMessage = context.getString(R.string.control_message_changed_room_moderators, senderUsername);
                                break;
                            }
                            case FILEVAULT: {
                                textMessage = getFileVaultUpdateControlMessage(context, senderUsername,update.getFileVaultInfo());
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }

                break;
            }
        }

        return textMessage;
    }

    private String getFileVaultUpdateControlMessage(Context context, String username, MessageBody.Control.FileVaultInfo fileVaultInfo) {
        String message = "";
        // Falls back to the generic saved-items text when the vault info or its actions are
        // missing, or when file management is disabled in the configuration.
        if (fileVaultInfo == null || fileVaultInfo.getActionList().isEmpty() || !SelrofenConfig.INSTANCE.isFileManagementEnabled()) {
            message = context.getString(R.string.control_message_changed_saved_items, username);
        } else {
            // Only the first action is described; later actions in the list do not affect the
            // text.
            MessageBody.Control.FileMgtAction action = fileVaultInfo.getAction(0);

            switch (action.getAction()) {
                case UPLOAD:
                    message = context.getString(R.string.control_message_uploaded_file_or_folder, username, action.getName());
                    break;
                case SAVE:
                    message =context.getString(R.string.control_message_saved_file, username, action.getName());
                    break;
                case DELETE:
                    message = context.getString(R.string.control_message_deleted_file_or_folder, username, action.getName());
                    break;

                default:
                    message = context.getString(R.string.control_message_changed_saved_items, username);
                    break;
            }
        }

        return message;
    }

    @Override
    public String getFileMessageText() {
        String textMessage = "";

        final MessageBody.File fileMessage = getSecureFileTransferMessage();

        // Non-file messages parse to an empty file object without metadata, so they yield an empty
        // string.
        if (fileMessage != null && fileMessage.hasFileMetadata()) {
            textMessage = fileMessage.getFileMetadata().getName();
        }

        return textMessage;
    }

    @Override
    public byte[] getCachedKey() {
        return cachedKey;
    }

    @Override
    public boolean isInbox() {
        // A message is inbox when its sender is not the local user, so this depends on getSender()
        // resolving a user.
        return !getSender().isSelf();
    }

    /**
     * Delete messages whose timestamp lies before the current time and that need cleanup.
     *
     * @return Per conversation: deleted count, deleted unread count and deleted unread mention count.
     */
    public static HashMap<String, Integer[]> deleteExpiredMessages(String vGroupID) {
        // Each map value is a three-slot array. Index 0 counts deleted messages, index 1 counts
        // those that were unread, and index 2 counts the unread ones that mentioned the user.
        HashMap<String, Integer[]> mapConvoIDToConvoCleanupStats = new HashMap<>();
        int deleteCount = 0;

        Session session = SelrofenSession.getActiveSession();
        if (session == null) {
            Timber.e("Missing session");
            return mapConvoIDToConvoCleanupStats;
        }

        // Treated as seconds and compared directly against the seconds stored in the timestamp
        // column.
        long nowSeconds = SelrofenCore.coreContext.getAppClock().getCurrentTime();

        // A missing session or a clock at or below zero returns an empty map without touching the
        // database.
        if (nowSeconds <= 0) {
            Timber.e("Time is <= 0");
            return mapConvoIDToConvoCleanupStats;
        }

        try {
            // With a conversation ID, the query is limited to that conversation; an empty or null
            // ID checks every conversation. The timestamp filter only preselects candidates, and
            // needsCleanup makes the final decision.
            Cursor messageCursor = !TextUtils.isEmpty(vGroupID) ?
                    SelrofenDBAdapter.getDatabase().query(Schema.TABLE,
                            new String[]{Schema._ID, Schema.KEY_messageClass},
                            String.format("%s = ? AND %s < ?", Schema.KEY_vGroupID, Schema.KEY_timestamp),
                            new String[]{vGroupID, Long.toString(nowSeconds)},
                            null,
                            null,
                            null) :
                    SelrofenDBAdapter.getDatabase().query(Schema.TABLE,
                            new String[]{Schema._ID, Schema.KEY_messageClass},
                            String.format("%s < ?", Schema.KEY_timestamp),
                            new String[]{Long.toString(nowSeconds)},
                            null,
                            null,
                            null);

            if (messageCursor.moveToFirst()) {
                do {
                    int messageID = messageCursor.getInt(messageCursor.getColumnIndex(Schema._ID));
                    SelrofenMessage message;

                    // Only the inbox class value builds a SelrofenInbox. Every other stored class
                    // value, including unknown ones, builds a SelrofenOutbox.
                    if (messageCursor.getInt(messageCursor.getColumnIndex(Schema.KEY_messageClass)) == SELROFEN_INBOX_MSG_CLASS) {
                        message = new SelrofenInbox(messageID);
                    } else {
                        message = new SelrofenOutbox(messageID);
                    }

                    // Counts are taken before delete(), while the read state and mention flag
                    // still come from the loaded message. For example, three expired messages in
                    // one conversation, two unread and one of those mentioning the user, give {3,
                    // 2, 1}.
                    if (message.needsCleanup()) {
                        Timber.d("Deleted expired message with type: %s", message.getMessageType().name());
                        Integer[] stats = mapConvoIDToConvoCleanupStats.get(message.getVGroupId());
                        if (stats == null) {
                            stats = new Integer[]{0, 0, 0};
                        }
                        stats[0] = stats[0] + 1;
                        if (message.getReadState() == ReadState.UNREAD) {
                            stats[1] = stats[1] + 1;
                            if (message.isUserMentioned()) {
                                stats[2] = stats[2] + 1;
                            }
                        }
                        // A full delete, so files, notifications, retryable counts and the delete
                        // event are handled for each message.
                        message.delete();
                        deleteCount++;
                        mapConvoIDToConvoCleanupStats.put(message.getVGroupId(), stats);
                    }

                } while (messageCursor.moveToNext());
            }

            messageCursor.close();
        } catch (Exception e) {
            Timber.e(e);
        }

        if (deleteCount > 0) {
            Timber.i("Deleted %d messages older than %d", deleteCount, nowSeconds);
        }
        return mapConvoIDToConvoCleanupStats;
    }

    public static void deleteAllMessages(String vGroupID) {
        Timber.i("Deleting all messages for vGroupID: %s", vGroupID);
        int deleteCount = 0;

        // Loads only the id and class. Each row is then turned into an inbox or outbox object so
        // that its own delete() runs.
        Cursor messageCursor = SelrofenDBAdapter.getDatabase().query(Schema.TABLE,
                new String[]{Schema._ID, Schema.KEY_messageClass},
                String.format("%s = ?", Schema.KEY_vGroupID),
                new String[]{vGroupID},
                null,
                null,
                null);

        if (messageCursor.getCount() > 0) {
            Timber.i("Deleting %s messages for convo: %s", messageCursor.getCount(), vGroupID);
        }

        if (messageCursor.moveToFirst()) {
            do {
                int messageID = messageCursor.getInt(messageCursor.getColumnIndex(Schema._ID));
                SelrofenMessage message;

                if (messageCursor.getInt(messageCursor.getColumnIndex(Schema.KEY_messageClass)) == SELROFEN_INBOX_MSG_CLASS) {
                    message = new SelrofenInbox(messageID);
                } else {
                    message = new SelrofenOutbox(messageID);
                }

                // Each message goes through the full delete(), which runs per-message cleanup.
                // Conversation unread counts are not changed by this method.
                message.delete();
                deleteCount++;
            } while (messageCursor.moveToNext());
        }
        messageCursor.close();

        if (deleteCount > 0) {
            Timber.i("Deleted %s messages for convo: %s", messageCursor.getCount(), vGroupID);
        }
    }

    public static void cleanAllMessagePendingActions() {
        Timber.i("Clearing out all pending actions from sent messages.");
        // Clears the pending payload column with one UPDATE instead of loading each message.
        final ContentValues values = new ContentValues();
        values.put(Schema.KEY_pendingPayload, (byte[]) null);

        final String whereClause = String.format("%s IS NOT NULL AND %s = ?", Schema.KEY_pendingPayload, Schema.KEY_sentState);
        // SENT has ordinal 1, the same number as its id, so rows whose sentState holds 1 are
        // matched.
        final String[] whereArgs = new String[]{Integer.toString(SentState.SENT.ordinal())};

        final int rowsAffected = SelrofenDBAdapter.getDatabase().update(Schema.TABLE, values, whereClause, whereArgs);
        if (rowsAffected > 0) {
            Timber.d("Cleared a total of %d sent messages with pending actions", rowsAffected);
        } else {
            Timber.d("No sent messages with pending actions exists.");
        }
    }

    public static void deleteAllMessages(String vGroupID, SelrofenMsgType msgType) {
        Timber.i("Deleting all %s messages for vGroupID: %s", msgType.name(), vGroupID);
        int deleteCount = 0;

        // Matches on the stored type string from getMsgTypeString(), not on the enum name.
        Cursor messageCursor = SelrofenDBAdapter.getDatabase().query(Schema.TABLE,
                new String[]{Schema._ID, Schema.KEY_messageClass},
                String.format("%s = ? AND %s = ?", Schema.KEY_vGroupID, Schema.KEY_messageType),
                new String[]{vGroupID, msgType.getMsgTypeString()},
                null,
                null,
                null);

        if (messageCursor.getCount() > 0) {
            Timber.i("Deleting %d %s messages for convo: %s", messageCursor.getCount(), msgType.name(), vGroupID);
        }

        // The conversation is fetched once so its unread counters can be lowered as messages are
        // deleted.
        SelrofenConvoInterface selrofenConvo = SelrofenCore.coreContext.getConvoRepository().get(vGroupID);

        if (messageCursor.moveToFirst()) {
            do {
                int messageID = messageCursor.getInt(messageCursor.getColumnIndex(Schema._ID));
                SelrofenMessageInterface message;

                if (messageCursor.getInt(messageCursor.getColumnIndex(Schema.KEY_messageClass)) == SELROFEN_INBOX_MSG_CLASS) {
                    message = new SelrofenInbox(messageID);
                } else {
                    message = new SelrofenOutbox(messageID);
                }

                // Only unread inbox messages lower the unread count, and only those that also
                // mention the user lower the mention count.
                if (message.isInbox() && message.getReadState() == ReadState.UNREAD && selrofenConvo != null) {
                    selrofenConvo.decrementUnreadMessageCount();
                    if (message.isUserMentioned()) {
                        selrofenConvo.decrementUnreadMentionMessageCount();
                    }
                }

                message.delete();
                deleteCount++;
            } while (messageCursor.moveToNext());
        }
        messageCursor.close();

        // The conversation is stored back only when at least one row was deleted.
        if (deleteCount > 0) {
            Timber.i("Deleted %d %s messages for convo: %s", messageCursor.getCount(), msgType.name(), vGroupID);
            SelrofenCore.coreContext.getConvoRepository().add(selrofenConvo);
        }
    }

    public static String isDateChanged(Context context, SelrofenMessageInterface firstMsg, SelrofenMessageInterface secondMessage) {
        String chatDate = "";
        // Timestamps are in seconds, so multiplying by 1000 gives the milliseconds Date expects;
        // for example, 90 becomes 90000.
        Date currentDate = new Date(firstMsg.getMsgTimestamp() * 1000);
        Date previousDate = new Date(secondMessage.getMsgTimestamp() * 1000);

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(currentDate);
        cal2.setTime(previousDate);
        // Returns an empty string when both messages fall on the same local calendar day;
        // otherwise it returns a label for the first message.
        boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        if (!sameDay) {
            SimpleDateFormat sdf;
            Calendar calendarToday = Calendar.getInstance();
            int year = calendarToday.get(Calendar.YEAR);
            int dayOfYear = calendarToday.get(Calendar.DAY_OF_YEAR);
            boolean isToday = cal1.get(Calendar.YEAR) == year && cal1.get(Calendar.DAY_OF_YEAR) == dayOfYear;
            boolean isYersterday = cal1.get(Calendar.YEAR) == year && cal1.get(Calendar.DAY_OF_YEAR) == dayOfYear - 1;
            // The label for a new day is the localized Today or Yesterday string, or else the full
            // date in US English with the month name, day and four-digit year.
            if (isToday) {
                chatDate = context.getResources().getString(R.string.today);
            } else if (isYersterday) {
                chatDate = context.getResources().getString(R.string.Yesterday);
            } else {
                sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
                chatDate = sdf.format(currentDate);
            }
        }
        return chatDate;
    }

    public static String getDate(Context context, SelrofenMessageInterface message, String format, boolean isShortVersion) {
        String chatDate = "";
        Date currentDate = new Date(message.getMsgTimestamp() * 1000);

        SimpleDateFormat sdf;
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(currentDate);
        Calendar calendarToday = Calendar.getInstance();
        int year = calendarToday.get(Calendar.YEAR);
        int dayOfYear = calendarToday.get(Calendar.DAY_OF_YEAR);
        boolean isToday = cal1.get(Calendar.YEAR) == year &&
                cal1.get(Calendar.DAY_OF_YEAR) == dayOfYear;

        boolean isYersterday = cal1.get(Calendar.YEAR) == year &&
                cal1.get(Calendar.DAY_OF_YEAR) == dayOfYear - 1;
        // With isShortVersion set, the Today and Yesterday words are skipped and the caller's
        // format pattern is always used.
        if (isToday && !isShortVersion) {
            chatDate = context.getResources().getString(R.string.today);
        } else if (isYersterday && !isShortVersion) {
            chatDate = context.getResources().getString(R.string.Yesterday);
        } else {
            sdf = new SimpleDateFormat(format, Locale.US);
            chatDate = sdf.format(currentDate);

        }
        return chatDate;
    }

    public static String getDateForLastMessage(Context context, SelrofenMessageInterface message, boolean isShortVersion) {
        String chatDate = "";
        Date currentDate = new Date(message.getMsgTimestamp() * 1000);

        SimpleDateFormat sdf;
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(currentDate);
        Calendar calendarToday = Calendar.getInstance();
        int year = calendarToday.get(Calendar.YEAR);
        int dayOfYear = calendarToday.get(Calendar.DAY_OF_YEAR);
        boolean isToday = cal1.get(Calendar.YEAR) == year &&
                cal1.get(Calendar.DAY_OF_YEAR) == dayOfYear;

        boolean isYersterday = cal1.get(Calendar.YEAR) == year &&
                cal1.get(Calendar.DAY_OF_YEAR) == dayOfYear - 1;
        // Messages from today show only the clock time in h:mm a form, such as 3:05 PM.
        if (isToday) {
            Calendar calendarMessage = Calendar.getInstance();
            calendarMessage.setTimeInMillis(message.getMsgTimestamp() * 1000);
            Calendar nowAbsoluteCalendar = Calendar.getInstance();
            nowAbsoluteCalendar.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.US);
            chatDate = formatter.format(calendarMessage.getTimeInMillis());
        } else if (isYersterday) {
            chatDate = context.getResources().getString(R.string.Yesterday);
        } else {
            // Older dates use numeric month/day/year when the short version is requested, and the
            // spelled-out month form otherwise.
            if (isShortVersion) {
                sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                chatDate = sdf.format(currentDate);
            } else {
                sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
                chatDate = sdf.format(currentDate);
            }
        }
        return chatDate;
    }

    public static String getDateForMessage(Context context, long messageTimestamp, boolean isShortVersionRequired) {
        String chatDate = "";
        Date msgDate = new Date(messageTimestamp * 1000);

        Calendar msgCalendar = Calendar.getInstance();
        msgCalendar.setTime(msgDate);
        Calendar todayCalendar = Calendar.getInstance();
        int year = todayCalendar.get(Calendar.YEAR);
        int dayOfYear = todayCalendar.get(Calendar.DAY_OF_YEAR);
        boolean isToday = msgCalendar.get(Calendar.YEAR) == year &&
                msgCalendar.get(Calendar.DAY_OF_YEAR) == dayOfYear;

        boolean isYersterday = msgCalendar.get(Calendar.YEAR) == year &&
                msgCalendar.get(Calendar.DAY_OF_YEAR) == dayOfYear - 1;
        // Follows the same rules as getDateForLastMessage, but takes a raw seconds value instead
        // of a message.
        if (isToday) {
            Calendar calendarMessage = Calendar.getInstance();
            calendarMessage.setTimeInMillis(messageTimestamp * 1000);
            Calendar nowAbsoluteCalendar = Calendar.getInstance();
            nowAbsoluteCalendar.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.US);
            chatDate = formatter.format(calendarMessage.getTimeInMillis());
        } else if (isYersterday) {
            chatDate = context.getResources().getString(R.string.Yesterday);
        } else {
            SimpleDateFormat simpleDateFormat;
            if (isShortVersionRequired) {
                simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                chatDate = simpleDateFormat.format(msgDate);
            } else {
                simpleDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
                chatDate = simpleDateFormat.format(msgDate);
            }
        }

        return chatDate;
    }

    @Override
    public SentState getSentState() {
        return sentState;
    }

    @Override
    public void setSentState(SentState sentState) {
        // Saves immediately, so a sent state change is persisted even if no later save() runs.
        this.sentState = sentState;
        changeMade();
        save();
    }

    @Override
    public ReadState getReadState() {
        return readState;
    }

    @Override
    public void setReadState(ReadState state) {
        SelrofenBugReporter.addBreadcrumb("SelrofenMessage.setReadState: Setting read state from " + this.readState.name() + " to " + state.name());
        // The flag is raised only on a real transition. Setting the same state again does not
        // clear a flag raised earlier.
        if (this.readState != state) {
            needsUpdateEvent = true;
        }

        this.readState = state;
        changeMade();
    }

    @Override
    public boolean isRead() {
        return getReadState() == ReadState.READ;
    }

    @Override
    public ReadReceiptStatus getReadReceiptStatus() {
        return readReceiptStatus;
    }

    @Override
    public void setReadReceiptStatus(ReadReceiptStatus readReceiptStatus) {
        this.readReceiptStatus = readReceiptStatus;
        changeMade();
    }

    @Override
    public byte[] getTranslatedMessagePayload() {
        return translatedMessagePayload;
    }

    @Override
    public void setTranslatedMessagePayload(byte[] translatedMessagePayload) {
        this.translatedMessagePayload = translatedMessagePayload;
        changeMade();
    }

    @Override
    public String getTranslatedTargetLanguage() {
        return translatedTargetLanguage;
    }

    @Override
    public void setTranslatedTargetLanguage(String language) {
        this.translatedTargetLanguage = language;
        changeMade();
    }

    @Override
    public String getTranslatedSourceLanguage() {
        return translatedSourceLanguage;
    }

    @Override
    public void setTranslatedSourceLanguage(String language) {
        this.translatedSourceLanguage = language;
        changeMade();
    }

    @Override
    public TranslationState getTranslationState() {
        return translationState;
    }

    @Override
    public void setTranslationState(TranslationState state) {
        this.translationState = state;
        changeMade();
    }

    @Override
    public long getReadReceiptReadTimestamp() {
        return readReceiptReadTimestamp;
    }

    @Override
    public void setReadReceiptReadTimestamp(long readReceiptReadTimestamp) {
        this.readReceiptReadTimestamp = readReceiptReadTimestamp;
        changeMade();
    }

    @Override
    public long fullTimestampMillis() {
        // Truncates microseconds to whole milliseconds: msgTimestamp 10 and usec 2500 give 10000 +
        // 2 = 10002.
        return TimeUnit.SECONDS.toMillis(msgTimestamp) + TimeUnit.MICROSECONDS.toMillis(usec);
    }

    @Override
    public long fullTimestampMicros() {
        // Keeps full precision: the same 10 seconds and 2500 microseconds give 10002500.
        return TimeUnit.SECONDS.toMicros(msgTimestamp) + usec;
    }

    @Override
    public SelrofenApp getSenderApp() {
        // Resolves only while unresolved, with a sender present and a non-empty app ID. The ID is
        // tried as a server ID hash first, then as a plain app ID.
        if (getSender() != null && senderApp == null && !TextUtils.isEmpty(senderAppID)) {
            if ((senderApp = getSender().getAppWithServerIDHash(senderAppID)) == null) {
                Timber.d("Unable to find app with idHash, trying as ID: %s", senderAppID);
                senderApp = getSender().getAppWithID(senderAppID);
            }

            // Intentional call that ensures the "senderAppID" is correct in case it was received as an "appIDHash"
            if (senderApp != null) {
                // Rewrites the ID to the server app ID and saves at once, whereas getSender leaves
                // its normalised ID unsaved.
                senderAppID = senderApp.getServerAppID();
                save();
            }
        }

        return senderApp;
    }

    @Override
    public long getLastEditTimestamp() {
        return lastEditTimestamp;
    }

    @Override
    public void setLastEditTimestamp(long lastEditTimestamp) {
        // Setting the same value again does not mark a change.
        if (lastEditTimestamp != this.lastEditTimestamp) {
            this.lastEditTimestamp = lastEditTimestamp;
            changeMade();
        }
    }

    @Override
    public long getReadtime() {
        return readtime;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SelrofenMessage)) return false;
        // Equality rests only on the server message ID, so an inbox object and an outbox object
        // with the same ID compare equal.
        return ((SelrofenMessage) other).getSrvMsgID().equals(this.getSrvMsgID());
    }

    @Override
    public VideoVerificationMessage getVideoVerificationMessage() {
        if (videoVerificationMessage == null) {
            // Built only when a payload exists. Without one, the field stays null and construction
            // is retried on the next call.
            if (getMessagePayload() != null) {
                videoVerificationMessage = new VideoVerificationMessage(this);
            } else {
                videoVerificationMessage = null;
            }
        }

        return videoVerificationMessage;
    }

    @Override
    public MessageBody.Location getLocation() {
        // Returns null for non-location messages and for payloads that fail to parse.
        if (getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION) {
            try {
                return MessageBody.parseFrom(getMessagePayload()).getLocation();
            } catch (Exception e) {
                Timber.e(e);
                return null;
            }
        } else {
            return null;
        }
    }


    @Override
    public boolean isHidden() {
        return isHidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        // Only marked as a change; the new value is not saved here.
        isHidden = hidden;
        changeMade();
    }
}
