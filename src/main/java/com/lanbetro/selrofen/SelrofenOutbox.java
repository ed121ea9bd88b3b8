package com.lanbetro.selrofen;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanbetro.SelrofenCore;
import com.selrofen.proto.ConvoBackupProto;
import com.selrofen.proto.MessageProto;
import com.selrofen.session.events.MessageUpdateEvent;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * The Selrofen outbox object representing a single encrypted message sent from the Selrofen network
 */
public class SelrofenOutbox extends SelrofenMessage
{
    /**
     * Values are seconds; -1 or 0 both mean no burn-on-read, since burn logic requires obor > 0.
     */
    private long   obor         = -1; // Amount of seconds to live after message is read, default to none
    private String tempID       = null; // A temporary identifier used instead of the server ID when none has been assigned
    private long   uploadMSN    = -1; // The message manifest number assigned by the server, used for syncing sent messages
    private String tagID        = null;
    /**
     * Seconds since epoch; 0 or less means no cleanup time has been set yet.
     */
    private long   ocleanupTime; // Time at which the message is cleaned up locally
    private long   ottl; // Amount of seconds the message is valid

    /**
     * Constructs a new Selrofen outbox from all the supported parameters
     *
     * @param msgTimestamp  A Unix epoch based timestamp for when the message was sent
     * @param msgType       The type of this message
     * @param tempID        A temporary identifier of this message
     * @param ottl          The amount of time in seconds this message will persist on the server and local device
     * @param obor          The amount of seconds to wait before burning on after read
     * @param messagePayload The raw data of the message being sent
     * @param cachedKey     Room key to be cached
     * @param senderUserID  User identifier of the user who sent the message
     * @param senderAppID   App identifier of the app that sent the message
     */
    public SelrofenOutbox(long msgTimestamp, String msgType, String tempID, long ottl, long obor, byte[] messagePayload, byte[] cachedKey, String senderUserID, String senderAppID)
    {
        this.msgTimestamp       = msgTimestamp;
        this.msgType            = msgType;
        this.messagePayload     = messagePayload;
        this.cachedKey          = cachedKey;
        this.ottl               = ottl;
        this.obor               = obor;
        this.tempID             = tempID;
        this.senderUserID       = senderUserID;
        this.senderAppID        = senderAppID;
        // Outgoing messages start READ and SENT.
        this.plainTextTTL       = this.ottl;
        this.readState          = ReadState.READ;
        this.sentState          = SentState.SENT;
    }

    /**
     * Called to construct a new Selrofen outbox instance from retrieved
     * database values given a local Selrofen outbox ID
     *
     * @param id The local Selrofen outbox ID
     */
    public SelrofenOutbox(int id)
    {
        Cursor cursor = SelrofenDBAdapter.getDatabase().query(
                "Selrofen_Message",
                null,
                String.format("%s = ?", "_id"),
                new String[]{ String.valueOf(id)},
                null,
                null,
                null
        );

        // The id is unique, so at most one row; if none, this.id stays -1 and is logged below.
        while(cursor.moveToNext())
        {
            this.vGroupID               = cursor.getString(cursor.getColumnIndex("vGroupID"));
            this.srvMsgID               = cursor.getString(cursor.getColumnIndex("messageID"));
            this.uploadMSN              = cursor.getLong(cursor.getColumnIndex("uploadMSN"));
            this.msgTimestamp           = cursor.getLong(cursor.getColumnIndex("timestamp"));
            this.msgSentTimestamp       = cursor.getLong(cursor.getColumnIndex("sentTimestamp"));
            this.msgType                = cursor.getString(cursor.getColumnIndex("messageType"));
            this.messagePayload         = cursor.getBlob(cursor.getColumnIndex("messagePayload"));
            this.pendingPayload         = cursor.getBlob(cursor.getColumnIndex("pendingPayload"));
            this.ocleanupTime           = cursor.getLong(cursor.getColumnIndex("ttlDestructTime"));
            this.tempID                 = cursor.getString(cursor.getColumnIndex("messageIDTemp"));
            this.ottl                   = cursor.getLong(cursor.getColumnIndex("ttl"));
            this.sentState              = SentState.fromId(cursor.getInt(cursor.getColumnIndex("sentState")));
            // Stored as an ordinal, so reordering ReadState or the other ordinal-stored enums
            // breaks stored rows.
            this.readState              = ReadState.values()[cursor.getInt(cursor.getColumnIndex("readState"))];
            this.cachedKey              = cursor.getBlob(cursor.getColumnIndex("cachedKey"));
            this.cachedText             = cursor.getString(cursor.getColumnIndex("cachedText"));
            // Both ottl and plainTextTTL are loaded from the same ttl column.
            this.plainTextTTL           = cursor.getLong(cursor.getColumnIndex("ttl"));
            this.senderAppID            = cursor.getString(cursor.getColumnIndex("senderAppIDHash"));
            this.senderUserID           = cursor.getString(cursor.getColumnIndex("senderUserIDHash"));
            this.usec                   = cursor.getLong(cursor.getColumnIndex("timestampUsec"));
            this.obor                   = cursor.getLong(cursor.getColumnIndex("bor"));
            this.isStarred              = cursor.getInt(cursor.getColumnIndex("isStarred")) != 0;
            this.isHidden               = cursor.getInt(cursor.getColumnIndex("isHidden")) != 0;
            this.lastEditTimestamp      = cursor.getLong(cursor.getColumnIndex("lastEditTimestamp"));
            this.tagID                  = cursor.getString(cursor.getColumnIndex("tagID"));

            // read receipts
            this.needsErrorMessageAcknowledged = cursor.getInt(cursor.getColumnIndex("needsErrorMessageAcknowledged")) != 0;
            this.readReceiptStatus = ReadReceiptStatus.values()[cursor.getInt(cursor.getColumnIndex("readReceiptStatus"))];
            this.readReceiptReadTimestamp = cursor.getLong(cursor.getColumnIndex("readReceiptReadTimestamp"));

            // translations
            this.translatedMessagePayload = cursor.getBlob(cursor.getColumnIndex("translatedMessagePayload"));
            this.translatedTargetLanguage = cursor.getString(cursor.getColumnIndex("translatedTargetLanguage"));
            this.translatedSourceLanguage = cursor.getString(cursor.getColumnIndex("translatedSourceLanguage"));
            this.translationState = TranslationState.values()[cursor.getInt(cursor.getColumnIndex("translationState"))];

            this.id                     = id;

            // A stored burn-on-read time is folded into the cleanup time, keeping whichever is
            // earlier, then cleared and marked for saving.
            long newBOR = cursor.getLong(cursor.getColumnIndex("borDestructTime"));
            if (newBOR > 0)
            {
                if (this.ocleanupTime <= 0 || newBOR < this.ocleanupTime)
                    this.ocleanupTime = newBOR;
                this.burnOnReadDestructTime = -1;
                changeMade();
            }
        }
        cursor.close();

        if (this.id == -1)
        {
            Timber.e("Unable to find outbox in the database with id: %d", id);
        }
    }

    /**
     * Constructs a new Selrofen outbox instance from an incoming Selrofen inbox instance. This
     * is performed so a message which was received from one party can be forwarded
     * or sent to another in the same method in which it was received so long
     * as the message key has already been decrypted
     *
     * @param m A Raw incoming Selrofen inbox instance
     */
    public SelrofenOutbox(SelrofenInbox m)
    {
        this(
                m.msgTimestamp,
                m.msgType,
                Integer.toString(new SecureRandom().nextInt()),
                m.plainTextTTL,
                m.bor,
                m.messagePayload,
                m.cachedKey,
                m.senderUserID,
                m.senderAppID
        );

        this.vGroupID = m.vGroupID;
        this.usec = m.usec;
        setSrvMsgID(m.srvMsgID);
    }

    /**
     * Constructs a new Selrofen Outbox instance from a convo backup protobuf message
     *
     * @param vGroupID The identifier of the conversation this message belongs to
     * @param protoMessage The backup protobuf message instance that was receieved
     */
    public SelrofenOutbox(String vGroupID, ConvoBackupProto.ConvoBackup.Message protoMessage)
    {
        // Backup timestamps are microseconds; e.g. 1500000123456 gives 1500000 s and 123456 us.
        long protoMessageTimestampSecs = TimeUnit.MICROSECONDS.toSeconds(protoMessage.getTimestamp());
        long protoMessageTimestampFrac = protoMessage.getTimestamp() - TimeUnit.SECONDS.toMicros(protoMessageTimestampSecs);

        this.vGroupID               = vGroupID;
        this.srvMsgID               = protoMessage.getIdentifier();
        this.senderUserID           = protoMessage.getUserSender().toStringUtf8();
        this.msgTimestamp           = protoMessageTimestampSecs;
        this.usec                   = protoMessageTimestampFrac;
        this.plainTextTTL           = 0;
        this.ottl                   = this.plainTextTTL;
        this.obor                   = protoMessage.getBor();
        this.msgTypeEnum            = SelrofenMsgType.getMsgType(protoMessage.getMessageType());
        this.msgType                = this.msgTypeEnum.getMsgTypeString();
        this.messagePayload         = protoMessage.getContent().toByteArray();
        this.ocleanupTime           = protoMessage.getExpiration();
        this.burnOnReadDestructTime = protoMessage.getExpiration();
        this.sentState              = SentState.SENT;
        this.readState              = ReadState.READ;
        this.isStarred              = protoMessage.getIsStarred();
        this.needsErrorMessageAcknowledged = this.needsErrorMessageAcknowledged();

        if (protoMessage.hasReadReceiptStatus())
        {
            // The proto value is used as an ordinal; a value outside ReadReceiptStatus throws.
            this.readReceiptStatus = ReadReceiptStatus.values()[protoMessage.getReadReceiptStatus()];
        }

        if (protoMessage.hasReadTimestamp())
        {
            this.readReceiptReadTimestamp = protoMessage.getReadTimestamp();
        }

        // TTL becomes expiration minus send time in seconds, e.g. 1000 - 400 = 600; with no
        // expiration it stays 0.
        if (protoMessage.getExpiration() > 0)
        {
            this.plainTextTTL = protoMessage.getExpiration() - protoMessageTimestampSecs;
            this.ottl = this.plainTextTTL;
        }

        if (protoMessage.hasControlInfo())
        {
            this.senderAppID = protoMessage.getControlInfo().getAppSenderId().toStringUtf8();
            this.cachedKey = protoMessage.getControlInfo().getMessageKey().toByteArray();
        }
    }

    public void setCachedKey(byte[] cachedKey)
    {
        this.cachedKey = cachedKey;
        changeMade();
    }

    /**
     * Resets the cleanup time to 0 which will force the message to be destroyed
     */
    public void resetCleanupTime()
    {
        this.ocleanupTime = 0;
    }

    @Override
    public boolean needsCleanup()
    {
        // A temp message whose TTL timer has not started yet must not be cleaned up.
        if (isTemp() && isWaitingForDestructTime()) return false;

        if (isIndestructible()) return false;

        long timeRemaining = getTimeRemaining();
        // Only an expired time counts; getTimeRemaining clamps negatives to 0.
        return timeRemaining == 0;
    }

    @Override
    public void setReadState(ReadState readState)
    {
        setReadState(readState, SelrofenCore.coreContext.getAppClock().getCurrentTime());
    }

    @Override
    public void setReadState(ReadState readState, long readingTimestamp)
    {
        super.setReadState(readState);

        // Burn starts only once the message has a server ID, is read, and has a positive burn
        // time.
        if (this.srvMsgID != null && !this.srvMsgID.isEmpty() && this.readState == ReadState.READ &&
                this.obor > 0)
        {
            // start message burn on the local device after set amount of seconds
            Timber.i("Starting message burn with timestamp: %d, bor: %d, read timestamp: %d", this.msgTimestamp, this.obor,
                    readingTimestamp);
            long newCleanupTime = readingTimestamp + this.obor;
            if (this.ocleanupTime > 0)
            {
                // An existing earlier cleanup time wins, so reading never extends a message's
                // life.
                this.ocleanupTime = (this.ocleanupTime < newCleanupTime ? this.ocleanupTime : newCleanupTime);
            }
            else
            {
                this.ocleanupTime = newCleanupTime;
            }
        }
    }

    @Override
    public void setPlaintextTTL(long ttl)
    {
        this.ottl = ttl;

        changeMade();
    }

    @Override
    public boolean isIndestructible()
    {
        // Control and key-validation messages, messages without payload or conversation, and ones
        // with no TTL and no burn never expire.
        return (this.getMessagePayload() == null || this.vGroupID == null || this.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL || this.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION || (this.obor <= 0 && this.ottl == 0));
    }

    @Override
    public long getTimeRemaining()
    {
        // Without an active session the remaining time is 1, so nothing is cleaned up.
        if (SelrofenSession.getActiveSession() == null) return 1;

        long temp = getExpirationTime() - SelrofenCore.coreContext.getAppClock().getCurrentTime();
        return (temp < 0) ? 0 : temp;
    }

    @Override
    public long getExpirationTime()
    {
        return this.ocleanupTime;
    }

    /**
     * Gets the message manifest number assigned by the server used for sync purposes
     *
     * @return The message manifest number assigned by the server
     */
    public long getUploadMSN()
    {
        return uploadMSN;
    }

    /**
     * Sets the message manifest number assigned by the server after a message is sent
     * @param uploadMSN The message manifest number assigned by the server
     */
    public void setUploadMSN(long uploadMSN)
    {
        this.uploadMSN = uploadMSN;
        changeMade();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj) return true;
        if(!(obj instanceof SelrofenOutbox)) return false;
        SelrofenOutbox compareOutbox = (SelrofenOutbox) obj;
        // Temp outboxes have no server ID yet, so they compare by local database ID.
        if (isTemp() || compareOutbox.isTemp())
        {
        	return (compareOutbox.getID() == this.getID());
        }
        else
        	return super.equals(obj);
    }

    /**
     * Gets whether or not this outbox is temporary and has a corresponding
     * pending record in the database
     *
     * @return True if this outbox is temporary
     */
    public boolean isTemp()
    {
        return (this.srvMsgID == null && this.tempID !=null);
    }

    /**
     * Set the 'not unique ID' for the message
     *
     * @param tagID Tag ID
     */
    public void setTagID(String tagID)
    {
        this.tagID = tagID;
        changeMade();
    }

    /**
     * Get the 'not unique ID' for the message
     *
     * @return Tag ID
     */
    public String getTagID()
    {
        return this.tagID;
    }

    /**
     * Gets whether or not this outbox is waiting for destruction timer to begin.
     * Timer is bound to start after the message dispatch to the server.
     *
     * @return True if this outbox is waiting for its timer, false otherwise
     */
    public boolean isWaitingForDestructTime()
    {
        // A TTL is set but its timer has not started, which happens in setSrvMsgID.
        return ottl > 0 && ocleanupTime <= 0;
    }

    @Override
    public boolean save()
    {
        boolean retval = false;

        // Nothing is written unless the parent save succeeds.
        if (!super.save()) return retval;

        Timber.d("Saving outbox with ID: %s", this.srvMsgID);

        ContentValues cV = new ContentValues();

        // Initialise with all values found in the master table
        cV.put("vGroupID", this.vGroupID);
        cV.put("messageID", this.srvMsgID);
        // Marks the row as an outbox in the shared Selrofen_Message table.
        cV.put("messageClass", SELROFEN_OUTBOX_MSG_CLASS);
        cV.put("timestamp", this.msgTimestamp);
        cV.put("messageType", this.msgType);
        cV.put("ttlDestructTime", this.ocleanupTime);
        cV.put("ttl", this.ottl);
        cV.put("messageIDTemp", this.tempID);
        cV.put("messagePayload", this.messagePayload);
        cV.put("sentState", this.sentState.id);
        cV.put("readState", this.readState.ordinal());
        cV.put("cachedKey", this.cachedKey);
        cV.put("senderAppIDHash", this.senderAppID);
        cV.put("senderUserIDHash", this.senderUserID);
        cV.put("timestampUsec", this.usec);
        cV.put("bor", this.obor);
        cV.put("borDestructTime", this.burnOnReadDestructTime);
        cV.put("isStarred", this.isStarred);
        cV.put("needsErrorMessageAcknowledged", this.needsErrorMessageAcknowledged);
        cV.put("isHidden", this.isHidden);
        cV.put("lastEditTimestamp", this.lastEditTimestamp);
        cV.put("uploadMSN", this.uploadMSN);        
        // Reset each save; set only if a call payload with start info parses below.
        cV.put("callEventID", (String)null);
        cV.put("pendingPayload", (byte[])null);
        cV.put("tagID", this.tagID);
        cV.put("readReceiptStatus", this.readReceiptStatus.value);
        cV.put("readReceiptReadTimestamp", this.readReceiptReadTimestamp);
        cV.put("translatedMessagePayload", this.translatedMessagePayload);
        cV.put("translatedTargetLanguage", this.translatedTargetLanguage);
        cV.put("translatedSourceLanguage", this.translatedSourceLanguage);
        cV.put("translationState", this.translationState.ordinal());
        cV.put("sentTimestamp", this.msgSentTimestamp);

        if (getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL)
        {
            try
            {
                MessageProto.MessageBody msg = MessageProto.MessageBody.parseFrom(this.messagePayload);
                if (msg.hasCallmessage())
                {
                    MessageProto.MessageBody.CallMessage callMsg = msg.getCallmessage();
                    if (callMsg.hasStartInfo())
                    {
                        Timber.d("Saving call eventID %s from call start info", callMsg.getStartInfo().getEventID());
                        cV.put("callEventID", callMsg.getStartInfo().getEventID());
                    }
                }
            }
            catch (Exception e)
            {
                // A payload that fails to parse still saves, just without a call event ID.
                Timber.e(e);
            }
        }
        
        // An empty pending payload is stored as null.
        if(this.pendingPayload != null && this.pendingPayload.length > 0)
        	cV.put("pendingPayload", this.pendingPayload);
        
        if (getSentState() == SentState.SENT)
        {
            // Called to fill cachedText before it is written next.
            getCachedText();
        }

        cV.put("cachedText", this.cachedText);

        if ((id != -1))
        {
            SelrofenDBAdapter.getDatabase().update(
                    "Selrofen_Message",
                    cV, "_id= ?",
                    new String[] { String.valueOf(id) }
            );
        }
        else
        {
        	// Only new rows report success and post the update event; updates of existing rows
        	// return false.
        	id = (int) SelrofenDBAdapter.getDatabase().replace(
                    "Selrofen_Message",
                    null,
                    cV
            );

            retval = (id > -1);
            
            if (retval && needsUpdateEvent)
            {
            	needsUpdateEvent = false;
                SelrofenCore.postEvent(new MessageUpdateEvent(this));
            }
        }

        return retval;
    }

    @Override
    public void setSrvMsgID(String newSrvMID)
    {
        if (isTemp())
        {
            // Clearing tempID first makes isTemp false, so the server ID is used afterwards.
            this.tempID = null;
            if (this.ottl > 0)
            {
                // e.g. timestamp 1000 with TTL 60 gives cleanup at 1060; an earlier burn time then
                // replaces this.
                this.ocleanupTime = this.msgTimestamp + this.ottl;
            }
            if (this.obor > 0)
            {
                // start message burn on the local device after set amount of seconds
                Timber.i("Starting message burn with timestamp: %d, bor: %d, read timestamp: %d", this.msgTimestamp, this.obor,
                        this.msgTimestamp);
                this.ocleanupTime = (this.ocleanupTime > 0 ? Math.min(this.ocleanupTime, this.msgTimestamp + this.obor) : this.msgTimestamp + this.obor);
            }
        }
        super.setSrvMsgID(newSrvMID);
    }

    @Override
    public String getSrvMsgID()
    {
        // Temp messages expose the temp ID in place of a server ID.
        return isTemp() ? tempID : srvMsgID;
    }

    @Override
    public String getVGroupId()
    {
        return this.vGroupID;
    }

    @Override
    public String toString()
    {
        return "[ vGroupID: " + this.vGroupID + " cleanup time: " + this.ocleanupTime + " timestamp: " + this.msgTimestamp + " type: " + this.msgType + " ]";
    }

    /**
     * Gets the plaintext time to live
     *
     * @return The plaintext time to live in seconds
     */
    public long getTTL()
    {
        return this.ottl;
    }

    @Override
    public boolean delete()
    {
        return super.delete();
    }

    /**
     * The number of seconds before this message will delete itself after read
     * 
     * @return The BOR time to live in seconds
     */
    @Override
    public long getBurnOnReadTTL()
    {
        return obor;
    }
    
    @Override
    public void setBurnOnReadTTL(long burn)
    {
    	// Unlike the other setters, this does not call changeMade.
    	this.obor = burn;
    }
}
