/*
 * Declares the operations a message object exposes: identity through a local ID, server message ID
 * and group ID, plus type and class. It also covers several timestamps in milliseconds and
 * microseconds, burn-on-read and TTL values, and read, sent and read-receipt states. Raw and
 * translated payload bytes come with translation state, alongside cached key and text and
 * persistence through save, delete and deleteMessageOnly. Accessors for proto parts such as
 * location, file and image metadata sit beside these. Only signatures are given, so every behavior
 * comes from implementations.
 */
package com.lanbetro.interfaces;

import com.lanbetro.messaging.pending.PendingAction;
import com.lanbetro.selrofen.SelrofenApp;
import com.lanbetro.selrofen.SelrofenMessage;
import com.lanbetro.selrofen.SelrofenMsgClass;
import com.lanbetro.selrofen.SelrofenMsgType;
import com.lanbetro.selrofen.SelrofenUser;
import com.lanbetro.selrofen.enterprise.control.VideoVerificationMessage;
import com.selrofen.proto.MessageProto;

import java.util.List;

public interface SelrofenMessageInterface {
    int getID();

    String getFileMessageText();
    String getControlMessageText();
    List<PendingAction> getPendingActions();

    void setPendingActions(List<PendingAction> pendingActions);

    SelrofenMsgType getMessageType();
    SelrofenMsgClass getMsgClass();

    /**
     * The same full timestamp in two units; since 1 ms is 1000 µs, a value of 5 from
     * fullTimestampMillis corresponds to 5000 from fullTimestampMicros.
     */
    long fullTimestampMillis();
    long fullTimestampMicros();

    long getMsgTimestamp();

    void setMsgTimestamp(long msgTimestamp);

    long getPlaintextTTL();

    void setPlaintextTTL(long ttl);

    long getMsgSentTimestamp();

    void setMsgSentTimestamp(long msgSentTimestamp);

    /**
     * A separate field with its own setter, distinct from the computed full timestamps above.
     */
    long getUsec();

    void setUsec(long usec);

    long getLastEditTimestamp();

    void setLastEditTimestamp(long timestamp);

    SelrofenUser getSender();

    SelrofenApp getSenderApp();

    boolean isIndestructible();

    void setBurnOnReadTTL(long burnOnReadTTL);

    boolean isHidden();

    void setHidden(boolean hidden);

    long getBurnOnReadTTL();

    void setvGroupID(String vGroupID);

    String getVGroupId();

    void setMessagePayload(byte[] messagePayload);

    byte[] getMessagePayload();

    void clearCachedText();

    boolean isUserMentioned();

    void setIsUserMentioned(boolean isUserMentioned);

    boolean save();

    /**
     * deleteMessageOnly is a narrower variant beside delete; both report a boolean result.
     */
    boolean delete();

    boolean deleteMessageOnly();

    SelrofenMessage.ReadState getReadState();

    void setReadState(SelrofenMessage.ReadState readState);

    /**
     * Overload that also carries a read timestamp as a long alongside the new state.
     */
    void setReadState(SelrofenMessage.ReadState readState, long readtimestamp);

    long getReadtime();

    SelrofenMessage.SentState getSentState();

    void setSentState(SelrofenMessage.SentState sentState);

    SelrofenMessage.ReadReceiptStatus getReadReceiptStatus();

    void setReadReceiptStatus(SelrofenMessage.ReadReceiptStatus readReceiptStatus);

    long getReadReceiptReadTimestamp();

    void setReadReceiptReadTimestamp(long readReceiptReadTimestamp);

    boolean needsCleanup();

    boolean isRead();

    boolean isDeleted();

    boolean needsErrorMessageAcknowledged();

    boolean isStarred();

    void setIsStarred(boolean isStarred);

    long getTimeRemaining();

    void changeMade();

    String getSrvMsgID();

    void setSrvMsgID(String srvMsgID);

    /**
     * Redeclares Object.equals so it appears in the contract; every implementation already
     * inherits one from Object.
     */
    boolean equals(Object object);

    /**
     * Key material and text are exposed as raw bytes and a string, with no format fixed by this
     * interface.
     */
    byte[] getDecryptKey();
    byte[] getCachedKey();
    String getCachedText();

    void cleanupDownloadedFiles();

    String getFileGUID();
    long getExpirationTime();
    VideoVerificationMessage getVideoVerificationMessage();
    MessageProto.MessageBody.File.ImageMeta getDimension();
    MessageProto.MessageBody.Location getLocation();
    MessageProto.MessageBody.File getSecureFileTransferMessage();
    String getTranslatedTargetLanguage();
    void setTranslatedTargetLanguage(String targetLanguage);

    String getTranslatedSourceLanguage();
    void setTranslatedSourceLanguage(String sourceLanguage);

    /**
     * Translated text is held as bytes, like the main payload, with source and target language
     * strings kept beside it.
     */
    byte[] getTranslatedMessagePayload();
    void setTranslatedMessagePayload(byte[] textPayload);

    SelrofenMessage.TranslationState getTranslationState();
    void setTranslationState(SelrofenMessage.TranslationState translationState);

    void setNeedsErrorMessageAcknowledged(boolean needsErrorMessageAcknowledged);
    boolean isInbox();
}
