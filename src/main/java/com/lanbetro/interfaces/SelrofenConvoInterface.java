/*
 * Declares the operations a conversation object offers: identity and metadata such as ID, group
 * ID, name, room type, room version and generation, plus membership split into masters and
 * members. Several counters come with set, increment, decrement and clear forms. Per-conversation
 * settings include TTL, burn-on-read, notification mode, draft and room key, and persistence goes
 * through save and delete. Two syncConvoState overloads take either a message or a control-state
 * proto and report a boolean. No behavior or shared state is defined here; each implementation
 * supplies it.
 */
package com.lanbetro.interfaces;

import com.lanbetro.db.SelrofenSecurityLevel;
import com.lanbetro.selrofen.NotificationMode;
import com.lanbetro.selrofen.SelrofenConvo;
import com.lanbetro.selrofen.SelrofenConvoBackup;
import com.lanbetro.selrofen.SelrofenConvoUser;
import com.selrofen.proto.MessageProto;

import java.util.ArrayList;
import java.util.Collection;

public interface SelrofenConvoInterface {
    boolean isSyncing();
    void setSyncing(boolean syncing);

    String getVGroupID();
    void setVGroupID(String vGroupID);

    int getID();

    void setID(int convoID);

    long getRoomVersion();

    void setRoomVersion(long roomVersion);

    String getName();
    void setName(String name);

    SelrofenConvo.RoomType getRoomType();
    void setRoomType(SelrofenConvo.RoomType roomType);

    String getDescription();
    void setDescription(String description);

    long getLastUpdateTimestamp();
    void setLastUpdateTimestamp(long lastUpdateTimestamp);

    /**
     * Overload of the setter above with an extra boolean, so callers choose per call what the flag
     * named downloadImageIfActive controls.
     */
    void setLastUpdateTimestamp(long lastUpdateTimestamp, boolean downloadImageIfActive);

    long getLastMessageReadTimestamp();
    void setLastMessageReadTimestamp(long timestamp);

    long getLastConvoReadTimestamp();
    void setLastConvoReadTimestamp(long timestamp);

    long getGeneration();
    void setGeneration(long generation);

    long getLastOutgoingMessageTimestamp();
    void setLastOutgoingMessageTimestamp(long timestamp);

    String getLastUpdateTimestampString();

    boolean isPrivateChat();

    boolean isGroupConversation();

    ArrayList<SelrofenConvoUser> getAllUsers();
    void setAllUsers(Collection<SelrofenConvoUser> users);

    ArrayList<SelrofenConvoUser> getMasters();

    ArrayList<SelrofenConvoUser> getMembers();

    void addUser(SelrofenConvoUser selrofenConvoUser);

    /**
     * Removal by user object or, below, by group ID string; both return a SelrofenConvoUser rather
     * than void.
     */
    SelrofenConvoUser removeUser(SelrofenConvoUser selrofenConvoUser);
    SelrofenConvoUser removeUser(String vGroupId);

    SelrofenConvoUser getUser(String vGroupId);
    void updateUser(SelrofenConvoUser convoUser);

    SelrofenConvoUser getSelfUser();

    int getUnreadMessageCount();
    void setUnreadMessageCount(int unreadMessageCount);

    int getUnacknowledgedMessageCount();
    void setUnacknowledgedMessageCount(int unacknowledgedMessageCount);
    /**
     * This counter has a setter, step methods and a clear; the interface sets no floor, so what a
     * decrement at zero does is left to the implementation.
     */
    void incrementUnacknowledgedMessageCount();
    void decrementUnacknowledgedMessageCount();
    void clearUnacknowledgedMessageCount();

    int getRetryableMessagesCount();
    void setRetryableMessagesCount(int retryableMessagesCount);
    void incrementRetryableMessagesCount();
    void decrementRetryableMessagesCount();
    /**
     * Unlike the plain setters, this takes a boolean whose name ties it to saving the conversation
     * as part of the refresh.
     */
    void refreshRetryableMessagesCount(boolean shouldSaveConvo);
    boolean isRetryingMessages();

    /* Count of unread messages that mention the self user. */
    int getUnreadMentionMessageCount();
    void setUnreadMentionMessageCount(int unreadMentionMessageCount);
    void incrementUnreadMentionMessageCount();
    void decrementUnreadMentionMessageCount();

    void cleanUpMessages();

    void incrementUnreadMessageCount();

    void decrementUnreadMessageCount();

    void clearUnreadMessageCount();

    /**
     * Both overloads return a boolean; one starts from a message interface, the other from a
     * Control.State proto.
     */
    boolean syncConvoState(SelrofenMessageInterface message);

    boolean syncConvoState(MessageProto.MessageBody.Control.State state);

    /**
     * Returns proto RoomMember lists, a different type from the SelrofenConvoUser lists given by
     * getMembers and getMasters.
     */
    ArrayList<MessageProto.MessageBody.Control.RoomMember> getControlMessageMembers();

    ArrayList<MessageProto.MessageBody.Control.RoomMember> getControlMessageMasters();

    long getTTL();

    void setTTL(long ttl);

    long getBurnOnRead();

    void setBurnOnRead(long timeout);

    String getCurrentDraft();

    void setCurrentDraft(String draft);

    boolean getNotificationContentEnabled();

    void setNotificationContentEnabled(boolean enabled);

    NotificationMode getNotificationMode();

    void setNotificationMode(NotificationMode notificationMode);

    /**
     * Room key is exposed as raw bytes, like the private properties payload further down.
     */
    byte[] getRoomKey();

    void setRoomKey(byte[] roomKey);

    boolean supportsCRS();

    /**
     * save and delete both report their outcome as a boolean instead of throwing.
     */
    boolean save();

    boolean delete();

    boolean isHidden();

    void setHidden(boolean hidden);

    void refreshLastUserVisibleMessage();

    /**
     * Paired with refreshLastUserVisibleMessage above: one sets the message directly, the other
     * takes no argument.
     */
    void setLastUserVisibleMessage(SelrofenMessageInterface lastUserVisibleMessage);

    void setPrivatePropertiesPayload(byte[] privatePropertiesPayload);

    byte[] getPrivatePropertiesPayload();


    SelrofenSecurityLevel getLowestSecurityLevel();

    boolean isSecureRoom();

    SelrofenConvoBackup getConvoBackup();

    boolean didValidateUsers();
    void setDidValidateUsers(boolean didValidateUsers);

    MessageProto.MessageBody.Control.Settings getControlMessageSettings();

    boolean hasOngoingCall();
    void setHasOngoingCall(boolean hasOngoingCall);

    boolean didDismissBotBanner();
    void setDismissedBotBanner(boolean didDismissBotBanner);

    /**
     * Returns one user, in contrast to the list-returning member getters.
     */
    SelrofenConvoUser getOneToOneUser();

    SelrofenMessageInterface getLastUserVisibleMessage();
}
