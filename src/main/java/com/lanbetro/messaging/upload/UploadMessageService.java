/*
 * Static entry points for sending and resending messages. Each method resolves the active session
 * through SelrofenCore.coreContext's session manager on every call and hands the work to that
 * session's message upload manager, so it acts on whichever session is active at that moment.
 * Event reports upload progress: stage, success, conversation id, tag, error text, outbox
 * reference and invalidated users. Its constructors all chain into one main constructor that fills
 * in the missing values.
 */
package com.lanbetro.messaging.upload;

import android.content.Context;

import com.lanbetro.SelrofenCore;
import com.lanbetro.interfaces.SelrofenConvoInterface;
import com.lanbetro.interfaces.SelrofenMessageInterface;
import com.lanbetro.interfaces.SelrofenUserInterface;
import com.lanbetro.messaging.SecureRoomManager;
import com.lanbetro.selrofen.SelrofenOutbox;
import com.lanbetro.selrofen.enterprise.control.VideoVerificationMessage;
import com.selrofen.proto.MessageProto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class UploadMessageService {
    /**
     * Passes an immutable empty mention list, so the text goes out with no mentions.
     */
    public static void sendTextMessage(Context ctx, UploadMessageParams params, String composedMsg, long ts) {
        sendTextMessage(ctx, params, composedMsg, Collections.<MessageProto.MessageBody.Text.MentionMsg>emptyList(), ts);
    }

    public static void sendTextMessage(Context ctx, UploadMessageParams params, String composedMsg, List<MessageProto.MessageBody.Text.MentionMsg> mentions, long ts) {
        SelrofenCore.coreContext.getSessionManager().getActiveSession().getMessageUploadManager().sendTextMessage(params, composedMsg, mentions, ts);
    }

    public static void sendFileMessage(Context ctx, UploadMessageParams params) {
        SelrofenCore.coreContext.getSessionManager().getActiveSession().getMessageUploadManager().sendFileMessage(params);
    }

    public static void sendControlMessage(Context ctx, UploadMessageParams params, MessageProto.MessageBody.Control control) {
        SelrofenCore.coreContext.getSessionManager().getActiveSession().getMessageUploadManager().sendControlMessage(params, control);
    }

    /**
     * The upload manager takes the conversation as its last argument, after params and the call
     * message, unlike the order of this method's parameters.
     */
    public static void sendCallMessage(Context ctx, SelrofenConvoInterface convo, UploadMessageParams params, MessageProto.MessageBody.CallMessage callMessage) {
        SelrofenCore.coreContext.getSessionManager().getActiveSession().getMessageUploadManager().sendCallMessage(params, callMessage, convo);
    }

    public static void sendVideoVerificationMessage(Context ctx, UploadMessageParams params, VideoVerificationMessage verification) {
        SelrofenCore.coreContext.getSessionManager().getActiveSession().getMessageUploadManager().sendVerificationMessage(params, verification);
    }

    public static void sendLocationMessage(Context context, UploadMessageParams params, double latitude, double longitude, long expiry) {
        SelrofenCore.coreContext.getSessionManager().getActiveSession().getMessageUploadManager().sendLocationMessage(params, latitude, longitude, expiry);
    }

    public static void sendEditTextMessage(Context context, UploadMessageParams params, String editedTagID, MessageProto.MessageBody.Text editedMsg) {
        SelrofenCore.coreContext.getSessionManager().getActiveSession().getMessageUploadManager().sendEditTextMessage(params, editedTagID, editedMsg);
    }

    public static void sendEditLocationMessage(Context context, UploadMessageParams params, String editedTagID, MessageProto.MessageBody.Location location) {
        SelrofenCore.coreContext.getSessionManager().getActiveSession().getMessageUploadManager().sendEditLocationMessage(params, editedTagID, location);
    }

    /**
     * The vGroupID argument is forwarded separately from the one held in params; both reach the
     * upload manager.
     */
    public static void sendReactionMessage(Context context, UploadMessageParams params, String vGroupID, String reaction, boolean statusToggle) {
        SelrofenCore.coreContext.getSessionManager().getActiveSession().getMessageUploadManager().
                sendReactionMessage(params, vGroupID, reaction, statusToggle);
    }

    /**
     * Takes no params object; the deletion is identified only by conversation id and the tag of
     * the original message.
     */
    public static void sendDeletePrivateChatMessage(Context context, String vGroupID, String ogMessageTagID) {
        SelrofenCore.coreContext.getSessionManager().getActiveSession().getMessageUploadManager().sendDeletePrivateChatMessage(vGroupID, ogMessageTagID);
    }

    /**
     * Passes a null room operation, so the resend carries no room operation.
     */
    public static void resendMessage(Context ctx, String vGroupID, int messageID) {
        resendMessage(ctx, vGroupID, messageID, null);
    }

    public static void resendMessage(Context context, String vGroupID, int messageID, SecureRoomManager.RoomOperation roomOperation) {
        SelrofenCore.coreContext.getSessionManager().getActiveSession().getMessageUploadManager().resendMessage(vGroupID, messageID, roomOperation);
    }

    /**
     * All fields are public and mutable; listeners can read and change them directly.
     */
    public final static class Event {
        /**
         * Indicates at which stage of uploading the message is
         */
        public UploadState state;

        /**
         * Indicates whether or not the state of the outbox was a success
         */
        public boolean success;

        /**
         * The vgroupID of the conversation
         */
        public String vGroupID;


        public String tagID;
        /**
         * If not success, Error Message
         */
        public String errorMessage;

        /**
         * Reference to outbox
         */
        public SelrofenMessageInterface outbox;

        /**
         * The initializer's list is always replaced, because every constructor chains into the
         * main one, which assigns a fresh copy.
         */
        public ArrayList<SelrofenUserInterface> invalidatedUsers = new ArrayList<>();

        /**
         * Passes a null tag, so the tag is taken from the outbox when it is a SelrofenOutbox.
         */
        public Event(UploadState state, boolean success, String vGroupID, SelrofenMessageInterface selrofenOutbox) {
            this(state, null, success, vGroupID, selrofenOutbox);
        }

        /**
         * Fills in an empty error message and an empty invalidated-user list; a null tagID passed
         * here still falls back to the outbox tag.
         */
        public Event(UploadState state, String tagID, boolean success, String vGroupID, SelrofenMessageInterface selrofenOutbox) {
            this(state, tagID, success, "", vGroupID, selrofenOutbox, new ArrayList<SelrofenUserInterface>());
        }

        /**
         * A null tagID lets the main constructor take the tag from the outbox, when that outbox is
         * a SelrofenOutbox.
         */
        public Event(UploadState state, boolean success, String errorMessage, String vGroupID, SelrofenMessageInterface selrofenOutbox) {
            this(state, null, success, errorMessage, vGroupID, selrofenOutbox, new ArrayList<SelrofenUserInterface>());
        }

        /**
         * Keeps the given invalidated users, while the tag is taken from the outbox as in the
         * other tag-less constructors.
         */
        public Event(UploadState state, boolean success, String errorMessage, String vGroupID, SelrofenMessageInterface selrofenOutbox, Collection<SelrofenUserInterface> invalidatedUsers) {
            this(state, null, success, errorMessage, vGroupID, selrofenOutbox, invalidatedUsers);
        }

        /**
         * All other constructors end here. Example: tagID null with a SelrofenOutbox gives that
         * outbox's tag; tagID null with a null outbox stays null because instanceof is false for
         * null; a non-null tagID is always kept.
         */
        public Event(UploadState state, String tagID, boolean success, String errorMessage, String vGroupID, SelrofenMessageInterface selrofenOutbox, Collection<SelrofenUserInterface> invalidatedUsers) {
            this.state = state;

            // Fall back to the outbox's own tag when none was given
            if (tagID == null && selrofenOutbox instanceof SelrofenOutbox)
                this.tagID = ((SelrofenOutbox) selrofenOutbox).getTagID();
            else
                this.tagID = tagID;

            this.success = success;
            this.errorMessage = errorMessage;
            this.vGroupID = vGroupID;
            this.outbox = selrofenOutbox;
            // Copies the collection, so later changes by the sender do not alter a delivered
            // event; a null collection throws NullPointerException.
            this.invalidatedUsers = new ArrayList<>(invalidatedUsers);
        }
    }
}
