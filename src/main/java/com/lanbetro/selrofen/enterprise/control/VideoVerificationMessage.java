/*
 * VideoVerificationMessage wraps a KeyVerify protobuf used in video key verification. The public
 * constructor reads one from a stored message and records whether it arrived from someone else.
 * The Builder assembles an outgoing one. The static send helpers build accept, manual-unverify or
 * postpone messages about another user. They then queue those messages through the upload service
 * into that user's private chat.
 */
package com.lanbetro.selrofen.enterprise.control;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.lanbetro.SelrofenCore;
import com.lanbetro.interfaces.SelrofenConvoInterface;
import com.lanbetro.interfaces.SelrofenMessageInterface;
import com.lanbetro.interfaces.SelrofenUserInterface;
import com.lanbetro.messaging.upload.UploadMessageParams;
import com.lanbetro.messaging.upload.UploadMessageService;
import com.lanbetro.selrofen.SelrofenConvo;
import com.lanbetro.selrofen.SelrofenConvoUser;
import com.lanbetro.selrofen.SelrofenUser;
import com.selrofen.proto.MessageProto;

import java.util.ArrayList;

import timber.log.Timber;

public class VideoVerificationMessage {
    /**
     * Stays null if parsing fails in the public constructor. The getters below read it without a
     * null check.
     */
    private MessageProto.MessageBody.KeyVerify keyVerify;

    /**
     * True only for a parsed message whose sender is not the local user; built messages are always
     * false.
     */
    private boolean isInbox = false;


    /**
     * Throws IllegalArgumentException when the message or its payload is null. Parse failures are
     * only logged. A body without a KeyVerify yields the protobuf default instance, so every
     * has-check below reports false.
     */
    public VideoVerificationMessage(SelrofenMessageInterface message) {
        if (message == null || message.getMessagePayload() == null) {
            throw new IllegalArgumentException("Message and message contents cannot be null");
        }

        try {
            MessageProto.MessageBody messageBody = MessageProto.MessageBody.parseFrom(message.getMessagePayload());
            this.keyVerify = messageBody.getKeyVerify();
            this.isInbox = !message.getSender().isSelf();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Only non-null Builder fields are written, so unset fields remain absent and the getters
     * report them as false or null.
     */
    private VideoVerificationMessage(Builder builder) {
        MessageProto.MessageBody.KeyVerify.Builder keyVerifyBuilder = MessageProto.MessageBody.KeyVerify.newBuilder();

        if (builder.reply != null) keyVerifyBuilder.setReply(builder.reply);
        if (builder.accept != null) keyVerifyBuilder.setAccept(builder.accept);
        if (builder.postponedUserIDHash != null) keyVerifyBuilder.setPostponedIDHash(builder.postponedUserIDHash);
        if (builder.videoHash != null) keyVerifyBuilder.setVideoHash(builder.videoHash);
        if (builder.decryptionKey != null) keyVerifyBuilder.setKey(ByteString.copyFrom(builder.decryptionKey));
        if (builder.verifiedKey != null) keyVerifyBuilder.setVerifiedKey(ByteString.copyFrom(builder.verifiedKey));
        // Written even when false, so every built message reports the manually-unverified field as
        // present.
        keyVerifyBuilder.setManuallyUnverified(builder.manuallyUnverified);

        this.keyVerify = keyVerifyBuilder.build();
        this.isInbox = false;
    }


    /**
     * @return true if the message is flagged as needing a reply
     */
    public boolean isReply() {
        // Both presence and value are required, so an absent flag reads as false, the same as an
        // explicit false.
        return keyVerify.hasReply() && keyVerify.getReply();
    }


    /**
     * @return true if the key contained in the message is accepted.
     */
    public boolean isAccept() {
        return keyVerify.hasAccept() && keyVerify.getAccept();
    }


    /**
     * @return true if the key contained in the message should NOT be considered verified.
     */
    public boolean isManuallyUnverified() {
        return keyVerify.hasManuallyUnverified() && keyVerify.getManuallyUnverified();
    }

    /**
     * @return user id hash of the user that was postponed
     */
    public String getPostponedUserIDHash() {
        // Returns null when the field is absent, which keeps "not set" apart from an empty string.
        return keyVerify.hasPostponedIDHash() ? keyVerify.getPostponedIDHash() : null;
    }

    /**
     * @return video hash of the request
     */
    public String getVideoHash() {
        return keyVerify.hasVideoHash() ? keyVerify.getVideoHash() : null;
    }

    /**
     * @return key used to decrypt video if incoming request
     */
    public byte[] getDecryptionKey() {
        // toByteArray returns a new copy on each call, so callers may change the array freely.
        return keyVerify.hasKey() ? keyVerify.getKey().toByteArray() : null;
    }

    /**
     * @return verified key contained in the message
     */
    public byte[] getVerifiedKey() {
        return keyVerify.hasVerifiedKey() ? keyVerify.getVerifiedKey().toByteArray() : null;
    }

    /**
     * @return true if this message was sent to the user. False if this message was sent by the user
     */
    public boolean isInbox() {
        return this.isInbox;
    }

    /**
     * @return KeyVerify message for use elsewhere
     */
    public MessageProto.MessageBody.KeyVerify toKeyVerify() {
        return this.keyVerify;
    }

    @Override
    public String toString() {
        // Key fields show only as valid or missing. The other fields print protobuf defaults when
        // absent, such as false or an empty string.
        return "VideoVerificationMessage{" +
                "decryptionKey=" + (this.keyVerify.hasKey() ? "valid" : "missing") +
                ", vidHash='" + this.keyVerify.getVideoHash() + "'" +
                ", needsReply=" + this.keyVerify.getReply() +
                ", isAccept=" + this.keyVerify.getAccept() +
                ", isManuallyUnverified=" + this.keyVerify.getManuallyUnverified() +
                ", verifiedKey=" + (this.keyVerify.hasVerifiedKey() ? "valid" : "missing") +
                ", postponeUserID=" + this.keyVerify.getPostponedIDHash() +
                ", isInbox=" + this.isInbox +
                '}';
    }


    /**
     * Marks the other user as accepted and carries their signing key. Because sendToBoth is false,
     * only the local user's devices receive it.
     */
    public static void sendVerifiedMessage(Context context, SelrofenUserInterface other) {
        sendMessage(context, other, new VideoVerificationMessage.Builder()
                        .isAccept(true)
                        .userVerifiedKey(other.getUserSigningKey())
                        .build(),
                false);

    }

    /**
     * Carries the other user's server id hash and signing key with the manual-unverify flag set;
     * accept is left absent.
     */
    public static void sendUnverifiedMessage(Context context, SelrofenUserInterface other) {
        sendMessage(context, other, new VideoVerificationMessage.Builder()
                        .postponedIDHash(other.getServerIdHash())
                        .userVerifiedKey(other.getUserSigningKey())
                        .manuallyUnverified(true)
                        .build(),
                false);

    }

    /**
     * Same as the unverify message but without the manual flag, so the postponed hash and key
     * alone tell the two apart.
     */
    public static void sendPostponeMessage(Context context, SelrofenUserInterface other) {
        sendMessage(context, other, new VideoVerificationMessage.Builder()
                        .postponedIDHash(other.getServerIdHash())
                        .userVerifiedKey(other.getUserSigningKey())
                        .build(),
                false);
    }


    /**
     * Finds the private chat for the other user through its vGroup id. The argument must be a
     * SelrofenUser, or the cast here fails.
     */
    private static void sendMessage(Context context, SelrofenUserInterface other, VideoVerificationMessage verificationMessage, boolean sendToBoth) {
        String userVGroupID = SelrofenConvo.getVGroupIDForUser((SelrofenUser) other, SelrofenConvo.RoomType.PRIVATE_CHAT);
        SelrofenConvoInterface userConversation = SelrofenCore.coreContext.getConvoRepository().get(userVGroupID);

        // With no stored conversation, nothing is sent and the call just returns.
        if (userConversation == null) {
            Timber.e("Unable to send verification message, convo is missing");
            return;
        }

        ArrayList<SelrofenConvoUser> users = new ArrayList<>();
        users.add(userConversation.getSelfUser());
        // The local user is always a recipient; the one-to-one partner is added only when
        // sendToBoth is true.
        if (sendToBoth) {
            users.add(userConversation.getOneToOneUser());
        }

        // Recipients name who receives the message, while all conversation users are passed as
        // targets.
        UploadMessageService.sendVideoVerificationMessage(context,
                new UploadMessageParams.Builder()
                        .setvGroupID(userVGroupID)
                        .setRecipients(users)
                        .setTargetUsers(userConversation.getAllUsers())
                        .build(),
                verificationMessage);
    }


    public static class Builder {
        /**
         * reply starts as false, not null, so built messages carry an explicit false reply unless
         * needsReply(null) is called.
         */
        private Boolean reply = false;
        /**
         * Left null, accept stays absent in the built message.
         */
        private Boolean accept = null;
        private String postponedUserIDHash = null;
        private String videoHash = null;
        private byte[] decryptionKey = null;
        private byte[] verifiedKey = null;
        /**
         * A primitive, so it is always copied into the message, with false as the default.
         */
        private boolean manuallyUnverified = false;


        public Builder needsReply(Boolean reply) {
            this.reply = reply;
            return this;
        }

        public Builder isAccept(Boolean isAccept) {
            this.accept = isAccept;
            return this;
        }

        public Builder postponedIDHash(String postponedUserIDHash) {
            this.postponedUserIDHash = postponedUserIDHash;
            return this;
        }

        public Builder videoHash(String vidHash) {
            this.videoHash = vidHash;
            return this;
        }

        public Builder videoDecryptionKey(byte[] decryptionKey) {
            this.decryptionKey = decryptionKey;
            return this;
        }

        public Builder userVerifiedKey(byte[] verifiedKey) {
            this.verifiedKey = verifiedKey;
            return this;
        }

        public Builder manuallyUnverified(boolean v) {
            this.manuallyUnverified = v;
            return this;
        }

        public VideoVerificationMessage build() {
            return new VideoVerificationMessage(this);
        }
    }
}
