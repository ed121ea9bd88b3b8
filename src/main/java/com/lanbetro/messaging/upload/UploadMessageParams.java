/*
 * Holds the options for one outgoing message: conversation id, recipients, type, payload, ttl and
 * bor values, flags, and optional file, room, reply and tag data. Instances come only from the
 * nested Builder, whose defaults become the object's starting values: message id -1, empty group
 * id and payload, unsupported type, empty lists, and nulls for file, room, reply and tag. Many
 * fields can still change after build through setters; some return this for chaining and some
 * return void. The Builder never sets composeContext, so it starts null until setComposeContext is
 * called.
 */
package com.lanbetro.messaging.upload;

import com.lanbetro.messaging.SecureRoomManager;
import com.lanbetro.selrofen.FileParams;
import com.lanbetro.selrofen.SelrofenComposeCtx;
import com.lanbetro.selrofen.SelrofenConvoUser;
import com.lanbetro.selrofen.SelrofenMsgType;

import java.util.ArrayList;
import java.util.Collection;

public class UploadMessageParams {
    private int messageID;
    private String vGroupID;
    private ArrayList<SelrofenConvoUser> recipients;
    private SelrofenMsgType messageType;
    private byte[] messagePayload;
    private long ttl;
    private long bor;

    /**
     * Indicates whether message should only be saved
     * into the outbox only and not uploaded
     */
    private boolean saveOnly;

    /**
     * Indicates whether delete message will be propagated to these users only
     */
    private ArrayList<SelrofenConvoUser> targetUsers;

    /**
     * Messages auto-replies
     */
    private boolean isNotificationReply;

    /**
     * File info required to upload file message
     */
    private FileParams fileEncryptionParams;

    /**
     * Stores message id of the message that user is responding to
     * from the notification menu
     */
    private String replyMessageID;

    /**
     * Uses as a unique identifier between the local outbox entry and the database entry.
     */
    private String tagID;

    private SelrofenComposeCtx composeContext;

    /**
     * Stores the current room operation
     */
    private SecureRoomManager.RoomOperation roomOperation;

    /**
     * Add In Call Message Tracking
     */
    private boolean isAddToCall;

    /**
     * Recovery response details
     */
    private String recoveryResponseAppIDHash;

    /**
     * Copies field values from the builder by reference, so the recipients and target lists and
     * the payload array are the same objects the builder holds. composeContext is not copied and
     * stays null here.
     */
    private UploadMessageParams(Builder builder) {
        messageID = builder.messageID;
        vGroupID = builder.vGroupID;
        recipients = builder.recipients;
        messageType = builder.messageType;
        messagePayload = builder.messagePayload;
        ttl = builder.ttl;
        bor = builder.bor;
        saveOnly = builder.saveOnly;
        targetUsers = builder.targetUsers;
        isNotificationReply = builder.isNotificationReply;
        fileEncryptionParams = builder.fileEncryptionParams;
        roomOperation = builder.roomOperation;
        isAddToCall = builder.isAddToCall;
        recoveryResponseAppIDHash = builder.recoveryResponseAppIDHash;
        replyMessageID = builder.replyMessageID;
        tagID = builder.tagID;
    }

    public int getMessageID() {
        return messageID;
    }

    public UploadMessageParams setMessageID(int messageID) {
        this.messageID = messageID;
        return this;
    }

    public String getvGroupID() {
        return vGroupID;
    }

    public UploadMessageParams setvGroupID(String vGroupID) {
        this.vGroupID = vGroupID;
        return this;
    }

    /**
     * Returns the internal list itself, so a caller that adds or removes users changes these
     * params.
     */
    public ArrayList<SelrofenConvoUser> getRecipients() {
        return recipients;
    }

    /**
     * Copies into a fresh ArrayList, so later edits to the caller's collection do not reach these
     * params; a null collection makes the ArrayList constructor throw NullPointerException.
     */
    public UploadMessageParams setRecipients(Collection<SelrofenConvoUser> recipients) {
        this.recipients = new ArrayList<>(recipients);
        return this;
    }

    public SelrofenMsgType getMessageType() {
        return messageType;
    }

    public UploadMessageParams setMessageType(SelrofenMsgType messageType) {
        this.messageType = messageType;
        return this;
    }

    /**
     * Returns the stored array without copying; writing into it changes the payload these params
     * carry.
     */
    public byte[] getMessagePayload() {
        return messagePayload;
    }

    public UploadMessageParams setMessagePayload(byte[] messagePayload) {
        this.messagePayload = messagePayload;
        return this;
    }

    public long getTtl() {
        return ttl;
    }

    public UploadMessageParams setTtl(long ttl) {
        this.ttl = ttl;
        return this;
    }

    public long getBor() {
        return bor;
    }

    public UploadMessageParams setBor(long bor) {
        this.bor = bor;
        return this;
    }

    public boolean isSaveOnly() {
        return saveOnly;
    }

    /**
     * Unlike the setters above, this and the setters below return void, so they cannot be chained.
     */
    public void setSaveOnly(boolean saveOnly) {
        this.saveOnly = saveOnly;
    }

    public ArrayList<SelrofenConvoUser> getTargetUsers() {
        return targetUsers;
    }

    /**
     * Copies the collection here, whereas Builder.setTargetUsers keeps the caller's list by
     * reference.
     */
    public void setTargetUsers(Collection<SelrofenConvoUser> targetUsers) {
        this.targetUsers = new ArrayList<>(targetUsers);
    }

    public boolean isNotificationReply() {
        return isNotificationReply;
    }

    public void setNotificationReply(boolean notificationReply) {
        isNotificationReply = notificationReply;
    }

    public FileParams getFileEncryptionParams() {
        return fileEncryptionParams;
    }

    public void setFileEncryptionParams(FileParams fileEncryptionParams) {
        this.fileEncryptionParams = fileEncryptionParams;
    }

    public SecureRoomManager.RoomOperation getRoomOperationEvent() {
        return roomOperation;
    }

    public UploadMessageParams setRoomOperationEvent(SecureRoomManager.RoomOperation roomOperation) {
        this.roomOperation = roomOperation;
        return this;
    }

    public SelrofenComposeCtx getComposeContext() {
        return composeContext;
    }

    public void setComposeContext(SelrofenComposeCtx composeContext) {
        this.composeContext = composeContext;
    }

    /**
     * No setter exists on this class, so the value is fixed by Builder.setAddToCall at build time.
     */
    public boolean isAddToCall() {
        return isAddToCall;
    }

    public String getRecoveryResponseAppIDHash() {
        return recoveryResponseAppIDHash;
    }

    public void setRecoveryResponseAppIDHash(String recoveryResponseAppIDHash) {
        this.recoveryResponseAppIDHash = recoveryResponseAppIDHash;
    }

    public String getReplyMessageID() {
        return replyMessageID;
    }

    public void setReplyMessageID(String replyMessageID) {
        this.replyMessageID = replyMessageID;
    }

    /**
     * Like isAddToCall, tagID has no setter here and can only be given through the Builder.
     */
    public String getTagID() {
        return tagID;
    }

    /**
     * Each build() hands the builder's current list and array references to the new object. Two
     * builds from one Builder without calling setRecipients in between give two params objects
     * that share one recipients list.
     */
    public static final class Builder {
        private int messageID = -1;
        private String vGroupID = "";
        private ArrayList<SelrofenConvoUser> recipients = new ArrayList<>();
        private ArrayList<SelrofenConvoUser> targetUsers = new ArrayList<>();
        /**
         * Type stays SELROFEN_MSGTYPE_UNSUPPORTED unless setMessageType is called, so a caller
         * that forgets it still gets a non-null type.
         */
        private SelrofenMsgType messageType = SelrofenMsgType.SELROFEN_MSGTYPE_UNSUPPORTED;
        private byte[] messagePayload = new byte[0];
        private long ttl = 0;
        private long bor = 0;
        private boolean saveOnly = false;
        private boolean isNotificationReply = false;
        private boolean isAddToCall = false;
        private FileParams fileEncryptionParams = null;
        private SecureRoomManager.RoomOperation roomOperation = null;
        /**
         * Absent values differ in form: recoveryResponseAppIDHash defaults to an empty string,
         * while replyMessageID and tagID default to null. Checks for absence must test each field
         * the matching way.
         */
        private String recoveryResponseAppIDHash = "";
        private String replyMessageID = null;
        private String tagID = null;


        public Builder() {
        }

        public Builder setMessageID(int messageID) {
            this.messageID = messageID;
            return this;
        }

        public Builder setvGroupID(String vGroupID) {
            this.vGroupID = vGroupID;
            return this;
        }

        /**
         * Copies into a new list, so the builder does not keep the caller's collection.
         */
        public Builder setRecipients(Collection<SelrofenConvoUser> recipients) {
            this.recipients = new ArrayList<>(recipients);
            return this;
        }

        public Builder setMessageType(SelrofenMsgType messageType) {
            this.messageType = messageType;
            return this;
        }

        /**
         * Stores the caller's array as is; passing null replaces the empty default with null.
         */
        public Builder setMessagePayload(byte[] messagePayload) {
            this.messagePayload = messagePayload;
            return this;
        }

        public Builder setTtl(long ttl) {
            this.ttl = ttl;
            return this;
        }

        public Builder setBor(long bor) {
            this.bor = bor;
            return this;
        }

        public Builder setSaveOnly(boolean saveOnly) {
            this.saveOnly = saveOnly;
            return this;
        }

        /**
         * Stores the given list by reference and accepts only ArrayList; later changes to the
         * caller's list are seen by every params object built afterwards from it.
         */
        public Builder setTargetUsers(ArrayList<SelrofenConvoUser> targetUsers) {
            this.targetUsers = targetUsers;
            return this;
        }

        public Builder setNotificationReply(boolean notificationReply) {
            isNotificationReply = notificationReply;
            return this;
        }

        public Builder setFileEncryptionParams(FileParams fileEncryptionParams) {
            this.fileEncryptionParams = fileEncryptionParams;
            return this;
        }

        public Builder setRoomOperationEvent(SecureRoomManager.RoomOperation roomOperation) {
            this.roomOperation = roomOperation;
            return this;
        }

        public Builder setAddToCall(boolean addToCall) {
            isAddToCall = addToCall;
            return this;
        }

        public Builder setRecoveryResponseAppIDHash(String recoveryResponseAppIDHash) {
            this.recoveryResponseAppIDHash = recoveryResponseAppIDHash;
            return this;
        }

        public Builder setReplyMessageID(String replyMessageID) {
            this.replyMessageID = replyMessageID;
            return this;
        }

        public Builder setTagID(String tagID) {
            this.tagID = tagID;
            return this;
        }

        /**
         * Builds through the private constructor, so composeContext is left null in the result.
         */
        public UploadMessageParams build() {
            return new UploadMessageParams(this);
        }
    }

}
