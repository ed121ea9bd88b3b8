/*
 * Builds, sends and applies the control messages that create, edit, recover and tear down rooms
 * and group conversations. The send path starts at processRoomOperationEvent: a RoomOperation is
 * checked against hasPermission for the self user, turned into a Control protobuf by one
 * process…Operation method, addressed to recipients and handed to UploadMessageService. The
 * receive path starts at processRoomPersistenceEvent: the stored message is parsed, checked
 * against the sender's permission, tombstones and the abstract validator, then applied to the
 * convo, which is saved or removed. Both paths end by posting a sticky Event. Recovery requests
 * that arrive before the switchboard is synced wait in recoveryResponseQueue until
 * processRoomRecoveryRequestQueue runs.
 */
package com.lanbetro.messaging;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.lanbetro.R;
import com.lanbetro.SelrofenCore;
import com.lanbetro.interfaces.SelrofenConvoInterface;
import com.lanbetro.interfaces.SelrofenMessageInterface;
import com.lanbetro.interfaces.SelrofenUserInterface;
import com.lanbetro.messaging.pending.PendingRecoveryRequest;
import com.lanbetro.messaging.upload.UploadMessageParams;
import com.lanbetro.messaging.upload.UploadMessageService;
import com.lanbetro.networking.requests.SetConvoBackupService;
import com.lanbetro.repository.ConvoRepository;
import com.lanbetro.selrofen.SelrofenApp;
import com.lanbetro.selrofen.SelrofenConvo;
import com.lanbetro.selrofen.SelrofenConvoRecoveryInfo;
import com.lanbetro.selrofen.SelrofenConvoUser;
import com.lanbetro.selrofen.SelrofenFakeControlMessage;
import com.lanbetro.selrofen.SelrofenInbox;
import com.lanbetro.selrofen.SelrofenMessage;
import com.lanbetro.selrofen.SelrofenMsgType;
import com.lanbetro.selrofen.SelrofenOutbox;
import com.lanbetro.selrofen.SelrofenStatus;
import com.lanbetro.selrofen.SelrofenSyncMsgInfo;
import com.lanbetro.selrofen.SelrofenTombstone;
import com.lanbetro.selrofen.SelrofenUser;
import com.lanbetro.selrofen.enterprise.control.ControlMessageUtil;
import com.selrofen.bugreporter.Severity;
import com.selrofen.bugreporter.SelrofenBugReporter;
import com.selrofen.files.FileVaultManager;
import com.selrofen.files.FileVaultPair;
import com.selrofen.proto.ConvoPrivatePropertiesProto;
import com.selrofen.proto.MessageProto;
import com.selrofen.repository.MessageRepository;
import com.selrofen.session.Session;
import com.selrofen.util.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public abstract class SecureRoomManager {
    /**
     * These collaborators are set once in the constructor. convoRepository is the convo cache that
     * most methods read from and write back to. messageRepository is read with blocking calls, so
     * callers must not be on a thread that forbids blocking.
     */
    private Context context;
    private Session session;
    private ConvoRepository convoRepository;
    private MessageRepository messageRepository;
    private FileVaultManager fileVaultManager;
    /**
     * Holds recovery requests from other members that arrived while the switchboard was not
     * synced. processSyncRequestPersistence adds to it, skipping any request equal to one already
     * queued, and processRoomRecoveryRequestQueue drains it from the front.
     */
    private ArrayList<PendingRecoveryRequest> recoveryResponseQueue = new ArrayList<>();

    /**
     * Posted as a sticky event after each send attempt and each persistence attempt. message is
     * null when a send fails before anything is uploaded, and is the processed control message on
     * the persistence path.
     */
    public static class Event {
        public boolean success;
        public RoomOperation roomOperation;
        public SelrofenMessageInterface message;

        protected Event(boolean success, RoomOperation roomOperation, SelrofenMessageInterface message) {
            this.success = success;
            this.roomOperation = roomOperation;
            this.message = message;
        }
    }

    public enum Operation {
        CREATE_ROOM,
        CHANGE_PROPERTIES,
        CHANGE_MEMBERSHIP,
        CHANGE_ROLES,
        LEAVE_ROOM,
        DELETE_ROOM,
        SYNC_REQUEST,
        SYNC_RESPONSE,
        DELETE_MESSAGE,
        RECALL_MESSAGE,
        MESSAGE_ATTRIBUTE_MESSAGE,
        CHANGE_PRIVATE_PROPERTIES
    }

    /**
     * Carries one room change through both paths. On the send path the fields describe the change
     * to encode; on the persistence path unpackInboxMessage and the persistence methods fill in
     * addedUsers, removedUsers, fileVaultInfo and deletedMessage. All list fields start empty
     * rather than null, so the isEmpty checks in handleRoomOperationEvent work on any operation
     * that never set them.
     */
    public static class RoomOperation {
        public boolean success;
        /**
         * True for a change this device sent, false for one received from elsewhere. Only received
         * changes go through validateIncomingControlMessage, and the sync request and response
         * persistence methods branch on it.
         */
        public boolean isUpload = true;
        public Operation operation;
        public String vGroupID;
        public SelrofenMessageInterface message;
        public SelrofenConvo.RoomType roomType;
        public ArrayList<SelrofenConvoUser> users = new ArrayList<>();
        public ArrayList<SelrofenConvoUser> addedUsers = new ArrayList<>();
        public ArrayList<SelrofenConvoUser> removedUsers = new ArrayList<>();
        public ArrayList<SelrofenConvoUser> recipients = new ArrayList<>();
        public String name;
        public String description;
        /**
         * -1 means "not set". processChangePropertiesOperation only changes TTL or burn-on-read
         * when the value is above -1, so 0 is a real setting and is applied.
         */
        public long ttl = -1;
        public long bor = -1;
        public String messageServerID;
        public List<MessageProto.MessageBody.Control.MessageAttributesMsg.MessageAttributes> messageAttributes;
        public MessageProto.MessageBody.Control.FileVaultInfo fileVaultInfo;
        /**
         * Set to true by processRoomPersistenceEvent. The builder has no matching field, so every
         * freshly built operation starts with false.
         */
        private boolean persistence = false;
        /**
         * Filled in by the delete and recall persistence methods with the message that was
         * removed, so that handleRoomPersistenceEvent can lower the unread and mention counts
         * afterwards.
         */
        public SelrofenMessageInterface deletedMessage;
        public ConvoPrivatePropertiesProto.ConvoPrivateProperties privateProperties;
        public String apiTagID;

        /**
         * Copies every builder field by reference, so the lists in the built operation are the
         * builder's own list objects.
         */
        protected RoomOperation(Builder builder) {
            this.success = builder.success;
            this.isUpload = builder.isUpload;
            this.operation = builder.operation;
            this.vGroupID = builder.vGroupID;
            this.message = builder.message;
            this.roomType = builder.roomType;
            this.users = builder.users;
            this.addedUsers = builder.addedUsers;
            this.removedUsers = builder.removedUsers;
            this.recipients = builder.recipients;
            this.name = builder.name;
            this.description = builder.description;
            this.ttl = builder.ttl;
            this.bor = builder.bor;
            this.messageServerID = builder.messageServerID;
            this.messageAttributes = builder.messageAttributes;
            this.fileVaultInfo = builder.fileVaultInfo;
            this.privateProperties = builder.privateProperties;
            this.apiTagID = builder.apiTagID;
        }

        public static class Builder {
            public boolean success;
            public boolean isUpload = true;
            public Operation operation;
            public String vGroupID;
            public SelrofenMessageInterface message;
            public SelrofenConvo.RoomType roomType;
            public ArrayList<SelrofenConvoUser> users = new ArrayList<>();
            public ArrayList<SelrofenConvoUser> addedUsers = new ArrayList<>();
            public ArrayList<SelrofenConvoUser> removedUsers = new ArrayList<>();
            public ArrayList<SelrofenConvoUser> recipients = new ArrayList<>();
            public String name;
            public String description;
            public long ttl = -1;
            public long bor = -1;
            public String messageServerID;
            public List<MessageProto.MessageBody.Control.MessageAttributesMsg.MessageAttributes> messageAttributes;
            public MessageProto.MessageBody.Control.FileVaultInfo fileVaultInfo;
            public ConvoPrivatePropertiesProto.ConvoPrivateProperties privateProperties;
            public String apiTagID;

            public Builder() { }

            /**
             * Starts a builder from an existing operation. It copies the room fields but leaves
             * success, isUpload and message at the builder defaults (false, true, null). The list
             * fields are assigned rather than copied, so the new builder and the old operation
             * share the same list objects until a setter replaces them.
             */
            public Builder(RoomOperation roomOperation) {
                this.roomType = roomOperation.roomType;
                this.vGroupID = roomOperation.vGroupID;
                this.operation = roomOperation.operation;
                this.users = roomOperation.users;
                this.addedUsers = roomOperation.addedUsers;
                this.removedUsers = roomOperation.removedUsers;
                this.recipients = roomOperation.recipients;
                this.name = roomOperation.name;
                this.description = roomOperation.description;
                this.ttl = roomOperation.ttl;
                this.bor = roomOperation.bor;
                this.messageServerID = roomOperation.messageServerID;
                this.messageAttributes = roomOperation.messageAttributes;
                this.fileVaultInfo = roomOperation.fileVaultInfo;
                this.privateProperties = roomOperation.privateProperties;
                this.apiTagID = roomOperation.apiTagID;
            }

            /**
             * Rebuilds an operation from a queued outgoing message by parsing its payload. The
             * operation comes from operationForControl. The message type then decides which extra
             * field is read back. A create-room message restores the member list, and a
             * delete-message type restores the target server ID. That type covers both delete and
             * recall, so both get the ID. An attribute message restores its attributes.
             */
            public Builder(SelrofenOutbox message) {
                this.vGroupID = message.getVGroupId();
                this.roomType = SelrofenConvo.getRoomTypeForVGroupID(message.getVGroupId());
                this.message = message;
                this.isUpload = true;
                MessageProto.MessageBody.Control control = ControlMessageUtil.parseMessageBody(message.getMessagePayload()).getControl();
                this.operation = operationForControl(control);
                switch (this.message.getMessageType()) {
                    case SELROFEN_MSGTYPE_CTRL_CREATEROOM:
                        ArrayList<SelrofenConvoUser> users = new ArrayList<>();
                        for (MessageProto.MessageBody.Control.RoomMember roomMember : control.getUpdate().getActiveMembersList()) {
                            users.add(SelrofenConvoUser.fromRoomMember(this.vGroupID, roomMember));
                        }
                        this.users = users;
                        break;
                    case SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE:
                        this.messageServerID = control.getDeleteMsgRequest().getMsgID();
                        break;
                    case SELROFEN_MSGTYPE_CTRL_MESSAGEATTRIBUTEMESSAGE:
                        this.messageAttributes = control.getMessageAttributesMsg().getAttributesList();
                        break;
                }
                // Any update payload also carries settings and file vault info. Reading them back
                // keeps name, description, TTL and burn-on-read equal to what was encoded. Without
                // an update the -1 and null defaults remain.
                if (control.hasUpdate()) {
                    this.ttl = control.getUpdate().getSettings().getTtl();
                    this.bor = control.getUpdate().getSettings().getBor();
                    this.name = control.getUpdate().getSettings().getTitle();
                    this.description = control.getUpdate().getSettings().getDesc();
                    this.fileVaultInfo = control.getUpdate().getFileVaultInfo();
                }
            }

            public Builder setSuccess(boolean success) {
                this.success = success;
                return this;
            }

            public Builder setUpload(boolean isUpload) {
                this.isUpload = isUpload;
                return this;
            }

            public Builder setMessage(SelrofenMessageInterface message) {
                this.message = message;
                return this;
            }

            public Builder setOperation(Operation operation) {
                this.operation = operation;
                return this;
            }

            public Builder setvGroupID(String vGroupID) {
                this.vGroupID = vGroupID;
                return this;
            }

            public Builder setRoomType(SelrofenConvo.RoomType roomType) {
                this.roomType = roomType;
                return this;
            }

            /**
             * Each collection setter copies its argument into a new ArrayList. Later changes to
             * the operation's lists, such as handleRoomOperationEvent filling recipients, then
             * never touch the caller's collection, including immutable ones like
             * Collections.singletonList.
             */
            public Builder setUsers(Collection<SelrofenConvoUser> users) {
                this.users = new ArrayList<>(users);
                return this;
            }

            public Builder setAddedUsers(Collection<SelrofenConvoUser> users) {
                this.addedUsers = new ArrayList<>(users);
                return this;
            }

            public Builder setRemovedUsers(Collection<SelrofenConvoUser> users) {
                this.removedUsers = new ArrayList<>(users);
                return this;
            }

            public Builder setRecipients(Collection<SelrofenConvoUser> users) {
                this.recipients = new ArrayList<>(users);
                return this;
            }

            public Builder setFileVaultInfo(MessageProto.MessageBody.Control.FileVaultInfo fileVaultInfo) {
                this.fileVaultInfo = fileVaultInfo;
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

            public Builder setTtl(long ttl) {
                this.ttl = ttl;
                return this;
            }

            public Builder setBor(long bor) {
                this.bor = bor;
                return this;
            }

            public Builder setMessageServerID(String messageServerID) {
                this.messageServerID = messageServerID;
                return this;
            }

            public Builder setApiTagID(String apiTagID) {
                this.apiTagID = apiTagID;
                return this;
            }

            /**
             * Copies the list, so a protobuf list from the caller, which cannot be changed, does
             * not leak into the operation.
             */
            public Builder setMessageAttributes(List<MessageProto.MessageBody.Control.MessageAttributesMsg.MessageAttributes> messageAttributes) {
                this.messageAttributes = new ArrayList<>(messageAttributes);
                return this;
            }

            public Builder setPrivateProperties(ConvoPrivatePropertiesProto.ConvoPrivateProperties privateProperties) {
                this.privateProperties = privateProperties;
                return this;
            }

            public RoomOperation build() {
                return new RoomOperation(this);
            }
        }
    }

    /**
     * The subclass provides the three abstract room-key hooks. This constructor stores the
     * collaborators and does nothing else.
     */
    public SecureRoomManager(Context context,
                             ConvoRepository convoRepository,
                             MessageRepository messageRepository,
                             FileVaultManager fileVaultManager,
                             Session session) {
        this.context = context;
        this.convoRepository = convoRepository;
        this.messageRepository = messageRepository;
        this.fileVaultManager = fileVaultManager;
        this.session = session;
    }

    /**
     * Entry point for sending a change this device makes. It returns true only when a control
     * message was handed to the upload service. Every false result also posts a failed Event.
     */
    public boolean processRoomOperationEvent(RoomOperation operation) {
        return handleRoomOperationEvent(operation);
    }

    /**
     * Entry point for applying a stored control message, whether sent or received. The operation's
     * message must be set, because handleRoomPersistenceEvent reads its payload, sender and sender
     * app without checking for null.
     */
    public boolean processRoomPersistenceEvent(RoomOperation operation) {
        operation.persistence = true;
        return handleRoomPersistenceEvent(operation);
    }

    /**
     * Clears a user's stored transitive key in every cached room and group where it no longer
     * matches the given public key. Nothing is cleared when either key is null or the keys are
     * equal. For example, a stored key A and a new key B clears the key and saves the convo.
     * Stored A and new A leaves it alone.
     */
    public void removeTransitiveKeys(String idHash, byte[] publicKey) {
        Timber.i("Removing invalid transitive keys for user %s", idHash);
        for (SelrofenConvoInterface wci : convoRepository.getCache()) {
            if (wci.isSecureRoom() || wci.isGroupConversation()) {
                SelrofenConvoUser user = wci.getUser(idHash);
                if (user != null) {
                    byte[] key = user.getTransitiveKey();
                    if (key != null && publicKey != null && !Arrays.equals(key, publicKey)) {
                        Timber.i("Removing transitive key for user %s in convo %s", idHash, wci.getVGroupID());
                        user.setTransitiveKey(null);
                        wci.updateUser(user);
                        convoRepository.add(wci);
                    }
                }
            }
        }
    }

    /**
     * Only removes data-retention placeholder messages. A convo keeps its placeholder while any
     * member is outside the network and not a guest. Once every member is in the network or a
     * guest, the placeholder is deleted. Placeholders are created elsewhere, in the create and
     * sync persistence paths.
     */
    public void updateDataRetentionControlMessage() {
        for (SelrofenConvoInterface wci : convoRepository.getCache()) {
            SelrofenFakeControlMessage existing = SelrofenFakeControlMessage.Companion.getFakeControlMessageForVGroupId(wci.getVGroupID());
            boolean hasExternalConvo = false;
            for (SelrofenConvoUser convoUser : wci.getAllUsers()) {
                if (!convoUser.getUser().isInNetwork() && !convoUser.getUser().isGuestUser()) {
                    hasExternalConvo = true;
                }
            }
            if (existing != null && !hasExternalConvo) {
                SelrofenFakeControlMessage.Companion.deleteFakeControlMessageForVGroupId(wci.getVGroupID());
            }
        }
    }

    /**
     * Restores a user's transitive key in each cached room or group where the self user is a
     * master and the user is still listed. The stored key is then sent out again through a
     * membership change that re-adds the user. Convos where the user's signing key is missing, or
     * where the stored key already matches it, are skipped, so calling this twice sends nothing
     * the second time.
     */
    public void reAddUserToRooms(SelrofenUserInterface user) {
        Timber.i("Adding %s back to rooms/groups", user.getServerIdHash());
        for (SelrofenConvoInterface wci : convoRepository.getCache()) {
            if (wci.isSecureRoom() || wci.isGroupConversation()) {
                if (!wci.getSelfUser().isMaster()) {
                    Timber.w("Skipping %s because we're not a master", wci.getVGroupID());
                    continue;
                }
                SelrofenConvoUser convoUser = wci.getUser(user.getServerIdHash());
                if (convoUser == null) {
                    Timber.w("Skipping %s because the user is not in this convo", wci.getVGroupID());
                    continue;
                }
                byte[] signingKey = user.getUserSigningKey();
                byte[] transitiveKey = convoUser.getTransitiveKey();
                if (signingKey == null) {
                    Timber.e("Skipping %s because the user's signing key is missing", wci.getVGroupID());
                } else if (transitiveKey != null && Arrays.equals(signingKey, transitiveKey)) {
                    Timber.w("Skipping %s because the transitive key is already correct", wci.getVGroupID());
                } else {
                    convoUser.setTransitiveKey(signingKey);
                    wci.updateUser(convoUser);
                    convoRepository.add(wci);
                    Timber.i("Adding %s back to room %s", user.getServerIdHash(), wci.getVGroupID());
                    // The re-add message carries the user's current signing key and existing role.
                    // Because the user is already a member, processChangeMembershipOperation marks
                    // the state as reAdded.
                    SelrofenConvoUser newUser = new SelrofenConvoUser(user.getServerIdHash(), wci.getVGroupID(), convoUser.getRole(), user.getUserSigningKey());
                    processRoomOperationEvent(new RoomOperation.Builder()
                            .setOperation(Operation.CHANGE_MEMBERSHIP)
                            .setvGroupID(wci.getVGroupID())
                            .setAddedUsers(Collections.singletonList(newUser))
                            .build());
                }
            }
        }
    }

    /**
     * Sends the file vault info through a properties change. Because fileVaultInfo is set,
     * processChangePropertiesOperation adds the FILEVAULT identifier and puts this info into the
     * state without looking up the vault.
     */
    public void sendSavedItemsControlMessage(String vGroupID, FileVaultPair pair) {
        processRoomOperationEvent(new RoomOperation.Builder()
                .setOperation(Operation.CHANGE_PROPERTIES)
                .setvGroupID(vGroupID)
                .setFileVaultInfo(pair.getFileVaultInfo())
                .build());
    }

    /**
     * Drains the queue front to back, replying to each request through
     * processPendingRecoveryRequest. Each request is removed before it is processed. When a
     * request's message, convo or sender membership cannot be found, that request is dropped and
     * the loop stops, leaving later requests queued for the next call. An exception is reported
     * and the loop moves on to the next request.
     */
    public void processRoomRecoveryRequestQueue() {
        Timber.i("Processing queue of %d recovery request", recoveryResponseQueue.size());
        if (recoveryResponseQueue.isEmpty()) {
            return;
        }
        do {
            try {
                PendingRecoveryRequest request = recoveryResponseQueue.remove(0);
                // blockingGet waits on the repository. getValue yields null when the message is
                // not stored, and that null leads to the "message does not exist" branch.
                SelrofenMessageInterface message = messageRepository.getMessage(request.getMessageID()).blockingGet().getValue();
                if (message != null) {
                    String vGroupID = message.getVGroupId();
                    String userIDHash = message.getSender().getServerIdHash();
                    SelrofenConvoInterface wci = convoRepository.get(vGroupID);
                    if (wci != null) {
                        SelrofenConvoUser convoUser = wci.getUser(userIDHash);
                        if (convoUser != null) {
                            processPendingRecoveryRequest(request, wci, message);
                        } else {
                            Timber.e("Unable to process recovery request %s because the user is not in the convo", request);
                            break;
                        }
                    } else {
                        Timber.e("Unable to process recovery request %s because the convo does not exist", request);
                        break;
                    }
                } else {
                    Timber.e("Unable to process recovery request %s because the message does not exist", request);
                    break;
                }
            } catch (Exception e) {
                SelrofenBugReporter.report(e, Severity.WARNING);
            }
        } while (!recoveryResponseQueue.isEmpty());
    }

    /**
     * Sends a recovery response to the requester. The request message is deleted only when the
     * response was handed to the upload service. After a failure it stays stored, although it has
     * already left the queue.
     */
    private void processPendingRecoveryRequest(PendingRecoveryRequest request, SelrofenConvoInterface wci, SelrofenMessageInterface wmi) {
        Timber.i("Processing recovery request %s", request);
        boolean success = processRoomOperationEvent(new RoomOperation.Builder()
                .setvGroupID(wci.getVGroupID())
                .setOperation(Operation.SYNC_RESPONSE)
                .setMessage(wmi)
                .build());
        if (success) {
            wmi.delete();
        }
    }

    /**
     * Send-side pipeline. It looks up the convo, checks that the self user may perform the
     * operation, and builds the Control payload. It then rejects member lists that lack keys,
     * works out recipients and upload parameters, and finally hands everything to
     * UploadMessageService. Any exception, a denied permission, or a null Control from a builder
     * ends in a posted failed Event and false.
     */
    private boolean handleRoomOperationEvent(RoomOperation operation) {
        try {
            Timber.d("handleRoomOperationEvent: processing operation: %s", operation.operation.name());
            SelrofenConvoInterface wci = convoRepository.get(operation.vGroupID);
            if (wci == null) {
                // Falls back to loading the convo directly when it is not cached. For CREATE_ROOM
                // both lookups are expected to give null, because processCreateRoomOperation
                // refuses an existing convo.
                wci = SelrofenConvo.getSelrofenConvoWithVGroupID(operation.vGroupID);
            }
            SelrofenUserInterface selfUser = SelrofenUser.getSelfUser();
            MessageProto.MessageBody.Control control = MessageProto.MessageBody.Control.newBuilder().build();
            boolean userHasPermission = hasPermission(wci, selfUser, operation);
            Timber.d("handleRoomOperationEvent: app user has permission: %s", userHasPermission);
            if (userHasPermission) {
                switch (operation.operation) {
                    case CREATE_ROOM: {
                        control = processCreateRoomOperation(wci, operation);
                        // The convo did not exist when wci was looked up, so it is loaded again
                        // after processCreateRoomOperation saved it. The later steps need its
                        // users and TTL.
                        wci = SelrofenConvo.getSelrofenConvoWithVGroupID(operation.vGroupID);
                        break;
                    }
                    case CHANGE_PROPERTIES: {
                        control = processChangePropertiesOperation(wci, operation);
                        break;
                    }
                    case CHANGE_MEMBERSHIP: {
                        control = processChangeMembershipOperation(wci, operation);
                        break;
                    }
                    case CHANGE_ROLES: {
                        control = processChangeRolesOperation(wci, operation);
                        break;
                    }
                    case LEAVE_ROOM: {
                        control = processLeaveRoomOperation(wci);
                        break;
                    }
                    case DELETE_ROOM: {
                        control = processDeleteRoomOperation();
                        break;
                    }
                    case SYNC_REQUEST: {
                        Timber.d("handleRoomOperationEvent: processing sync request");
                        control = processSyncRequestOperation(wci, operation);
                        break;
                    }
                    case SYNC_RESPONSE: {
                        control = processSyncResponseOperation(wci, operation);
                        break;
                    }
                    case DELETE_MESSAGE: {
                        control = processDeleteMessageOperation(operation);
                        break;
                    }
                    case RECALL_MESSAGE: {
                        control = processRecallMessageOperation(operation);
                        break;
                    }
                    case MESSAGE_ATTRIBUTE_MESSAGE: {
                        control = processMessageAttributeOperation(operation);
                        break;
                    }
                    case CHANGE_PRIVATE_PROPERTIES: {
                        control = processChangePrivatePropertiesOperation(wci, operation);
                        break;
                    }
                    default: {
                        Timber.d("handleRoomOperationEvent: unknown operation");
                        break;
                    }
                }
                if (control != null) {
                    Timber.d("handleRoomOperationEvent: creating message");
                    // When a room is created or members are added, every active member in the
                    // outgoing state must carry a public key. If any member lacks one, nothing is
                    // sent and a failed Event is posted. An exception inside this check is only
                    // logged, and the message is still sent.
                    if (operation.operation == Operation.CREATE_ROOM ||
                            (operation.operation == Operation.CHANGE_MEMBERSHIP && !operation.addedUsers.isEmpty())) {
                        try {
                            if (control.hasUpdate()) {
                                boolean hasMissingKey = false;
                                for (MessageProto.MessageBody.Control.RoomMember member : control.getUpdate().getActiveMembersList()) {
                                    if (!member.hasPubkey()) {
                                        Timber.e("Member %s is missing their transitive key", member.getIdhash());
                                        hasMissingKey = true;
                                    }
                                }
                                if (hasMissingKey) {
                                    SelrofenCore.postStickyEvent(new Event(false, operation, null));
                                    return false;
                                }
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                    SelrofenMsgType type = messageTypeForOperation(operation.operation, control);
                    // Recipients are only worked out when the caller gave none. The default is
                    // every convo user plus the added users. An added user that is equal to a
                    // listed one replaces that entry, so no one appears twice. A sync response
                    // goes only to the member who sent the request. Delete and attribute messages
                    // go only to the self user, since they concern this account's own copies.
                    if (operation.recipients.isEmpty()) {
                        ArrayList<SelrofenConvoUser> convoUsers = wci.getAllUsers();
                        for (SelrofenConvoUser user : operation.addedUsers) {
                            if (convoUsers.contains(user)) {
                                convoUsers.remove(user);
                            }
                            convoUsers.add(user);
                        }
                        if (operation.operation == Operation.SYNC_RESPONSE) {
                            convoUsers.clear();
                            convoUsers.add(wci.getUser(operation.message.getSender().getServerIdHash()));
                        } else if (operation.operation == Operation.DELETE_MESSAGE || operation.operation == Operation.MESSAGE_ATTRIBUTE_MESSAGE) {
                            convoUsers.clear();
                            convoUsers.add(wci.getUser(selfUser.getServerIdHash()));
                        }
                        operation.recipients.addAll(convoUsers);
                    }
                    UploadMessageParams.Builder paramsBuilder = new UploadMessageParams.Builder()
                            .setvGroupID(wci.getVGroupID())
                            .setMessageType(type)
                            .setRecipients(operation.recipients)
                            .setRoomOperationEvent(operation)
                            .setTtl(wci.getTTL())
                            .setBor(0);
                    if (!TextUtils.isEmpty(operation.apiTagID)) {
                        paramsBuilder = paramsBuilder.setTagID(operation.apiTagID);
                    }
                    // When the self user is the only recipient, the other convo members who are
                    // not self are passed as target users in the upload parameters. For example, a
                    // DELETE_MESSAGE in a room with self, A and B has recipients [self] and target
                    // users [A, B].
                    if (operation.recipients.size() == 1 &&
                            operation.recipients.get(0).getServerIDHash().equals(selfUser.getServerIdHash())) {
                        ArrayList<SelrofenConvoUser> recipients = new ArrayList<>();
                        for (SelrofenConvoUser user : wci.getAllUsers()) {
                            if (!user.getUser().isSelf()) {
                                recipients.add(user);
                            }
                        }
                        paramsBuilder = paramsBuilder.setTargetUsers(recipients);
                    }
                    // A reply to a legacy or room-key recovery request records the requesting
                    // app's server ID, so the upload can be tied to the device that asked.
                    if (operation.operation == Operation.SYNC_RESPONSE && operation.message != null &&
                            (operation.message.getMessageType() == SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMWTF ||
                                    operation.message.getMessageType() == SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST)) {
                        paramsBuilder = paramsBuilder.setRecoveryResponseAppIDHash(operation.message.getSenderApp().getServerAppID());
                    }
                    Timber.d("handleRoomOperationEvent: generated " + type.name() + " control message");
                    UploadMessageService.sendControlMessage(context, paramsBuilder.build(), control);
                    return true;
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        Timber.d("handleRoomOperationEvent: failed to generate control message");
        SelrofenCore.postStickyEvent(new Event(false, operation, null));
        return false;
    }

    /**
     * Creates, saves and caches a hidden convo from the operation, then describes it as a
     * just-created state that contains every member and master. Each member's transitive key is
     * first set to their current signing key, and the members put into the outgoing state come
     * from the saved convo. The convo stays hidden until processCreateRoomPersistence succeeds.
     * Calling this for an existing convo throws, which is logged and gives null, so no message is
     * sent.
     */
    private MessageProto.MessageBody.Control processCreateRoomOperation(SelrofenConvoInterface wci, RoomOperation operation) {
        try {
            if (wci != null) {
                throw new IllegalArgumentException("You cannot create a room that already exists. vGroupID: " + wci.getVGroupID());
            }
            for (SelrofenConvoUser user : operation.users) {
                user.setTransitiveKey(user.getUser().getUserSigningKey());
            }
            SelrofenConvoInterface convo = new SelrofenConvo.Builder()
                    .setvGroupID(operation.vGroupID)
                    .setRoomType(operation.roomType)
                    .setName(operation.name)
                    .setDescription(operation.description)
                    .setTTL(operation.ttl)
                    .setBOR(operation.bor)
                    .setUsers(operation.users)
                    .setHidden(true)
                    .build();
            convo.save();
            // The saved convo's ID is written back to the operation, because the upload parameters
            // and the later lookup use operation.vGroupID.
            operation.vGroupID = convo.getVGroupID();
            convoRepository.add(convo);
            ArrayList<MessageProto.MessageBody.Control.RoomMember> members = new ArrayList<>();
            members.addAll(convo.getControlMessageMembers());
            members.addAll(convo.getControlMessageMasters());
            MessageProto.MessageBody.Control.Settings settings = convo.getControlMessageSettings();
            MessageProto.MessageBody.Control.State.Builder stateBuilder = MessageProto.MessageBody.Control.State.newBuilder()
                    .setJustCreated(true)
                    .setSettings(settings)
                    .addAllActiveMembers(members)
                    .addAllAddedMembers(new ArrayList<>())
                    .addAllDeletedMembers(new ArrayList<>())
                    .addAllChanges(new ArrayList<>());
            MessageProto.MessageBody.Control.Builder controlBuilder = MessageProto.MessageBody.Control.newBuilder().setUpdate(stateBuilder);
            applyCRSProperties(controlBuilder, convo);
            return controlBuilder.build();
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Wraps the private properties unchanged. The convo argument is not used, because the
     * properties are only merged on the receiving side by processSyncPrivatePropertiesPersistence.
     */
    private MessageProto.MessageBody.Control processChangePrivatePropertiesOperation(SelrofenConvoInterface wci, RoomOperation operation) {
        try {
            MessageProto.MessageBody.Control control = MessageProto.MessageBody.Control.newBuilder()
                    .setPrivateProperties(operation.privateProperties)
                    .build();
            return control;
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Starts from the convo's current settings and overrides only the fields the operation sets,
     * listing each changed field in the state's changes. A null or empty name keeps the old title,
     * while any non-null description is applied, so an empty string clears it. For example, name
     * "Ops", description null, ttl 3600 and bor -1 send title "Ops", the old description, TTL 3600
     * and the old burn-on-read, with changes [TITLE, TTL].
     */
    private MessageProto.MessageBody.Control processChangePropertiesOperation(SelrofenConvoInterface wci, RoomOperation operation) {
        try {
            MessageProto.MessageBody.Control.Settings oldSettings = wci.getControlMessageSettings();
            MessageProto.MessageBody.Control.Settings.Builder settingsBuilder = MessageProto.MessageBody.Control.Settings.newBuilder()
                    .setTitle(oldSettings.getTitle())
                    .setDesc(oldSettings.getDesc())
                    .setTtl(oldSettings.getTtl())
                    .setBor(oldSettings.getBor());
            ArrayList<MessageProto.MessageBody.Control.Settings.Identifier> identifiers = new ArrayList<>();
            if (!TextUtils.isEmpty(operation.name)) {
                identifiers.add(MessageProto.MessageBody.Control.Settings.Identifier.TITLE);
                settingsBuilder.setTitle(operation.name);
            }
            if (operation.description != null) {
                identifiers.add(MessageProto.MessageBody.Control.Settings.Identifier.DESC);
                settingsBuilder.setDesc(operation.description);
            }
            if (operation.ttl > -1) {
                identifiers.add(MessageProto.MessageBody.Control.Settings.Identifier.TTL);
                settingsBuilder.setTtl(operation.ttl);
            }
            if (operation.bor > -1) {
                identifiers.add(MessageProto.MessageBody.Control.Settings.Identifier.BOR);
                settingsBuilder.setBor(operation.bor);
            }
            if (operation.fileVaultInfo != null) {
                identifiers.add(MessageProto.MessageBody.Control.Settings.Identifier.FILEVAULT);
            }
            ArrayList<MessageProto.MessageBody.Control.RoomMember> members = new ArrayList<>();
            members.addAll(wci.getControlMessageMembers());
            members.addAll(wci.getControlMessageMasters());
            MessageProto.MessageBody.Control.State.Builder stateBuilder = MessageProto.MessageBody.Control.State.newBuilder()
                    .setSettings(settingsBuilder.build())
                    .addAllActiveMembers(members)
                    .addAllAddedMembers(new ArrayList<>())
                    .addAllDeletedMembers(new ArrayList<>())
                    .addAllChanges(identifiers);
            // An explicit file vault info wins. Otherwise the current vault is attached when one
            // exists with its info, so an update never loses the vault. A failed lookup is logged
            // and the state is sent without vault info.
            if (operation.fileVaultInfo != null) {
                stateBuilder.setFileVaultInfo(operation.fileVaultInfo);
            } else {
                FileVaultPair pair = null;
                try {
                    pair = fileVaultManager.getFileVault(operation.vGroupID).blockingGet();
                } catch (Exception e) {
                    Timber.e(e);
                }
                if (pair != null && pair.getFileVault() != null && pair.getFileVaultInfo() != null) {
                    stateBuilder.setFileVaultInfo(pair.getFileVaultInfo());
                }
            }
            MessageProto.MessageBody.Control.Builder controlBuilder = MessageProto.MessageBody.Control.newBuilder().setUpdate(stateBuilder);
            applyCRSProperties(controlBuilder, wci);
            return controlBuilder.build();
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Builds the complete member list after the change. It starts from the convo's users, replaces
     * or appends each added user, drops each removed user, and records the ID hashes of both sets.
     * Receivers get the full active list and the added and deleted hash lists. operationForControl
     * uses those hash lists to tell a membership change from a properties change.
     */
    private MessageProto.MessageBody.Control processChangeMembershipOperation(SelrofenConvoInterface wci, RoomOperation operation) {
        try {
            ArrayList<SelrofenConvoUser> users = wci.getAllUsers();
            ArrayList<String> addedMembers = new ArrayList<>();
            ArrayList<String> deletedMembers = new ArrayList<>();
            for (SelrofenConvoUser user : operation.addedUsers) {
                if (users.contains(user)) {
                    users.remove(user);
                }
                users.add(user);
                addedMembers.add(user.getUser().getServerIdHash());
            }
            for (SelrofenConvoUser user : operation.removedUsers) {
                users.remove(user);
                deletedMembers.add(user.getUser().getServerIdHash());
            }
            ArrayList<MessageProto.MessageBody.Control.RoomMember> roomMembers = new ArrayList<>();
            for (SelrofenConvoUser user : users) {
                roomMembers.add(user.toRoomMember());
            }
            // reAdded is set when any added hash already belongs to a current convo user, which is
            // the case for reAddUserToRooms. For example, adding a brand-new member leaves it
            // false, while re-sending a key for an existing member sets it true.
            boolean isReAdd = false;
            for (SelrofenConvoUser user : wci.getAllUsers()) {
                if (addedMembers.contains(user.getServerIDHash())) {
                    isReAdd = true;
                    break;
                }
            }
            MessageProto.MessageBody.Control.State.Builder stateBuilder = MessageProto.MessageBody.Control.State.newBuilder()
                    .setSettings(wci.getControlMessageSettings())
                    .addAllActiveMembers(roomMembers)
                    .addAllAddedMembers(addedMembers)
                    .addAllDeletedMembers(deletedMembers)
                    .addAllChanges(new ArrayList<>())
                    .setReAdded(isReAdd);
            FileVaultPair pair = null;
            try {
                pair = fileVaultManager.getFileVault(operation.vGroupID).blockingGet();
            } catch (Exception e) {
                Timber.e(e);
            }
            if (pair != null && pair.getFileVault() != null && pair.getFileVaultInfo() != null) {
                stateBuilder.setFileVaultInfo(pair.getFileVaultInfo());
            }
            MessageProto.MessageBody.Control.Builder controlBuilder = MessageProto.MessageBody.Control.newBuilder().setUpdate(stateBuilder);
            applyCRSProperties(controlBuilder, wci);
            return controlBuilder.build();
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Copies every member and inverts the master flag for each user listed in operation.users,
     * based on the role those entries carry. An entry whose role is MASTER produces a non-master
     * member, and any other role produces a master. Members not listed keep their flag. The
     * changes list names MASTERS so receivers can tell this update from a settings edit.
     */
    private MessageProto.MessageBody.Control processChangeRolesOperation(SelrofenConvoInterface wci, RoomOperation operation) {
        try {
            ArrayList<MessageProto.MessageBody.Control.Settings.Identifier> changes = new ArrayList<>();
            changes.add(MessageProto.MessageBody.Control.Settings.Identifier.MASTERS);
            ArrayList<MessageProto.MessageBody.Control.RoomMember> members = new ArrayList<>();
            for (SelrofenConvoUser user : wci.getAllUsers()) {
                MessageProto.MessageBody.Control.RoomMember.Builder memberBuilder = user.toRoomMember().toBuilder();
                for (SelrofenConvoUser convoUser : operation.users) {
                    if (convoUser.getUser().getServerIdHash().equals(user.getUser().getServerIdHash())) {
                        memberBuilder.setMaster(convoUser.getRole() != SelrofenConvoUser.Role.MASTER);
                    }
                }
                members.add(memberBuilder.build());
            }
            MessageProto.MessageBody.Control.State.Builder stateBuilder = MessageProto.MessageBody.Control.State.newBuilder()
                    .setSettings(wci.getControlMessageSettings())
                    .addAllActiveMembers(members)
                    .addAllAddedMembers(new ArrayList<>())
                    .addAllDeletedMembers(new ArrayList<>())
                    .addAllChanges(changes);
            FileVaultPair pair = null;
            try {
                pair = fileVaultManager.getFileVault(operation.vGroupID).blockingGet();
            } catch (Exception e) {
                Timber.e(e);
            }
            if (pair != null && pair.getFileVault() != null && pair.getFileVaultInfo() != null) {
                stateBuilder.setFileVaultInfo(pair.getFileVaultInfo());
            }
            MessageProto.MessageBody.Control.Builder controlBuilder = MessageProto.MessageBody.Control.newBuilder().setUpdate(stateBuilder);
            applyCRSProperties(controlBuilder, wci);
            return controlBuilder.build();
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * A leave carries no data of its own. The sender's identity, which comes from the message
     * itself, tells receivers who left.
     */
    private MessageProto.MessageBody.Control processLeaveRoomOperation(SelrofenConvoInterface wci) {
        try {
            MessageProto.MessageBody.Control.Builder controlBuilder = MessageProto.MessageBody.Control.newBuilder().setLeave(MessageProto.MessageBody.Control.Leave.newBuilder());
            applyCRSProperties(controlBuilder, wci);
            return controlBuilder.build();
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Unlike the other builders, this one does not call applyCRSProperties.
     */
    private MessageProto.MessageBody.Control processDeleteRoomOperation() {
        MessageProto.MessageBody.Control.Destroy destroy = MessageProto.MessageBody.Control.Destroy.newBuilder().build();
        return MessageProto.MessageBody.Control.newBuilder().setDestroy(destroy).build();
    }

    /**
     * Rooms of version 2 or later ask for the room key, naming the room and its version. Older
     * rooms send a legacy state recovery request. messageTypeForOperation chooses the message type
     * from whichever of the two is present.
     */
    private MessageProto.MessageBody.Control processSyncRequestOperation(SelrofenConvoInterface wci, RoomOperation operation) {
        try {
            Timber.i("Generating room recovery request for v%d room", wci.getRoomVersion());
            MessageProto.MessageBody.Control.Builder controlBuilder = MessageProto.MessageBody.Control.newBuilder();
            if (wci.getRoomVersion() >= 2) {
                Timber.i("Generating CRS room key recovery request for v%d room", wci.getRoomVersion());
                MessageProto.MessageBody.Control.RoomKeyRecoveryRequest request = MessageProto.MessageBody.Control.RoomKeyRecoveryRequest.newBuilder()
                        .setRoomId(wci.getVGroupID())
                        .setVersion(wci.getRoomVersion())
                        .build();
                return MessageProto.MessageBody.Control.newBuilder().setRoomKeyRequest(request).build();
            }
            controlBuilder.setRecoveryRequest(MessageProto.MessageBody.Control.StateRecoveryRequest.newBuilder().setRefid("").build());
            return controlBuilder.build();
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Answers a recovery request. When the room is version 2 or later and the request asks for the
     * room key, the reply carries the room's version, generation and key. Otherwise the reply
     * lists every stored recovery entry, sorted by timestamp, so the requester can fetch those
     * control messages again. With no stored entries it returns null, and the send fails.
     */
    private MessageProto.MessageBody.Control processSyncResponseOperation(SelrofenConvoInterface wci, RoomOperation operation) {
        try {
            Timber.i("Generating room recovery response for v%d room", wci.getRoomVersion());
            if (wci.getRoomVersion() >= 2) {
                MessageProto.MessageBody body = MessageProto.MessageBody.parseFrom(operation.message.getMessagePayload());
                if (body.getControl().hasRoomKeyRequest()) {
                    MessageProto.MessageBody.Control.RoomKeyRecoveryResponse response = MessageProto.MessageBody.Control.RoomKeyRecoveryResponse.newBuilder()
                            .setVersion(wci.getRoomVersion())
                            .setGeneration(wci.getGeneration())
                            .setRoomKey(ByteString.copyFrom(wci.getRoomKey()))
                            .build();
                    return MessageProto.MessageBody.Control.newBuilder().setRoomKeyResponse(response).build();
                } else {
                    Timber.w("Received legacy room state recovery request for CRS room");
                }
            }
            // The recovery infos are copied into a new list before sorting, so the list
            // getRecoveryInfos returns is not reordered in place.
            ArrayList<SelrofenConvoRecoveryInfo> recoveryInfos = new ArrayList<>(SelrofenConvo.getRecoveryInfos(wci.getVGroupID()));
            if (!recoveryInfos.isEmpty()) {
                Collections.sort(recoveryInfos, recoveryInfoComparator);
                Timber.i("Processing control messages for recovery of room %s", wci.getVGroupID());
                ArrayList<MessageProto.MessageBody.Control.StateRecoveryResponse.MsgInfo> msgInfos = new ArrayList<>();
                for (SelrofenConvoRecoveryInfo recoveryInfo : recoveryInfos) {
                    Timber.d("Adding recovery message to protobuf: %s with type %d", recoveryInfo.getMessageID(), recoveryInfo.getMsgType());
                    msgInfos.add(createMsgInfoFromConvoRecoveryInfo(recoveryInfo));
                }
                MessageProto.MessageBody.Control.StateRecoveryResponse response = MessageProto.MessageBody.Control.StateRecoveryResponse.newBuilder()
                        .addAllResponses(msgInfos)
                        .build();
                return MessageProto.MessageBody.Control.newBuilder().setRecoveryResponse(response).build();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Delete and recall share the DeleteMsgRequest payload. Only the recall builder sets
     * isRecallMsg, which operationForControl uses to tell them apart on receipt.
     */
    private MessageProto.MessageBody.Control processDeleteMessageOperation(RoomOperation operation) {
        MessageProto.MessageBody.Control.DeleteMsgRequest deleteRequest = MessageProto.MessageBody.Control.DeleteMsgRequest.newBuilder()
                .setMsgID(operation.messageServerID)
                .build();
        return MessageProto.MessageBody.Control.newBuilder().setDeleteMsgRequest(deleteRequest).build();
    }

    private MessageProto.MessageBody.Control processRecallMessageOperation(RoomOperation operation) {
        MessageProto.MessageBody.Control.DeleteMsgRequest deleteRequest = MessageProto.MessageBody.Control.DeleteMsgRequest.newBuilder()
                .setMsgID(operation.messageServerID)
                .setIsRecallMsg(true)
                .build();
        return MessageProto.MessageBody.Control.newBuilder().setDeleteMsgRequest(deleteRequest).build();
    }

    private MessageProto.MessageBody.Control processMessageAttributeOperation(RoomOperation operation) {
        MessageProto.MessageBody.Control.MessageAttributesMsg messageAttributesMsg = MessageProto.MessageBody.Control.MessageAttributesMsg.newBuilder()
                .addAllAttributes(operation.messageAttributes)
                .build();
        return MessageProto.MessageBody.Control.newBuilder()
                .setMessageAttributesMsg(messageAttributesMsg)
                .build();
    }

    /**
     * Receive-side pipeline for one stored control message, whether it was sent here or received.
     * It recovers the member changes, and checks the sender's permission, any tombstone and, for
     * received messages, the subclass validator. It then applies the change and decides whether to
     * save the convo, delete it, or drop the message. It finally posts a sticky Event with the
     * result.
     */
    private boolean handleRoomPersistenceEvent(RoomOperation operation) {
        SelrofenConvoInterface convo = convoRepository.get(operation.vGroupID);
        if (convo == null) {
            convo = SelrofenConvo.getSelrofenConvoWithVGroupID(operation.vGroupID);
        }
        // For membership changes the added and removed users are rebuilt from the message's hash
        // lists, because hasPermission inspects removedUsers when it judges a group conversation.
        operation = unpackInboxMessage(operation, convo, operation.message);
        boolean success = operation.success;
        // Recorded before the change is applied so that wasRecovered below can tell whether this
        // message ended a sync.
        boolean wasSyncing = convo != null && convo.isSyncing();
        boolean authoritative = false;
        boolean shouldPersist = false;
        boolean shouldDelete = false;
        String action = "", command = "";
        switch (operation.operation) {
            case CREATE_ROOM:
                action = "create room";
                command = "create";
                authoritative = true;
                break;
            case CHANGE_PROPERTIES:
            case CHANGE_ROLES:
                action = "edit room settings";
                command = "update";
                authoritative = true;
                break;
            case CHANGE_MEMBERSHIP:
                action = "edit room members";
                command = "update";
                authoritative = true;
                break;
            case LEAVE_ROOM:
                action = "leave room";
                command = "update";
                break;
            case DELETE_ROOM:
                action = "delete room";
                command = "update";
                break;
        }
        String name, vGroupID;
        // Without debug logging, only the first 10 characters of the sender hash and group ID
        // reach the logs, in place of the user name and full ID.
        if (SelrofenCore.enableDebugLogs) {
            name = operation.message.getSender().getUserName();
            vGroupID = operation.vGroupID;
        } else {
            name = new String(operation.message.getSender().getUserIDHash().getBytes(), 0, 10);
            vGroupID = new String(operation.vGroupID.getBytes(), 0, 10);
        }
        String originDevice = session.getAppID().equals(operation.message.getSenderApp().getServerAppID()) ? "local" : "remote";
        if (convo == null && operation.operation != Operation.CREATE_ROOM) {
            Timber.e("Unable to process message because convo is null");
            success = false;
        } else if (hasPermission(convo, operation.message.getSender(), operation)) {
            Timber.d("Processing control message");
            MessageProto.MessageBody body = ControlMessageUtil.parseMessageBody(operation.message.getMessagePayload());
            MessageProto.MessageBody.Control.State state = body.getControl().getUpdate();
            logRoomStateCurrentAndRequest(action, command, originDevice, vGroupID, name, convo, state);
            if (!operation.isUpload) {
                if (!validateIncomingControlMessage(convo, body.getControl())) {
                    SelrofenBugReporter.report(new Exception("Unable to validate control message, dropping control message"), Severity.WARNING);
                    success = false;
                }
            }
            // A tombstone marks a room this device has left or deleted. Any later change other
            // than a create fails, unless it is a membership change that adds the self user. That
            // change lifts the tombstone and proceeds. For example, a properties edit for a
            // tombstoned room fails and reaches the cleanup branch below.
            if (success && SelrofenTombstone.doesTombstoneExist(operation.vGroupID)
                    && operation.operation != Operation.CREATE_ROOM) {
                if (operation.operation == Operation.CHANGE_MEMBERSHIP) {
                    try {
                        if (state.getAddedMembersList().contains(SelrofenUser.getSelfUser().getServerIdHash())) {
                            SelrofenTombstone.removeTombstone(operation.vGroupID);
                        } else {
                            success = false;
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                } else {
                    success = false;
                }
            }
            if (success) {
                Timber.d("Applying control message %s", operation.operation.name());
                switch (operation.operation) {
                    case CREATE_ROOM:
                        if (operation.isUpload) {
                            success = processCreateRoomPersistence(convo, operation);
                            shouldPersist = true;
                        } else {
                            success = processSyncRoomPersistence(convo, operation);
                            shouldPersist = true;
                        }
                        break;
                    case CHANGE_PROPERTIES:
                    case CHANGE_ROLES:
                        success = processSyncRoomPersistence(convo, operation);
                        shouldPersist = true;
                        break;
                    case CHANGE_MEMBERSHIP:
                        Timber.i("Processing change membership control message");
                        try {
                            // When the change removes the self user, the local room is deleted
                            // instead of synced, and it is only removed from the repository when
                            // that delete succeeded. If reading the hash lists throws, the convo
                            // is still saved while the result is marked as failed.
                            if (state.getDeletedMembersList().contains(SelrofenUser.getSelfUser().getServerIdHash())) {
                                Timber.i("Self user was removed, deleting the room");
                                success = processDeleteRoomPersistence(convo, operation);
                                shouldDelete = success;
                            } else {
                                success = processSyncRoomPersistence(convo, operation);
                                Timber.i("Successfully synced convo: %b", success);
                                shouldPersist = true;
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                            shouldPersist = true;
                            success = false;
                        }
                        break;
                    case LEAVE_ROOM:
                        success = processLeaveRoomPersistence(convo, operation);
                        // Leaving deletes the room only when the self user left. When another
                        // member leaves, that member is removed and the convo is saved.
                        if (success && operation.message.getSender().isSelf()) {
                            shouldDelete = true;
                        } else {
                            shouldPersist = true;
                        }
                        break;
                    case DELETE_ROOM:
                        success = processDeleteRoomPersistence(convo, operation);
                        shouldDelete = true;
                        break;
                    case SYNC_REQUEST:
                        success = processSyncRequestPersistence(convo, operation);
                        shouldPersist = true;
                        break;
                    case SYNC_RESPONSE:
                        success = processSyncResponsePersistence(convo, operation);
                        shouldPersist = true;
                        break;
                    case DELETE_MESSAGE:
                        success = processDeleteMessagePersistence(convo, operation);
                        shouldPersist = true;
                        break;
                    case RECALL_MESSAGE:
                        success = processRecallMessagePersistence(convo, operation);
                        shouldPersist = true;
                        break;
                    case MESSAGE_ATTRIBUTE_MESSAGE:
                        success = processMessageAttributePersistence(operation);
                        shouldPersist = true;
                        break;
                    case CHANGE_PRIVATE_PROPERTIES:
                        success = processSyncPrivatePropertiesPersistence(convo, operation);
                        shouldPersist = true;
                        break;
                }
            }
        } else {
            success = false;
        }
        Timber.i("handleRoomPersistenceEvent: success : %s", success);
        if (success) {
            // Any successful update payload must list this session's user among the active or
            // added members. If it does not, the convo is deleted instead of saved, and the
            // deletion is reported. A parse failure here is reported, and the earlier persist or
            // delete decision stands.
            if (operation.message != null) {
                try {
                    MessageProto.MessageBody body = MessageProto.MessageBody.parseFrom(operation.message.getMessagePayload());
                    if (body.hasControl() && body.getControl().hasUpdate()) {
                        Timber.i("Validating convo membership");
                        boolean foundDevice = false;
                        String usernameHash = session.getUsernameHash();
                        MessageProto.MessageBody.Control.State state = body.getControl().getUpdate();
                        for (MessageProto.MessageBody.Control.RoomMember member : state.getActiveMembersList()) {
                            if (member.getIdhash().contentEquals(usernameHash)) {
                                foundDevice = true;
                                break;
                            }
                        }
                        if (!foundDevice) {
                            for (String member : state.getAddedMembersList()) {
                                if (member.contentEquals(usernameHash)) {
                                    foundDevice = true;
                                    break;
                                }
                            }
                        }
                        if (!foundDevice) {
                            SelrofenBugReporter.report(new Exception("Deleting convo that user is not supposed to be in"));
                            shouldDelete = true;
                            shouldPersist = false;
                        }
                    }
                } catch (Exception e) {
                    Timber.e("Unable to validate convo membership");
                    SelrofenBugReporter.report(e);
                }
            }
            logRoomStateUpdate(authoritative, action, originDevice, vGroupID, operation);
            Timber.i("handleRoomPersistenceEvent: shouldPersist: %b, wasSyncing: %b, shouldDelete: %b", shouldPersist, wasSyncing, shouldDelete);
            if (shouldPersist) {
                // These operations leave the convo's last visible message, sync state and last
                // control message unchanged. They are still saved below.
                if (operation.operation == Operation.SYNC_REQUEST
                        || operation.operation == Operation.SYNC_RESPONSE
                        || operation.operation == Operation.DELETE_MESSAGE
                        || operation.operation == Operation.RECALL_MESSAGE
                        || operation.operation == Operation.MESSAGE_ATTRIBUTE_MESSAGE
                        || operation.operation == Operation.LEAVE_ROOM
                        || operation.operation == Operation.CHANGE_PRIVATE_PROPERTIES) {
                    // These operations don't update the last user visible message or the last control message
                } else {
                    Timber.i("handleRoomPersistenceEvent: saving convo");
                    // Only a convo that is still syncing takes the message's timestamp as its last
                    // update time. Saving any other change then clears the syncing flag.
                    if (convo.isSyncing()) {
                        convo.setLastUpdateTimestamp(operation.message.getMsgTimestamp());
                    }
                    if (operation.operation != Operation.CHANGE_PROPERTIES || !ControlMessageUtil.isHiddenFileManagementControlMessage(operation.message)) {
                        // Don't update the last user visible message in the convo for file vault control messages,
                        // because it shouldn't be displayed in the message list
                        convo.setLastUserVisibleMessage(operation.message);
                    }
                    convo.setSyncing(false);
                    // In rooms that are not group conversations, every change reaching this point
                    // becomes the last control message. In group conversations only creates,
                    // membership changes and property edits do.
                    boolean authoritativeControlMessage = !convo.isGroupConversation()
                            || operation.operation == Operation.CREATE_ROOM
                            || operation.operation == Operation.CHANGE_MEMBERSHIP
                            || operation.operation == Operation.CHANGE_PROPERTIES;
                    if (authoritativeControlMessage) {
                        Timber.i("Setting control message %s as last authoritative control message", operation.message.getSrvMsgID());
                        SelrofenConvo.setLastControlMessage(operation.message);
                    }
                }
                // After a delete or recall the convo's preview is recomputed. The unread and
                // mention counters drop only if the removed message was still unread, so removing
                // a message that was already read leaves the counts alone.
                if (operation.operation == Operation.DELETE_MESSAGE
                        || operation.operation == Operation.RECALL_MESSAGE) {
                    Timber.i("Updating message and read counts after processing a deletion");
                    convo.refreshLastUserVisibleMessage();
                    if (operation.deletedMessage.getReadState() == SelrofenMessage.ReadState.UNREAD) {
                        convo.decrementUnreadMessageCount();
                        if (operation.deletedMessage.isUserMentioned()) {
                            convo.decrementUnreadMentionMessageCount();
                        }
                    }
                }
                logRoomStateCommit(action, originDevice, vGroupID, name, convo);
                Timber.i("handleRoomPersistenceEvent: persisting room %s", convo.getVGroupID());
                convoRepository.add(convo);
            } else if (shouldDelete) {
                Timber.i("Deleting room %s", convo.getVGroupID());
                convoRepository.remove(convo);
            }
            // A backup is uploaded after changes other than sync and message removals. That
            // happens for a create, for a change to a convo that was not syncing, or when this
            // message ended a sync. For example, a membership change applied while syncing sets
            // syncing to false, so wasRecovered is true and a backup is uploaded.
            boolean wasRecovered = wasSyncing && !convo.isSyncing();
            if (operation.operation != Operation.SYNC_REQUEST
                    && operation.operation != Operation.SYNC_RESPONSE
                    && operation.operation != Operation.DELETE_MESSAGE
                    && operation.operation != Operation.RECALL_MESSAGE
                    && (operation.operation == Operation.CREATE_ROOM
                    || !wasSyncing
                    || wasRecovered)) {
                // Update the convo backup because a change was made
                Timber.i("Posting new convo backup because a change was made or the room recovered");
                SetConvoBackupService.uploadConvoBackup(context);
            }
        } else {
            // On failure the control message is always deleted. If the room has a tombstone, the
            // convo is also removed from the repository.
            if (convo != null && SelrofenTombstone.doesTombstoneExist(operation.vGroupID)) {
                Timber.i("Tombstone exists for this convo, deleting convo %s", convo.getVGroupID());
                convoRepository.remove(convo);
                operation.message.delete();
            } else {
                Timber.i("Deleting message");
                operation.message.delete();
            }
        }
        SelrofenCore.postStickyEvent(new Event(success, operation, operation.message));
        return success;
    }

    /**
     * Logs the convo's current state and the state the message asks for. The masters counted for
     * the request are those active members whose master flag is set.
     */
    private void logRoomStateCurrentAndRequest(String action, String command, String device, String vGroupID,
                                               String name, SelrofenConvoInterface convo, MessageProto.MessageBody.Control.State state) {
        Timber.d(context.getString(R.string.room_state_current_log, action, convo.getName(), convo.getDescription(),
                convo.getTTL(), convo.getBurnOnRead(), convo.getMasters().size(), convo.getAllUsers().size(), vGroupID));
        List<MessageProto.MessageBody.Control.RoomMember> members = state.getActiveMembersList();
        List<MessageProto.MessageBody.Control.RoomMember> masters = new ArrayList<>();
        for (MessageProto.MessageBody.Control.RoomMember member : members) {
            if (member.getMaster()) {
                masters.add(member);
            }
        }
        Timber.d(context.getString(R.string.room_state_request_log, command, action, device, state.getSettings().getTitle(),
                state.getSettings().getDesc(), state.getSettings().getTtl(), state.getSettings().getBor(), masters.size(),
                members.size(), vGroupID, name));
    }

    private void logRoomStateUpdate(boolean authoritative, String action, String device, String vGroupID, RoomOperation operation) {
        if (authoritative) {
            Timber.d(context.getString(R.string.room_state_authoritative_update_log,
                    action,
                    device,
                    operation.message.getSrvMsgID(),
                    operation.name,
                    vGroupID));
        } else {
            Timber.d(context.getString(R.string.room_state_non_authoritative_update_log,
                    action,
                    device,
                    operation.message.getSrvMsgID(),
                    operation.name,
                    vGroupID));
        }
    }

    private void logRoomStateCommit(String action, String originDevice, String vGroupID, String name, SelrofenConvoInterface convo) {
        Timber.d(context.getString(R.string.room_state_commit_update_log,
                action,
                originDevice,
                convo.getName(),
                convo.getDescription(),
                convo.getTTL(),
                convo.getBurnOnRead(),
                convo.getMasters().size(),
                convo.getMembers().size(),
                vGroupID,
                name));
    }

    /**
     * For a room this device created, success means the server accepted it. The convo then takes
     * the message's state, is shown, gets every member's transitive key from their current signing
     * key, and loses any tombstone. If any member is outside the network and not a guest, and the
     * data retention message is enabled, a placeholder message is added. When creation failed, the
     * local room is deleted, and its tombstone is removed only if that delete succeeded.
     */
    private boolean processCreateRoomPersistence(SelrofenConvoInterface wci, RoomOperation event) {
        boolean success;
        if (event.success) {
            success = wci.syncConvoState(event.message);
            if (success) {
                boolean addFakeControlMessage = false;
                wci.setHidden(false);
                for (SelrofenConvoUser convoUser : wci.getAllUsers()) {
                    convoUser.setTransitiveKey(convoUser.getUser().getUserSigningKey());
                    if (!convoUser.getUser().isInNetwork() && !convoUser.getUser().isGuestUser()) {
                        addFakeControlMessage = true;
                    }
                }
                if (addFakeControlMessage && SelrofenCore.enableDataRetentionMessage) {
                    createFakeControlMessage(wci.getVGroupID(), event.message.getMsgTimestamp());
                }
                SelrofenTombstone.removeTombstone(event.vGroupID);
            }
        } else {
            success = processDeleteRoomPersistence(wci, event);
            if (success) {
                SelrofenTombstone.removeTombstone(event.vGroupID);
            }
        }
        return success;
    }

    /**
     * Removes the leaving member and records a leave message. When the self user left, the whole
     * local room is deleted instead.
     */
    private boolean processLeaveRoomPersistence(SelrofenConvoInterface wci, RoomOperation event) {
        boolean success = event.success;
        if (event.success) {
            SelrofenUserInterface user = event.message.getSender();
            if (user.isSelf()) {
                success = processDeleteRoomPersistence(wci, event);
            } else {
                wci.removeUser(user.getServerIdHash());
                SelrofenConvo.addLeaveMessage(event.message);
            }
        }
        return success;
    }

    /**
     * Sets the starred flag on each target message that exists locally, skipping entries without a
     * message ID. The result is true only when the control message itself is then deleted, so the
     * attribute message is never kept.
     */
    private boolean processMessageAttributePersistence(RoomOperation event) {
        if (event.success) {
            for (MessageProto.MessageBody.Control.MessageAttributesMsg.MessageAttributes attributes : event.messageAttributes) {
                if (attributes.hasMessageID()) {
                    String msgId = attributes.getMessageID();
                    SelrofenMessageInterface message = messageRepository.getMessage(msgId).blockingGet().getValue();
                    if (message != null) {
                        message.setIsStarred(attributes.getIsStarred());
                        message.save();
                    }
                }
            }
        }
        return (event.success && event.message.delete());
    }

    /**
     * Merges the incoming private properties into the stored ones using protobuf mergeFrom. Fields
     * set in the incoming properties overwrite stored ones, and repeated fields are appended. With
     * nothing stored, the incoming properties are stored as they are. Success depends on deleting
     * the control message. A parse error or a missing payload returns false.
     */
    private boolean processSyncPrivatePropertiesPersistence(SelrofenConvoInterface wci, RoomOperation event) {
        if (event.success && event.message.getMessagePayload() != null) {
            try {
                MessageProto.MessageBody body = ControlMessageUtil.parseMessageBody(event.message.getMessagePayload());
                ConvoPrivatePropertiesProto.ConvoPrivateProperties relevantProperties = body.getControl().getPrivateProperties();
                if (wci.getPrivatePropertiesPayload() == null) {
                    wci.setPrivatePropertiesPayload(relevantProperties.toByteArray());
                } else {
                    ConvoPrivatePropertiesProto.ConvoPrivateProperties oldProperties = ConvoPrivatePropertiesProto.ConvoPrivateProperties.parseFrom(wci.getPrivatePropertiesPayload());
                    ConvoPrivatePropertiesProto.ConvoPrivateProperties newProperties = oldProperties.toBuilder().mergeFrom(relevantProperties).build();
                    wci.setPrivatePropertiesPayload(newProperties.toByteArray());
                }
                return event.message.delete();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * After the convo is deleted, its data retention placeholder and notifications are cleared.
     * Every room type except a private chat gets a tombstone, so later control messages for that
     * room are refused by handleRoomPersistenceEvent.
     */
    private boolean processDeleteRoomPersistence(SelrofenConvoInterface wci, RoomOperation event) {
        boolean success = event.success;
        if (event.success) {
            success = wci.delete();
            if (success) {
                if (SelrofenCore.enableDataRetentionMessage && SelrofenFakeControlMessage.Companion.getFakeControlMessageForVGroupId(wci.getVGroupID()) != null) {
                    SelrofenFakeControlMessage.Companion.deleteFakeControlMessageForVGroupId(wci.getVGroupID());
                }
                SelrofenCore.getNotificationManager().cancelNewMessages(wci, -1);
                if (!wci.isPrivateChat()) {
                    SelrofenTombstone.writeTombstone(wci.getVGroupID());
                }
            }
        }
        return success;
    }

    /**
     * Only a received request from a current member is answered. It is answered straight away when
     * the switchboard is synced, and otherwise queued. A request this device sent just returns
     * success. A received request from a non-member is logged and still returns event.success, so
     * its message is kept.
     */
    private boolean processSyncRequestPersistence(SelrofenConvoInterface wci, RoomOperation event) {
        if (event.success) {
            if (!event.isUpload && wci.getUser(event.message.getSender().getServerIdHash()) != null) {
                try {
                    SelrofenUserInterface user = event.message.getSender();
                    SelrofenApp app = event.message.getSenderApp();
                    PendingRecoveryRequest request = new PendingRecoveryRequest(wci.getVGroupID(),
                            event.message.getSrvMsgID(),
                            user.getServerIdHash(),
                            app.getServerAppID());
                    if (SelrofenCore.coreContext.getSwitchboard().isSynced()) {
                        processPendingRecoveryRequest(request, wci, event.message);
                    } else {
                        if (!recoveryResponseQueue.contains(request)) {
                            Timber.i("Queueing recovery request %s", request);
                            recoveryResponseQueue.add(request);
                        } else {
                            Timber.i("Ignoring duplicate recovery request %s", request);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    SelrofenBugReporter.report(e);
                }
                return false;
            } else if (!event.isUpload) {
                Timber.e("Unable to process WTF message because convo user is null");
            }
        }
        return event.success;
    }

    /**
     * A response this device sent needs no local work. For a received response, rooms of version 2
     * or later accept only a room-key response that carries version, generation and key, and pass
     * it to recoverRoomState. Legacy rooms accept only a state recovery response.
     */
    private boolean processSyncResponsePersistence(SelrofenConvoInterface wci, RoomOperation event) {
        if (event.success) {
            if (event.isUpload) {
                return true;
            } else {
                try {
                    MessageProto.MessageBody body = MessageProto.MessageBody.parseFrom(event.message.getMessagePayload());
                    MessageProto.MessageBody.Control control = body.getControl();
                    if (wci.getRoomVersion() >= 2) {
                        if (!control.hasRecoveryResponse()) {
                            if (control.hasRoomKeyResponse()) {
                                MessageProto.MessageBody.Control.RoomKeyRecoveryResponse response = control.getRoomKeyResponse();
                                if (!response.hasVersion()) {
                                    Timber.e("Missing room version");
                                    return false;
                                }
                                if (!response.hasGeneration()) {
                                    Timber.e("Missing generation");
                                    return false;
                                }
                                if (!response.hasRoomKey()) {
                                    Timber.e("Missing room key");
                                    return false;
                                }
                                Timber.i("Recovering room using room key recovery response");
                                return recoverRoomState(wci.getVGroupID(), response.getRoomKey().toByteArray(), response.getGeneration());
                            } else {
                                Timber.e("%d message for v%d room is missing room key recovery response",
                                        event.message.getMessageType().getValue(),
                                        wci.getRoomVersion());
                                return false;
                            }
                        } else {
                            Timber.e("Ignoring state recovery response in %d message for v%d room",
                                    event.message.getMessageType().getValue(),
                                    wci.getRoomVersion());
                            return false;
                        }
                    } else if (control.hasRecoveryResponse()) {
                        // A legacy response is applied only when no recovery info is stored for
                        // the room. Its entries are sorted by timestamp, and each becomes an inbox
                        // message that is saved unless a message with that server ID already
                        // exists. It is downloaded when the download type is synchronous. Both
                        // branches report success.
                        if (SelrofenConvo.getRecoveryInfos(wci.getVGroupID()).isEmpty()) {
                            MessageProto.MessageBody.Control.StateRecoveryResponse response = control.getRecoveryResponse();
                            ArrayList<MessageProto.MessageBody.Control.StateRecoveryResponse.MsgInfo> msgInfos = new ArrayList<>(response.getResponsesList());
                            Collections.sort(msgInfos, msgInfoComparator);
                            for (MessageProto.MessageBody.Control.StateRecoveryResponse.MsgInfo msgInfo : msgInfos) {
                                SelrofenSyncMsgInfo syncMsgInfo = new SelrofenSyncMsgInfo(msgInfo.getMsgid(),
                                        msgInfo.getKey().toByteArray(),
                                        msgInfo.getSenderUser(),
                                        msgInfo.getSenderApp(),
                                        SelrofenMsgType.getMsgType(msgInfo.getType()),
                                        msgInfo.getTimestamp());
                                SelrofenStatus status = new SelrofenStatus(1);
                                SelrofenInbox selrofenInbox = syncMsgInfo.createMessageFromInfo(wci.getVGroupID());
                                if (selrofenInbox != null && !status.isError()) {
                                    if (!SelrofenInbox.messageIsDuplicate(selrofenInbox.getSrvMsgID())) {
                                        selrofenInbox.save();
                                    } else {
                                        Timber.w("Message is a duplicate, not saving new one");
                                    }
                                    if (SelrofenCore.downloadType == DownloadType.SYNCHRONOUS) {
                                        // Download the recovered message directly
                                        session.getMessageDownloadManager().downloadRecoveryMessage(selrofenInbox);
                                    } else {
                                        Timber.e("Unknown download type, cannot queue recovery message");
                                    }
                                }
                            }
                            return true;
                        } else {
                            Timber.i("Ignoring room recovery message because we have stored recovery info already");
                            return true;
                        }
                    } else {
                        Timber.e("%d message for v%d room is missing state recovery response",
                                event.message.getMessageType().getValue(),
                                wci.getRoomVersion());
                        return false;
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Applies the message's state to the convo, then does the follow-up work. It adds or removes
     * the data retention placeholder to match the members, lifts the tombstone when the self user
     * was added, and resets the bot banner flag when a bot becomes a master. It then processes any
     * file vault info.
     */
    private boolean processSyncRoomPersistence(SelrofenConvoInterface wci, RoomOperation event) {
        Timber.i("Syncing convo with control message %s", event.message.getSrvMsgID());
        if (event.success) {
            // The master hashes are captured before syncConvoState changes the convo, so that new
            // masters can be found afterwards.
            ArrayList<String> oldMasters = new ArrayList<>();
            for (SelrofenConvoUser convoUser : wci.getMasters()) {
                oldMasters.add(convoUser.getServerIDHash());
            }
            boolean success = wci.syncConvoState(event.message);
            if (success) {
                if (SelrofenCore.enableDataRetentionMessage) {
                    SelrofenFakeControlMessage fakeControlMessage = SelrofenFakeControlMessage.Companion.getFakeControlMessageForVGroupId(wci.getVGroupID());
                    boolean hasExternalConvo = false;
                    for (SelrofenConvoUser convoUser : wci.getAllUsers()) {
                        if (!convoUser.getUser().isInNetwork() && !convoUser.getUser().isGuestUser()) {
                            hasExternalConvo = true;
                        }
                    }
                    if (fakeControlMessage == null && hasExternalConvo) {
                        createFakeControlMessage(wci.getVGroupID(), event.message.getMsgTimestamp());
                    }
                    if (fakeControlMessage != null && !hasExternalConvo) {
                        SelrofenFakeControlMessage.Companion.deleteFakeControlMessageForVGroupId(wci.getVGroupID());
                    }
                }
                MessageProto.MessageBody body = ControlMessageUtil.parseMessageBody(event.message.getMessagePayload());
                MessageProto.MessageBody.Control.State state = body.getControl().getUpdate();
                if (state.getAddedMembersList().contains(SelrofenUser.getSelfUser().getServerIdHash())) {
                    Timber.i("Self user was just added to this room, removing any tombstones");
                    SelrofenTombstone.removeTombstone(wci.getVGroupID());
                }
                for (SelrofenConvoUser master : wci.getMasters()) {
                    if (!oldMasters.contains(master.getServerIDHash())) {
                        SelrofenUserInterface user = master.getUser();
                        if (user != null && user.isBot()) {
                            Timber.i("User %s is a newly added bot moderator, resetting bot banner flag", user.getServerIdHash());
                            wci.setDismissedBotBanner(false);
                        }
                    }
                }
                if (state.hasFileVaultInfo()) {
                    Timber.i("Checking file vault info");
                    MessageProto.MessageBody.Control.FileVaultInfo info = state.getFileVaultInfo();
                    boolean fileVaultSyncSuccess = true;
                    // Vault info missing a GUID, key or file hash is skipped and counts as a
                    // success. When the info is complete, a failed vault update, whether a false
                    // result or an exception, fails the sync only if FILEVAULT is in the changes.
                    // For example, a membership change carrying unchanged vault info succeeds even
                    // when the update fails.
                    if (info.hasGuid() && info.hasKey() && info.hasFileHash()) {
                        Timber.i("Processing file vault info");
                        try {
                            fileVaultSyncSuccess = fileVaultManager.updateFileVaultInfo(wci.getVGroupID(), info).blockingGet();
                            if (!state.getChangesList().contains(MessageProto.MessageBody.Control.Settings.Identifier.FILEVAULT)) {
                                fileVaultSyncSuccess = true;
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                            fileVaultSyncSuccess = !state.getChangesList().contains(MessageProto.MessageBody.Control.Settings.Identifier.FILEVAULT);
                        }
                    }
                    // Whenever the state carries vault info, the result is the vault outcome, and
                    // the log line below is skipped.
                    event.fileVaultInfo = info;
                    success = fileVaultSyncSuccess;
                    Timber.i("File vault update success: %b", success);
                    return success;
                }
            }
            Timber.i("Convo sync success: %b", success);
            return success;
        } else {
            Timber.e("Unable to sync convo state, previous processing failed");
        }
        return false;
    }

    private void createFakeControlMessage(String vGroupID, Long timestamp) {
        new SelrofenFakeControlMessage(vGroupID, timestamp).save();
    }

    /**
     * Only a delete sent by the self user is honoured. The target message is deleted first and
     * then the control message. Notifications are cancelled and deletedMessage is set only when
     * both deletions succeed.
     */
    private boolean processDeleteMessagePersistence(SelrofenConvoInterface convo, RoomOperation event) {
        SelrofenMessageInterface message = messageRepository.getMessage(event.messageServerID).blockingGet().getValue();
        boolean success = (message != null && event.message.getSender().isSelf());
        if (success) {
            success = message.delete();
            if (success) {
                success = event.message.delete();
            }
        }
        if (success) {
            SelrofenCore.getNotificationManager().cancelNewMessage(convo, message);
            event.deletedMessage = message;
        }
        return success;
    }

    /**
     * A recall succeeds only when its sender also sent the recalled message, so a member can
     * recall their own messages but no one else's.
     */
    private boolean processRecallMessagePersistence(SelrofenConvoInterface convo, RoomOperation event) {
        SelrofenMessageInterface message = messageRepository.getMessage(event.messageServerID).blockingGet().getValue();
        boolean success = (message != null && event.message.getSender().getServerIdHash().equals(message.getSender().getServerIdHash()));
        if (success) {
            success = message.delete();
            if (success) {
                success = event.message.delete();
            }
        }
        if (success) {
            SelrofenCore.getNotificationManager().cancelNewMessage(convo, message);
            event.deletedMessage = message;
        }
        return success;
    }

    private MessageProto.MessageBody.Control.StateRecoveryResponse.MsgInfo createMsgInfoFromConvoRecoveryInfo(SelrofenConvoRecoveryInfo recoveryInfo) {
        return MessageProto.MessageBody.Control.StateRecoveryResponse.MsgInfo.newBuilder()
                .setMsgid(recoveryInfo.getMessageID())
                .setTimestamp(recoveryInfo.getTimestamp())
                .setType(recoveryInfo.getMsgType())
                .setKey(ByteString.copyFrom(recoveryInfo.getMessageKey()))
                .setSenderUser(recoveryInfo.getSenderUserIDHash())
                .setSenderApp(recoveryInfo.getSenderAppIDHash())
                .build();
    }

    /**
     * Only membership changes are rebuilt. Hashes are looked up in the convo as it was before the
     * change, so an added user who is not yet a member is left out. A parse failure, or a null
     * convo, is logged and the operation is returned with its earlier lists.
     */
    private RoomOperation unpackInboxMessage(RoomOperation operation, SelrofenConvoInterface convo, SelrofenMessageInterface message) {
        try {
            MessageProto.MessageBody body = ControlMessageUtil.parseMessageBody(message.getMessagePayload());
            MessageProto.MessageBody.Control.State state = body.getControl().getUpdate();
            if (operation.operation == Operation.CHANGE_MEMBERSHIP) {
                operation.addedUsers = new ArrayList<>();
                for (String hash : state.getAddedMembersList()) {
                    SelrofenConvoUser user = convo.getUser(hash);
                    if (user != null) {
                        operation.addedUsers.add(user);
                    }
                }
                operation.removedUsers = new ArrayList<>();
                for (String hash : state.getDeletedMembersList()) {
                    SelrofenConvoUser user = convo.getUser(hash);
                    if (user != null) {
                        operation.removedUsers.add(user);
                    }
                }

            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return operation;
    }

    /**
     * Used by both paths: with the self user before sending and with the message sender when
     * applying. Creation is always allowed, and every operation is allowed while the convo is
     * syncing. Otherwise the user must be a member. Private properties and message attributes may
     * only come from the self user.
     */
    public static boolean hasPermission(SelrofenConvoInterface convo, SelrofenUserInterface user, RoomOperation operation) {
        if (operation.operation == Operation.CREATE_ROOM) {
            return true;
        }
        if (convo == null) {
            Timber.d("hasPermission: null convo");
            return false;
        }
        if (convo.isSyncing()) {
            Timber.d("hasPermission: convo is syncing");
            return true;
        }
        SelrofenConvoUser convoUser = convo.getUser(user.getServerIdHash());
        if (convoUser == null) {
            Timber.d("hasPermission: null user");
            return false;
        }
        switch (operation.operation) {
            case CHANGE_PROPERTIES:
                return (convo.isSecureRoom() || convo.isGroupConversation()) && convoUser.isMaster();
            case CHANGE_MEMBERSHIP:
                // In group conversations any member may add people, but any change that removes
                // someone is refused. In secure rooms only masters may change membership.
                if (convo.isGroupConversation()) {
                    return (operation.removedUsers.size() == 0);
                } else {
                    return convo.isSecureRoom() && convoUser.isMaster();
                }
            case CHANGE_ROLES:
                return convo.isSecureRoom() && convoUser.isMaster();
            case LEAVE_ROOM:
                // Anyone may leave except the last master of a secure room. For example, a master
                // leaving a secure room with one master is refused, but the same master may leave
                // once a second master exists.
                return !(convo.isSecureRoom() && convoUser.isMaster() && convo.getMasters().size() <= 1);
            case DELETE_ROOM:
                // Secure rooms may be deleted by masters and private chats by anyone. Every other
                // room type, including group conversations, is refused.
                switch (convo.getRoomType()) {
                    case SECURE_ROOM:
                        return convoUser.isMaster();
                    case PRIVATE_CHAT:
                        return true;
                }
                return false;
            case SYNC_REQUEST:
            case SYNC_RESPONSE:
            case DELETE_MESSAGE:
            case RECALL_MESSAGE:
                return true;
            case MESSAGE_ATTRIBUTE_MESSAGE:
            case CHANGE_PRIVATE_PROPERTIES:
                return convoUser.getUser().isSelf();
        }
        return false;
    }

    /**
     * Several operations share a type: roles and properties both use the room-parameters type, and
     * delete and recall share the sync-delete type. Receivers separate them by the payload, in
     * operationForControl. For sync operations the type follows which request or response field
     * the Control carries.
     */
    public static SelrofenMsgType messageTypeForOperation(Operation operation, MessageProto.MessageBody.Control control) {
        switch (operation) {
            case CREATE_ROOM:
                return SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_CREATEROOM;
            case CHANGE_PROPERTIES:
                return SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MODIFYROOMPARAMS;
            case CHANGE_MEMBERSHIP:
                return SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MODIFYROOMMEMBERS;
            case CHANGE_ROLES:
                return SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MODIFYROOMPARAMS;
            case LEAVE_ROOM:
                return SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_LEAVEROOM;
            case DELETE_ROOM:
                return SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_DELETEROOM;
            case SYNC_REQUEST:
                if (control.hasRoomKeyRequest()) {
                    return SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST;
                } else {
                    return SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMWTF;
                }
            case SYNC_RESPONSE:
                if (control.hasRoomKeyResponse()) {
                    return SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_RESPONSE;
                } else {
                    return SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMTITF;
                }
            case DELETE_MESSAGE:
                return SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE;
            case RECALL_MESSAGE:
                return SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE;
            case MESSAGE_ATTRIBUTE_MESSAGE:
                return SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MESSAGEATTRIBUTEMESSAGE;
            case CHANGE_PRIVATE_PROPERTIES:
                return SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MODIFYPRIVATEPROPERTY;
            default:
                return SelrofenMsgType.SELROFEN_MSGTYPE_UNSUPPORTED;
        }
    }

    /**
     * Infers the operation from which action field the Control carries. An update is a create when
     * justCreated is set, a membership change when it lists added or deleted members, and
     * otherwise a properties change. CHANGE_ROLES is never returned, so a roles update is applied
     * as CHANGE_PROPERTIES. Any other action case also becomes CHANGE_PROPERTIES.
     */
    public static Operation operationForControl(MessageProto.MessageBody.Control control) {
        switch (control.getActionCase()) {
            case UPDATE:
                MessageProto.MessageBody.Control.State update = control.getUpdate();
                if (update.getJustCreated()) {
                    return Operation.CREATE_ROOM;
                } else if (update.getAddedMembersCount() > 0 || update.getDeletedMembersCount() > 0) {
                    return Operation.CHANGE_MEMBERSHIP;
                } else {
                    return Operation.CHANGE_PROPERTIES;
                }
            case LEAVE:
                return Operation.LEAVE_ROOM;
            case DESTROY:
                return Operation.DELETE_ROOM;
            case RECOVERYREQUEST:
            case ROOMKEYREQUEST:
                return Operation.SYNC_REQUEST;
            case RECOVERYRESPONSE:
            case ROOMKEYRESPONSE:
                return Operation.SYNC_RESPONSE;
            case MESSAGEATTRIBUTESMSG:
                return Operation.MESSAGE_ATTRIBUTE_MESSAGE;
            case DELETEMSGREQUEST:
                if (control.getDeleteMsgRequest().getIsRecallMsg()) {
                    return Operation.RECALL_MESSAGE;
                } else {
                    return Operation.DELETE_MESSAGE;
                }
            case PRIVATEPROPERTIES:
                return Operation.CHANGE_PRIVATE_PROPERTIES;
        }
        return Operation.CHANGE_PROPERTIES;
    }

    /**
     * Called on each Control built by the create, properties, membership, roles and leave builders
     * just before it is built.
     */
    public abstract void applyCRSProperties(MessageProto.MessageBody.Control.Builder message, SelrofenConvoInterface convo);

    /**
     * Applied only to received messages. A false result drops the message and reports a warning.
     */
    public abstract boolean validateIncomingControlMessage(SelrofenConvoInterface convo, MessageProto.MessageBody.Control control);

    /**
     * Given the room key and generation from a version 2 recovery response. Its result becomes the
     * result of that sync response.
     */
    public abstract boolean recoverRoomState(String vGroupID, byte[] roomKey, long generation);

    /**
     * Orders recovery entries by ascending timestamp, and equal timestamps compare as 0.
     * Collections.sort is stable, so entries with the same timestamp keep their stored order.
     */
    private static final Comparator<SelrofenConvoRecoveryInfo> recoveryInfoComparator = (lhs, rhs) -> {
        if (lhs.getTimestamp() < rhs.getTimestamp()) {
            return -1;
        } else if (lhs.getTimestamp() > rhs.getTimestamp()) {
            return 1;
        }
        return 0;
    };

    /**
     * Gives received recovery entries the same ascending timestamp order as the sender used, so
     * recovered control messages are saved oldest first.
     */
    private static final Comparator<MessageProto.MessageBody.Control.StateRecoveryResponse.MsgInfo> msgInfoComparator = (lhs, rhs) -> {
        if (lhs.getTimestamp() < rhs.getTimestamp()) {
            return -1;
        } else if (lhs.getTimestamp() > rhs.getTimestamp()) {
            return 1;
        }
        return 0;
    };
}
