/*
 * Runs each message that arrives by download through to storage: switchboard download notices and
 * recovery inbox entries both pass through one synchronized pipeline. That pipeline fetches a
 * missing payload, refreshes the sender if needed, decrypts, checks the sender against the convo
 * membership, runs shared and per-class handling, and saves the message and convo. It then posts
 * or cancels notifications, acknowledges the message to the switchboard and only then tells
 * registered listeners. State shared across calls is the account's download MSN, which only moves
 * forward, the timing counters and the listener set. Room-level effects go through the centralized
 * room state manager.
 */
package com.lanbetro.messaging;

import android.content.Context;

import com.lanbetro.SelrofenCore;
import com.lanbetro.config.VerificationMode;
import com.lanbetro.config.SelrofenConfig;
import com.lanbetro.interfaces.SelrofenConvoInterface;
import com.lanbetro.interfaces.SelrofenMessageInterface;
import com.lanbetro.interfaces.SelrofenUserInterface;
import com.lanbetro.networking.requests.SetConvoBackupService;
import com.lanbetro.repository.ConvoRepository;
import com.lanbetro.util.CoreUtils;
import com.lanbetro.selrofen.SelrofenAccount;
import com.lanbetro.selrofen.SelrofenConvo;
import com.lanbetro.selrofen.SelrofenConvoRecoveryInfo;
import com.lanbetro.selrofen.SelrofenConvoUser;
import com.lanbetro.selrofen.SelrofenInbox;
import com.lanbetro.selrofen.SelrofenMessage;
import com.lanbetro.selrofen.SelrofenMsgClass;
import com.lanbetro.selrofen.SelrofenMsgType;
import com.lanbetro.selrofen.SelrofenSession;
import com.lanbetro.selrofen.SelrofenStatus;
import com.lanbetro.selrofen.SelrofenTombstone;
import com.lanbetro.selrofen.SelrofenUser;
import com.lanbetro.selrofen.SelrofenUserValidator;
import com.lanbetro.selrofen.SelrofenUserValidatorResult;
import com.lanbetro.selrofen.SelrofenUserVerificationStatus;
import com.lanbetro.selrofen.enterprise.control.ControlMessageUtil;
import com.lanbetro.selrofen.enterprise.control.VideoVerificationMessage;
import com.selrofen.bugreporter.Severity;
import com.selrofen.bugreporter.SelrofenBugReporter;
import com.selrofen.messaging.MessageDownloadDetails;
import com.selrofen.messaging.ReadReceiptManager;
import com.selrofen.messaging.TranslationDeletionEvent;
import com.selrofen.networking.NetworkClient;
import com.selrofen.networking.SelrofenAPIException;
import com.selrofen.networking.model.DownloadMessageRequest;
import com.selrofen.networking.model.DownloadMessageResponse;
import com.selrofen.networking.websockets.SwitchboardConnection;
import com.selrofen.proto.MessageProto;
import com.selrofen.proto.SwitchboardProto;
import com.selrofen.repository.MessageRepository;
import com.selrofen.session.Session;
import com.selrofen.session.events.MessageUpdateEvent;
import com.selrofen.util.CentralizedRoomStateManager;
import com.selrofen.util.ExtensionsKt;
import com.selrofen.util.FileUtilsKt;
import com.selrofen.util.SelrofenAppClock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import timber.log.Timber;

public class SelrofenMessageDownloadManager implements MessageDownloadManager {
    /**
     * Collaborators are assigned only in the constructor and read by every message-processing step
     * below.
     */
    private Context context;
    private SelrofenAppClock appClock;
    private NetworkClient networkClient;
    private SwitchboardConnection switchboard;
    private ConvoRepository convoRepository;
    private MessageRepository messageRepository;
    private CentralizedRoomStateManager roomStateManager;
    private Session session;
    private ReadReceiptManager readReceiptManager;

    /**
     * The copy-on-write set lets success and failure iterate over listeners while another thread
     * registers or unregisters one, without a ConcurrentModificationException. Being a set, a
     * listener registered twice is held and called once.
     */
    private final CopyOnWriteArraySet<MessageEventListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Counts every call to the switchboard download method, including duplicates that are
     * discarded; recovery downloads are not counted.
     */
    private long messagesDownloaded = 0;
    /**
     * Sum of wall-clock milliseconds spent in the switchboard download method, used with the count
     * to produce an average.
     */
    private double totalProcessingTime = 0.0;

    public SelrofenMessageDownloadManager(Context context, SelrofenAppClock appClock, NetworkClient networkClient,
            SwitchboardConnection switchboard, ConvoRepository convoRepository, MessageRepository messageRepository,
            CentralizedRoomStateManager roomStateManager, Session session, ReadReceiptManager readReceiptManager) {
        this.context = context;
        this.appClock = appClock;
        this.networkClient = networkClient;
        this.switchboard = switchboard;
        this.convoRepository = convoRepository;
        this.messageRepository = messageRepository;
        this.roomStateManager = roomStateManager;
        this.session = session;
        this.readReceiptManager = readReceiptManager;

        SelrofenAccount account = session.getAccount();

        /*
         * Clean up undownloaded messages if this account has a sequence ID of 0.
         */
        if(account.getDownloadMSN() == 0) {
            // With a download MSN of zero, every inbox stub still waiting to be downloaded is
            // deleted while the manager is being built, before any message is processed by it.
            Timber.i("Sequence ID is 0, clearing undownloaded messages");

            ArrayList<SelrofenInbox> undownloadedMessages = SelrofenInbox.getUndownloadedMessages();
            for(SelrofenInbox inbox : undownloadedMessages) {
                inbox.delete();
            }

            // The count logged is the list size taken before the loop, so it equals the number of
            // delete calls made.
            Timber.i("Deleted %d leftover message stubs", undownloadedMessages.size());
        }
    }

    /**
     * Adding a listener that is already registered has no effect.
     */
    public void registerMessageEventListener(MessageEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Removing a listener that was never registered is a no-op.
     */
    public void unregisterMessageEventListener(MessageEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public MessageDownloadDetails getMessageDownloadDetails() {
        // Average in milliseconds: 3 messages taking 30 ms in total give 10.0. With no messages
        // counted this is 0.0 / 0 in double arithmetic, which yields NaN rather than throwing.
        double averageTime = totalProcessingTime / messagesDownloaded;
        return new MessageDownloadDetails(messagesDownloaded, averageTime);
    }

    @Override
    public void clearMessageDownloadDetails() {
        // Both counters reset together, so the next average covers only downloads made after this
        // call.
        messagesDownloaded = 0;
        totalProcessingTime = 0;
    }

    @Override
    public synchronized void downloadMessage(SwitchboardProto.SwitchboardMessage.DownloadMessage message) {
        messagesDownloaded++;
        long startTime = System.currentTimeMillis();

        /*
         * Do a sanity check on the message sequence ID. If the sequence ID is less than the current
         * accepted MSN, then it's either a duplicate or a message that didn't get processed correctly.
         */
        if(message.getSeqNumber() <= session.getAccount().getDownloadMSN()) {
            // The test is less-than-or-equal. With a stored MSN of 42, messages numbered 42 or 40
            // are checked for duplicates here, while 43 skips straight to processing.
            Timber.i("Checking if message %s with sequence ID %d is a duplicate", message.getMessageId(), message.getSeqNumber());

            // The bug report is sent only when debug logs are enabled; the duplicate check below
            // runs either way.
            if(SelrofenCore.enableDebugLogs) {
                SelrofenBugReporter.report(new Exception("Received out of order message from Switchboard. " +
                        "Current MSN: " + session.getAccount().getDownloadMSN() + " " +
                        "Message MSN: " + message.getSeqNumber() + " " +
                        "MessageID: " + message.getMessageId()));
            }

            // Ignore messages that are already in our database
            if(SelrofenInbox.messageIsDuplicate(message.getMessageId())) {
                // A duplicate returns before processing and before the MSN update, so it is
                // neither acknowledged nor reported to listeners from here; only its elapsed time
                // is recorded.
                Timber.e("Ignoring duplicate message");
                if(SelrofenCore.enableDebugLogs) {
                    SelrofenBugReporter.report(new Exception("Discarding duplicate message from Switchboard: " +
                            "Already in database " +
                            "Current MSN: " + session.getAccount().getDownloadMSN() + " " +
                            "Message MSN: " + message.getSeqNumber() + " " +
                            "MessageID: " + message.getMessageId()));
                }

                totalProcessingTime += System.currentTimeMillis() - startTime;
                return;
            }

            // A non-duplicate with an old sequence number is processed like any other message; the
            // later MSN update will not lower the stored value.
            Timber.e("Processing out of order message");
        }

        /*
         * Check the message's generation against the centralized room state manager.
         */
        if(message.hasRoomGeneration()) {
            // The generation is validated only when the message carries one and the convo is
            // already in the repository; messages for unknown convos skip this check.
            SelrofenConvoInterface convo = convoRepository.get(message.getVgroupId());
            if(convo != null) {
                roomStateManager.validateGeneration(convo, message.getRoomGeneration());
            }
        }

        Timber.d("Downloading message %d", message.getSeqNumber());

        // Create a new inbox message
        SelrofenInbox inbox = new SelrofenInbox(message);

        // Call process with our inbox message
        processInboxMessage(inbox);

        // The MSN is advanced after processing no matter how processing ended, because
        // processInboxMessage returns nothing; a message that failed still moves the MSN forward.
        Timber.d("Updating account sequence ID to %d", message.getSeqNumber());
        updateSequenceID(session.getAccount(), message.getSeqNumber());

        // Elapsed time is added on both the duplicate exit and this normal exit, so the average
        // covers every counted call.
        totalProcessingTime += System.currentTimeMillis() - startTime;
    }

    @Override
    public synchronized void downloadRecoveryMessage(SelrofenInbox inbox) {
        // Recovery entries skip the duplicate check, the generation check, the timing counters and
        // the MSN update, and go straight into the shared pipeline.
        Timber.d("Downloading recovery message %s", inbox.getSrvMsgID());

        processInboxMessage(inbox);
    }

    /**
     * Our switchboard and recovery message download tasks always call this method.
     *
     * Includes the following steps:
     * - download message payload from server if unlockpayload is missing
     * - re-validate sender, update sender if we need to
     * - unlock (decrypt) message
     * - process the message according to its class
     * - post notifications for new incoming messages, cancel them for outgoing messages
     * - cancel new message notifications if all convos have been read up
     * - acknowledge message to switchboard
     * - post a success or failure event to the listeners
     */
    synchronized private void processInboxMessage(SelrofenInbox inbox) {
        // A single result flag carries through the stages. Once it is false, the later stages are
        // skipped, but a switchboard acknowledgement and a failure event are still produced at the
        // end.
        boolean result = true;

        if(inbox.getUnlockPayload() == null) {
            // The payload is fetched only when the inbox has none, so an inbox that already
            // carries an unlock payload goes straight to the sender check.
            Timber.d("Downloading message payload from server");
            boolean downloaded = downloadMessage(inbox);

            if(!downloaded) {
                Timber.e("Unable to download message payload from server");
                result = false;
            }
        }

        // Make sure sender is still valid, and update the sender if needed
        if(result && inbox.needsUnlockInfo()) {
            // The sender is refreshed from the server only when the inbox reports that it still
            // needs unlock information.
            Timber.d("Message needs unlock info, validating sender");
            boolean validated = validateMessageSender(inbox);
            if(!validated) {
                Timber.d("Failed to validate sender");
                result = false;
            }
        }

        if(result) {
            // Unlock (decrypt) the message
            Timber.d("Unlocking message");
            // unlockMessage may itself delete the inbox for certain statuses and then return
            // false, which routes to the final else branch.
            result = unlockMessage(inbox);
        }

        if(result) {
            // For self-sent messages, the pipeline continues with the stored outgoing copy looked
            // up by server message ID, so later updates and saves apply to that copy. For other
            // senders it continues with the inbox. When unlocking created the convo, the convo is
            // loaded by vGroupID rather than from the repository.
            Timber.d("Processing unlocked message");
            /*
             * If this message is from us, use the stored outgoing message instead of the inbox copy.
             * It may not exist, so wmi can be null.
             */
            SelrofenMessageInterface wmi = inbox.getSender().isSelf() ?
                    messageRepository.getMessage(inbox.getSrvMsgID()).blockingGet().getValue() :
                    inbox;

            // Get the conversation that this message addresses
            SelrofenConvoInterface convo = inbox.createdConvo() ?
                    SelrofenConvo.getSelrofenConvoWithVGroupID(inbox.getVGroupId()) :
                    convoRepository.get(inbox.getVGroupId());

            // Both a message and a convo are required. Otherwise result becomes false, and no
            // handler, save or notification step runs.
            if (wmi != null && convo != null) {
                if (inbox.createdConvo()) {
                    Timber.d("Adding newly created convo to the cache");
                    // A convo that unlocking just created is put into the repository here, so the
                    // membership and counter updates below act on the cached instance.
                    convoRepository.add(convo);

                    if (convo.isPrivateChat()) {
                        Timber.d("Uploading convo backup because a new 1:1 was created");
                        // Only a newly created 1:1 convo triggers a convo backup upload; new group
                        // convos do not.
                        SetConvoBackupService.uploadConvoBackup(context);
                    }
                }

                // Make sure this message is from a user who is in the convo's membership
                boolean userIsInConvo = false;
                // Membership is matched on server ID hash, and the scan stops at the first member
                // whose hash equals the sender's.
                for(SelrofenConvoUser user : convo.getAllUsers()) {
                    if(user.getServerIDHash().equals(wmi.getSender().getServerIdHash())) {
                        userIsInConvo = true;
                        break;
                    }
                }

                // For a sender outside the membership: a 1:1 chat fails the message; a CRS convo
                // is marked syncing and keeps only control messages; any other convo that is
                // already syncing keeps the message; every remaining case drops it.
                if(!userIsInConvo) {
                    Timber.e("Convo does not have user");

                    if(convo.isPrivateChat()) {
                        // For 1:1 convos, fail message processing if the user is not in the convo
                        Timber.e("Failing to process message from user who is not in DM membership");
                        result = false;
                    } else if(convo.supportsCRS()) {
                        // For CRS convos, mark the convo as out of sync and only keep control messages
                        Timber.w("Marking CRS convo as out of sync");
                        convo.setSyncing(true);
                        // The convo is added again so that the syncing flag just set is held in
                        // the repository.
                        convoRepository.add(convo);

                        if(wmi.getMsgClass() != SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
                            Timber.e("Dropping %s message in v%d room because user is not in membership", wmi.getMsgClass().name(), convo.getRoomVersion());
                            result = false;
                        }
                    } else if(convo.isSyncing()) {
                        Timber.i("Storing %s message in v%d room even though user is not in membership", wmi.getMsgClass().name(), convo.getRoomVersion());
                    } else {
                        Timber.e("Dropping %s message in v%d room because user is not in membership", wmi.getMsgClass().name(), convo.getRoomVersion());
                        result = false;
                    }
                }

                if (result) {
                    // Shared processing runs before any class handler. It fixes the read state,
                    // clamps expiration and may update the convo TTL, so each handler and the
                    // unread counting below see the adjusted values.
                    processGenericMessage(wmi, convo);

                    // Any class not listed here fails processing. The location and
                    // decryption-error handlers always return true.
                    switch (wmi.getMsgClass()) {
                        case SELROFEN_MSGCLASS_TXT:
                            result = processTextMessage(wmi, convo);
                            break;
                        case SELROFEN_MSGCLASS_FILE:
                            result = processFileMessage(wmi, convo);
                            break;
                        case SELROFEN_MSGCLASS_CONTROL:
                            result = processControlMessage(wmi, convo);
                            break;
                        case SELROFEN_MSGCLASS_CALL:
                            result = processCallMessage(wmi, convo);
                            break;
                        case SELROFEN_MSGCLASS_KEYVALIDATION:
                            result = processKeyValidationMessage(wmi, convo);
                            break;
                        case SELROFEN_MSGCLASS_LOCATION:
                            result = processLocationMessage(wmi, convo);
                            break;
                        case SELROFEN_MSGCLASS_EDIT:
                            result = processEditMessage(wmi, convo);
                            break;
                        case SELROFEN_MSGCLASS_REACTION:
                            result = processReactionMessage(wmi, convo);
                            break;
                        case SELROFEN_MSGCLASS_DECRYPTION_ERROR:
                            result = processDecryptionErrorMessage(wmi, convo);
                            break;
                        case SELROFEN_MSGCLASS_READ_RECEIPT:
                            // Read receipts are handled entirely by the read receipt manager, and
                            // its boolean becomes the result.
                            result = readReceiptManager.processReadReceiptMessage(wmi);
                            break;
                        default:
                            result = false;
                            break;
                    }
                }

                if (result) {
                    // Edit and reaction handlers call delete on the processed message when they
                    // succeed; a message reported as deleted skips the counters, the last-visible
                    // update and the save.
                    if (!wmi.isDeleted()) {
                        // Save the message and the convo, the convo will be added to the repo below
                        boolean nonUserVisibleMessage = wmi.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL ||
                                wmi.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_DECRYPTION_ERROR ||
                                wmi.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT ||
                                wmi.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_REACTION;

                        /*
                         * All messages that are still unread increment the unread message count.
                         * DecryptionError messages count against unread.
                         */
                        if (wmi.getReadState() == SelrofenMessage.ReadState.UNREAD) {
                            // The unread count rises only for messages still unread after shared
                            // processing. Outgoing, control and call messages were already marked
                            // read there, so they never add to it.
                            convo.incrementUnreadMessageCount();
                            if (wmi.isUserMentioned()) {
                                convo.incrementUnreadMentionMessageCount();
                            }
                        }

                        /*
                         * All Incoming messages that are inserted as unread update the last visible
                         * message with the following cases:
                         *  - The message is a user visible message type
                         *  - The message is not burn on read
                         *  - Unlock messages is enabled, or there is no active session
                         *
                         * Outgoing messages are always user visible because they are set as read
                         */
                        if ((!nonUserVisibleMessage) &&
                                ((wmi.getReadState() != SelrofenMessage.ReadState.UNREAD) || (null == SelrofenSession.getActiveSession()) || (SelrofenSession.getActiveSession().getSettings().isUnlockMessagesEnabled())) &&
                                ((wmi.getReadState() != SelrofenMessage.ReadState.UNREAD) || (wmi.getBurnOnReadTTL() <= 0))) {
                            // Examples: an incoming unread text with a burn-on-read TTL of 0,
                            // while unlocking messages is enabled, becomes the last visible
                            // message. The same message with a TTL of 30 does not. A read outgoing
                            // text qualifies whatever its TTL. With no active session the unlock
                            // condition passes on its own.
                            convo.setLastUserVisibleMessage(wmi);
                        }

                        /*
                         * Don't update the convo timestamps for control messages
                         */
                        if (wmi.getMsgClass() != SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
                            // Control messages leave both timestamps untouched. Every other class
                            // moves the last update timestamp, and self-sent ones also move the
                            // last outgoing timestamp.
                            convo.setLastUpdateTimestamp(wmi.getMsgTimestamp());

                            if (wmi.getSender().isSelf()) {
                                convo.setLastOutgoingMessageTimestamp(wmi.getMsgTimestamp());
                            }
                        }

                        // The message is saved after the convo counters and pointers are updated;
                        // the convo itself is stored just below.
                        wmi.save();
                    }

                    /*
                     * Save convo if it hasn't been deleted.
                     */
                    if (!((SelrofenConvo) convo).isDeleted()) {
                        // The cast requires the convo to be a SelrofenConvo instance. A convo
                        // reported as deleted is not put back into the repository.
                        convoRepository.add(convo);
                    }

                    if (!wmi.isDeleted()) {
                        /* Post notifications for incoming messages, cancel them for outgoing messages */
                        if (wmi.isInbox()) {
                            /* Post new message notification for non syncing convos and new messages */
                            if (!convo.isSyncing() && wmi.getReadState() == SelrofenMessage.ReadState.UNREAD) {
                                // Don't notify for call messages
                                if(wmi.getMsgClass() != SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
                                    // Don't notify for messages from muted users in 1:1 chats
                                    if(!convo.isPrivateChat() || !wmi.getSender().isMuted()) {
                                        // A notification needs all of these: an inbox message, a
                                        // convo that is not syncing, an unread state, a class
                                        // other than call, and not a muted sender in a 1:1 chat.
                                        SelrofenCore.getNotificationManager().notifyNewMessage(convo, wmi);
                                    }
                                }
                            }
                        } else {
                            // For outgoing messages, notifications for this convo are cancelled
                            // using the message's full timestamp in microseconds.
                            SelrofenCore.getNotificationManager().cancelNewMessages(convo, wmi.fullTimestampMicros());
                        }
                    }
                } else {
                    /* Involved in an error should delete the message */
                    Timber.e("Deleting message because it failed processing");
                    // When wmi is the stored outgoing copy, that stored copy is what gets deleted.
                    wmi.delete();
                }

                // Check if we still have unread messages. If not, cancel all notifications.
                boolean hasUnreadMessages = false;
                // Every cached convo is checked without an early exit; the outcome is the same,
                // since any convo with a positive unread count sets the flag.
                for (SelrofenConvoInterface i : convoRepository.getCache()) {
                    if (i.getUnreadMessageCount() > 0) {
                        hasUnreadMessages = true;
                    }
                }

                if (!hasUnreadMessages) {
                    Timber.i("Cancelling new messages because no unread messages");
                    // All new-message notifications are cleared once no cached convo has unread
                    // messages, which also runs after a failed message.
                    SelrofenCore.getNotificationManager().cancelNewMessages();
                }
            } else {
                // Failure to process due to missing wmi or convo - must report failure
                result = false;
            }

            // Acknowledge message to Switchboard
            if (wmi != null) {
                // The decryption-error flag comes from the inbox's class even when wmi is the
                // stored outgoing copy. When wmi is null, no acknowledgement is sent, and
                // listeners get a failure event carrying null.
                boolean isDecryptionErrorMessage = inbox.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_DECRYPTION_ERROR;
                switchboard.ackMessageDownloadFinished(wmi, result, isDecryptionErrorMessage);
            }

            // Post the event after acknowledging the message
            if (result) {
                success(wmi);
            } else {
                failure(wmi);
            }
        } else {
            // This branch is reached after a payload download failure, a sender validation failure
            // or an unlock failure; in each case the inbox itself is acknowledged as failed and
            // passed to listeners.
            Timber.e("Failed because message could not be unlocked");
            boolean isDecryptionErrorMessage = inbox.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_DECRYPTION_ERROR;
            switchboard.ackMessageDownloadFinished(inbox, false, isDecryptionErrorMessage);
            failure(inbox);
        }
    }

    /**
     * Returns true only when the first validation result carries no error code and the refreshed
     * sender no longer leaves the inbox needing unlock info. An HTTP-successful response ends the
     * loop even when it holds no results or an error result, and the method then returns false
     * without retrying.
     */
    private boolean validateMessageSender(SelrofenInbox inbox) {
        SelrofenUserValidator userValidator = SelrofenUserValidator.forUserRefresh(inbox.getSender());
        boolean success = false;

        // This loops until the server gives any successful response; network errors and
        // unsuccessful codes retry up to five attempts, as downloadMessage does.
        int attempts = 0;
        do {
            attempts++;
            try {
                // Each attempt makes a fresh server call through the same validator built for the
                // inbox's current sender.
                Response response = userValidator.makeServerCall(0);
                if(response.isSuccessful()) {
                    success = true;
                    SelrofenUserValidatorResult[] results = userValidator.processServerResponse(response.body().bytes());

                    Timber.d("Processed %d user validation results", (results != null ? results.length : 0));

                    if(results != null && results.length > 0) {
                        SelrofenUserValidatorResult result = results[0];
                        if(!result.getAPICode().isError()) {
                            SelrofenUserInterface sender = result.getUser();
                            sender.save();
                            // The refreshed user is saved and becomes the inbox sender, and the
                            // unlock-info check is then repeated against it.
                            inbox.setSender((SelrofenUser) sender);
                            return !inbox.needsUnlockInfo();
                        } else {
                            Timber.e("User validation returned an error for %s: %d", inbox.getSender().getServerIdHash(), result.getAPICode().getValue());
                        }
                    }
                } else {
                    Timber.i("User validation server call was unsuccessful: %d", response.code());
                    // A failed response is closed before the next attempt; any exception from
                    // closing is ignored.
                    try { response.close(); } catch (Exception e) {}
                }
            } catch(Exception e) {
                Timber.e("Unable to validate message sender %s: %s", inbox.getSender().getServerIdHash(), e.getMessage());
                // Exceptions are logged and counted as a failed attempt, so the loop retries until
                // five attempts are used.
                ExtensionsKt.logNetworkError(e);
            }
        } while(!success && attempts < 5);

        return false;
    }

    /**
     * Fetches the payload by server message ID, blocking on the REST call, for at most five
     * attempts. On success the payload is stored on the inbox and saved, so a later pass finds it
     * and skips this download. It returns false only after all five attempts throw.
     */
    private boolean downloadMessage(SelrofenInbox inbox) {
        boolean success = false;

        int attempts = 0;
        do {
            attempts++;

            try {
                DownloadMessageRequest request = new DownloadMessageRequest(inbox.getSrvMsgID());
                // Any failure of the REST call, including an error response surfaced by
                // blockingGet, lands in the catch below and counts as one attempt.
                DownloadMessageResponse response = networkClient.getSelrofenRestAPI().downloadMessage(request).blockingGet();

                inbox.setUnlockPayload(response.getData());
                inbox.save();
                success = true;
            } catch (Exception e) {
                ExtensionsKt.logNetworkError(e);

                // The API code is logged only when the exception's cause is a
                // SelrofenAPIException, the form in which blockingGet can rethrow a checked error
                // wrapped in a RuntimeException.
                if(e.getCause() instanceof SelrofenAPIException) {
                    Timber.e("Server returned error %d for downloadMessage", ((SelrofenAPIException) e.getCause()).getApiCode());
                }
            }
        } while(!success && attempts < 5);

        return success;
    }

    /**
     * The status from processBlobDownload picks the outcome: two statuses delete the inbox and
     * return false, and any other error status except -1000 returns false without deleting.
     * Success statuses and -1000 then pass the expiry, blocked-sender and recovery checks.
     */
    private boolean unlockMessage(SelrofenInbox inbox) {
        boolean success = false;

        SelrofenStatus status = inbox.processBlobDownload();

        // Status -1000 is an error, but processing continues and the room state gets recovered below
        if (!status.isError() || status.getValue() == -1000) {
            // Status -1000 counts as success here, so the message goes on to be processed while
            // room recovery is attempted below.
            success = true;
        }

        switch(status.getValue()) {
            case -16: // key not found
                Timber.d("Deleting message for status SELROFEN_STATUS_KEY_NOT_FOUND");
                // Before the inbox is deleted, the active session's key pair factory is asked to
                // check for its fallback.
                SelrofenSession.getActiveSession().getKeyPairFactory().checkFallbackExistence();
                inbox.delete();
                return false;
            case -1001: // discard message
                Timber.d("Deleting message for status SELROFEN_STATUS_DISCARD_MESSAGE");
                inbox.delete();
                return false;
            default:
                // Only non-error statuses and -1000 enter this block; other error statuses fall
                // through to the final return with success still false.
                if (success) {
                    // If the message requires cleanup already and is not meant to be persisted, don't store in local DB
                    if((!inbox.isIndestructible()) &&
                            (inbox.getMsgClass() != SelrofenMsgClass.SELROFEN_MSGCLASS_DECRYPTION_ERROR) &&
                            inbox.needsCleanup()) {
                        // Expired messages are deleted before they reach the handlers, unless they
                        // are indestructible or decryption errors.
                        Timber.d("Message is already expired");
                        inbox.delete();
                        return false;
                    }

                    /*
                     * Don't process 1:1 messages from blocked users. For control messages from
                     * blocked users in other rooms, handle control messages that create a convo or
                     * add self as a user by sending a room leave message.
                     */
                    if(inbox.getSender().isBlocked() && SelrofenConvo.getRoomTypeForVGroupID(inbox.getVGroupId()) == SelrofenConvo.RoomType.PRIVATE_CHAT) {
                        // The room type comes from the vGroupID itself, not from a cached convo,
                        // so messages from blocked users in 1:1 rooms are dropped even when no
                        // convo is loaded.
                        Timber.d("Message is from a blocked user");
                        inbox.delete();
                        return false;
                    } else if(inbox.getSender().isBlocked() && SelrofenConvo.getRoomTypeForVGroupID(inbox.getVGroupId()) != SelrofenConvo.RoomType.PRIVATE_CHAT &&
                            inbox.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
                        // Control messages from blocked senders in other rooms are not dropped;
                        // they keep processing, and at most a leave is sent. A parse failure is
                        // reported and the message is kept.
                        try {
                            MessageProto.MessageBody.Control control = MessageProto.MessageBody.parseFrom(inbox.getMessagePayload()).getControl();

                            if(control.hasUpdate()) {
                                String selfIDHash = SelrofenUser.getSelfUser().getServerIdHash();
                                MessageProto.MessageBody.Control.State update = control.getUpdate();
                                // A leave is sent when the update marks the room as just created
                                // or lists self's ID hash among the added members; an update that
                                // adds only other users sends nothing.
                                if(update.getJustCreated() || (update.getAddedMembersCount() > 0 && update.getAddedMembersList().contains(selfIDHash))) {
                                    sendRoomLeaveMessage(inbox);
                                }
                            }
                        } catch(Exception validateException) {
                            Timber.e(validateException);
                            SelrofenBugReporter.report(new Exception("Unable to check message from blocked user", validateException), Severity.ERROR);
                        }
                    }

                    /*
                     * For status -1000 on non-recovery messages, try to recover the room state
                     */
                    if (status.getValue() == -1000 && !SelrofenMsgType.isRecoveryType(inbox.getMessageType())) {
                        // Drop messages for convos that have a tombstone
                        if (SelrofenTombstone.doesTombstoneExist(inbox.getVGroupId())) {
                            // A tombstone for the vGroupID deletes the message before any recovery
                            // attempt.
                            Timber.d("Deleting message because Tombstone exists");
                            inbox.delete();
                            return false;
                        }

                        if (inbox.createdConvo()) {
                            // A convo that unlocking just created is marked syncing and cached
                            // first, so the repository lookup just below finds it.
                            SelrofenConvoInterface convo = SelrofenConvo.getSelrofenConvoWithVGroupID(inbox.getVGroupId());

                            // Mark the newly created convo as syncing, or report if it can't be found
                            if (convo != null) {
                                Timber.i("Adding convo to repo before sending recovery message");
                                convo.setSyncing(true);
                                convoRepository.add(convo);
                            } else {
                                SelrofenBugReporter.report(new Exception(String.format("Unable to find newly created convo %s after receiving message %s", inbox.getVGroupId(), inbox.getSrvMsgID())));
                            }
                        }

                        // This lookup runs after the possible add above, so a freshly created
                        // convo is seen here.
                        SelrofenConvoInterface convo = convoRepository.get(inbox.getVGroupId());

                        /*
                         * Try to recover if we have the convo and either the switchboard is synced
                         * or the convo doesn't support CRS.
                         */
                        if (convo != null && (switchboard.isSynced() || !convo.supportsCRS())) {
                            // Recovery runs when the switchboard is synced or the convo lacks CRS
                            // support. A CRS convo seen while the switchboard is not synced skips
                            // recovery here but still returns success.
                            Timber.i("Attempting to recover v%d room state", convo.getRoomVersion());
                            roomStateManager.recoverRoomState(convo);
                        }
                    }
                }
                // Statuses other than the two deleting cases end here and return the success flag
                // computed above.
                break;
        }

        return success;
    }

    /**
     * Adjust the plaintext lifetime for any message type that we will be saving.
     * <p>
     * Note that this function is called prior to the message being saved to the local database.  The caller
     * of this function is responsible for saving the final message.
     *
     * @param msg                   Message to adjust the expiration of
     * @param envelopeTTL      Maximum allowable TTL
     * @param messageBurnOnRead Maximum allowable Burn on read duration
     */
    private void adjustMessageExpiration(SelrofenMessageInterface msg, long envelopeTTL, final long messageBurnOnRead) {
        // Only decryption-error, text, file, call and location messages are adjusted; every other
        // class keeps its TTLs unchanged. Each TTL passes through CoreUtils.getAdjustedTTL
        // together with the configured maximum.
        switch (msg.getMsgClass()) {
            case SELROFEN_MSGCLASS_DECRYPTION_ERROR:
            case SELROFEN_MSGCLASS_TXT:
            case SELROFEN_MSGCLASS_FILE:
            case SELROFEN_MSGCLASS_CALL:
            case SELROFEN_MSGCLASS_LOCATION:
                msg.setPlaintextTTL(CoreUtils.getAdjustedTTL(msg.getPlaintextTTL(), envelopeTTL));

                // Adjust burn on read for massages other than call messages
                if(SelrofenMsgClass.SELROFEN_MSGCLASS_CALL != msg.getMsgClass()) {
                    // Call messages keep their burn-on-read value; only their plaintext TTL is
                    // adjusted.
                    msg.setBurnOnReadTTL(CoreUtils.getAdjustedTTL(msg.getBurnOnReadTTL(), messageBurnOnRead));
                }
                break;
        }
    }

    private void adjustMessageReadTime(SelrofenMessageInterface msg, final SelrofenConvoInterface convo) {
        // Messages already marked read keep their existing read time.
        if (msg.getReadState() == SelrofenMessage.ReadState.READ) {
            // no-op if the message has already been read
            return;
        }
        Timber.d("Adjusting message read state with vgroupid: %s", msg.getVGroupId());

        /*
         * If the message has a read time set, use it.
         * Otherwise, let's compare this message to the usec for the most recent message that was read
         */
        long readtime = msg.getReadtime();
        if (readtime > 0) {
            Timber.d("Message has a time set already, updating it to %s", readtime);

            // A stored read time greater than zero is applied as it stands, without comparing
            // against the convo.
            msg.setReadState(SelrofenMessage.ReadState.READ, readtime);
        } else {
            long msgTimestampSec = msg.getMsgTimestamp();
            long msgUsec = msg.getUsec();
            long conversationMessageReadUsec = convo.getLastMessageReadTimestamp();
            long conversationReadTimeSec = TimeUnit.MICROSECONDS.toSeconds(convo.getLastConvoReadTimestamp());

            // Example: a message at 100 s with 500 µs gives 100_000_500 µs. A convo last-read
            // message timestamp of 100_000_600 marks it read, using the convo read time converted
            // to seconds, for instance 5_000_000 µs becomes 5. A value of 100_000_400 leaves it
            // unread.
            long msgTimestampUsec = TimeUnit.SECONDS.toMicros(msgTimestampSec) + msgUsec;

            Timber.d("Message has timestamp (usec): %s", msgTimestampUsec);
            Timber.d("Convo has message timestamp (usec): %s", conversationMessageReadUsec);
            Timber.d("Convo has read timestamp (sec): %s", conversationReadTimeSec);

            if (conversationMessageReadUsec >= msgTimestampUsec) {
                Timber.d("Setting inbox read time to %s", conversationReadTimeSec);

                msg.setReadState(SelrofenMessage.ReadState.READ, conversationReadTimeSec);
            }
        }
    }

    private void processGenericMessage(SelrofenMessageInterface selrofenMessage, SelrofenConvoInterface convo) {
        Timber.d("Processing generic message");

        // An invalid protobuf is only logged; processing carries on with the message as received.
        if(!ExtensionsKt.isValid(selrofenMessage)) {
            Timber.e("Outgoing %s message has invalid protobuf", selrofenMessage.getMessageType().getMsgTypeString());
        }

        // Outgoing, control and call messages are forced to read, so they never add to the unread
        // count or raise a notification later in the pipeline.
        if (!selrofenMessage.isInbox() || selrofenMessage.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL || selrofenMessage.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
            Timber.d("Setting outbox message as read");
            selrofenMessage.setReadState(SelrofenMessage.ReadState.READ);
        }

        // Incoming decryption-error messages first take the convo's TTL and burn-on-read as
        // defaults; the clamping below is then applied to those values.
        if (selrofenMessage.isInbox() && selrofenMessage.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_DECRYPTION_ERROR) {
            // update decryption error messages with convo's default expiry
            ((SelrofenInbox) selrofenMessage).updateDefaultExpiration(convo.getTTL(), convo.getBurnOnRead());
        }

        Timber.d("Adjusting message expiration and read time");
        // Expiration is clamped before the read time is set, and both happen before the outgoing
        // branch below copies the message TTLs into the convo.
        adjustMessageExpiration(selrofenMessage, SelrofenConfig.INSTANCE.getMaxEnvelopeTTL(), SelrofenConfig.INSTANCE.getMaxBurnOnReadTTL());
        adjustMessageReadTime(selrofenMessage, convo);

        // Only 1:1 and group convos are affected here: an incoming message stamps the sender's
        // last-messaged time, and an outgoing one may set the convo TTL and burn-on-read.
        if (convo.isPrivateChat() || convo.isGroupConversation()) {
            if (selrofenMessage.isInbox()) {
                selrofenMessage.getSender().setLastMessaged();
            } else {
                boolean updateExpiry = true;
                try {
                    MessageProto.MessageBody messageBody = MessageProto.MessageBody.parseFrom(selrofenMessage.getMessagePayload());
                    if (selrofenMessage.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) {
                        // screenshot files don't change the convo expiry
                        MessageProto.MessageBody.File file = messageBody.getFile();
                        // Example: an outgoing file whose image metadata has screenshot metadata
                        // leaves the convo expiry as it was; any other file updates it.
                        updateExpiry = !(file.hasImageMetadata() && file.getImageMetadata().hasScreenshotMeta());
                    } else if (selrofenMessage.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL){
                        // control messages don't change the convo expiry
                        updateExpiry = false;
                    }
                } catch (Exception ex) {
                    // On a parse failure updateExpiry stays true, so the convo still takes the
                    // message's TTLs.
                    Timber.e(ex);
                    SelrofenBugReporter.report(new Exception("Error parsing message", ex), Severity.ERROR);
                }

                if (updateExpiry){
                    Timber.d("Updating convo ttl and bor");
                    // The convo takes the already clamped TTLs of the outgoing message.
                    convo.setTTL(selrofenMessage.getPlaintextTTL());
                    convo.setBurnOnRead(selrofenMessage.getBurnOnReadTTL());
                }
            }
        }
    }

    private boolean processDecryptionErrorMessage(SelrofenMessageInterface selrofenMessage, SelrofenConvoInterface convo) {
        return true;
    }

    /**
     * Sets the mention flag when the text mentions everyone or the user, then saves. A failure is
     * reported as a warning, but the method still returns true, so the message is kept.
     */
    private boolean processTextMessage(SelrofenMessageInterface selrofenMessage, SelrofenConvoInterface convo) {
        try {
            selrofenMessage.setIsUserMentioned(ExtensionsKt.hasAllMention(selrofenMessage) || ExtensionsKt.hasUserMention(selrofenMessage));
            selrofenMessage.save();
        } catch(Exception ex) {
            Timber.e(ex);
            SelrofenBugReporter.report(ex, Severity.WARNING);
        }

        return true;
    }

    /**
     * Rewrites the file name in the payload to its sanitized form. A name that changes is reported
     * but kept in sanitized form. An invalid GUID fails processing, so the caller deletes the
     * message. Parse or other exceptions are reported and return true, with the payload left
     * unchanged.
     */
    private boolean processFileMessage(SelrofenMessageInterface selrofenMessage, SelrofenConvoInterface convo) {
        try {
            MessageProto.MessageBody messageBody = MessageProto.MessageBody.parseFrom(selrofenMessage.getMessagePayload());
            MessageProto.MessageBody.File file = messageBody.getFile();
            MessageProto.MessageBody.File.Metadata metadata = file.getFileMetadata();

            // Sanitize the file name before saving and regenerating protobuf
            String originalFileName = metadata.getName();
            String sanitizedFileName = FileUtilsKt.sanitize(originalFileName);

            if (!sanitizedFileName.equals(originalFileName)) {
                Exception exception = new Exception("Received malicious file name: " + originalFileName);
                SelrofenBugReporter.report(exception, Severity.ERROR);
            }

            // Validate the GUID
            String guid = metadata.getGuid();
            if (!FileUtilsKt.validateGuid(guid)) {
                Exception exception = new Exception("Downloaded message with a malicious file guid: " + guid);
                SelrofenBugReporter.report(exception, Severity.ERROR);
                return false;
            }

            // Protobuf messages are immutable, so the metadata, file and body are each rebuilt
            // through their builders to carry the new name.
            MessageProto.MessageBody.File.Metadata updatedMetadata = metadata.toBuilder()
                    .setName(sanitizedFileName)
                    .build();

            MessageProto.MessageBody.File updatedFile = file.toBuilder()
                    .setFileMetadata(updatedMetadata)
                    .build();

            MessageProto.MessageBody updatedMessageBody = messageBody.toBuilder()
                    .setFile(updatedFile)
                    .build();

            // The rebuilt payload is saved even when sanitizing left the name unchanged.
            selrofenMessage.setMessagePayload(updatedMessageBody.toByteArray());
            selrofenMessage.save();
        } catch(Exception ex) {
            Timber.e(ex);
            SelrofenBugReporter.report(ex, Severity.WARNING);
        }

        return true;
    }

    private boolean processKeyValidationMessage(SelrofenMessageInterface selrofenMessage, SelrofenConvoInterface convo) {
        /*
         * If we are set to V.Mode == None, always ignore key verification messages
         */
        VerificationMode verificationMode = SelrofenConfig.INSTANCE.getVerificationMode();
        // In NONE mode the message counts as processed and is stored, but no verification status
        // changes.
        if(verificationMode == VerificationMode.NONE) {
            Timber.e("Ignoring key verification message because we're set to Mode == NONE");
            return true;
        }

        // A message without a parseable verification payload fails processing.
        VideoVerificationMessage vvm = selrofenMessage.getVideoVerificationMessage();

        if (null == vvm) {
            Timber.e("Unable to parse VVM from message %s", selrofenMessage.getSrvMsgID());
            return false;
        }

        // The user whose status changes is the convo's one-to-one user; if that user is self,
        // processing fails.
        SelrofenUserInterface user = convo.getOneToOneUser().getUser();

        if (user.isSelf()) {
            Timber.e("Verification user is self - unable to continue");
            return false;
        }

        // Determine message type (denial, request, postpone or approval) based on flags
        boolean isDenyMessage = !vvm.isAccept() && !vvm.isReply();
        // The flags can overlap. For example, accept false and reply false is a denial, and accept
        // true with a verified key is an approval; a non-empty postponed user hash makes any of
        // them a postpone.
        boolean isRequestMessage = !vvm.isAccept() && vvm.isReply() && vvm.getDecryptionKey() != null;
        boolean isPostponeMessage = (vvm.getPostponedUserIDHash() != null && !vvm.getPostponedUserIDHash().isEmpty());
        boolean isApproval = vvm.isAccept() && vvm.getVerifiedKey() != null;

        // Outgoing verification messages update the user's verification status
        if (!selrofenMessage.isInbox()) {

            // Outgoing messages are checked in the order postpone, approval, denial, request, so
            // only the first matching flag changes the status.
            if (isPostponeMessage) {
                Timber.w("Marking user as unverified because we received a postpone verification message");
                user.setUserVerificationStatus(SelrofenUserVerificationStatus.UNVERIFIED);

                // set the new user signing key
                if (vvm.getVerifiedKey() != null) {
                    Timber.w("Applying new user signing key to %s", user.getServerIdHash());
                    user.setUserSigningKey(vvm.getVerifiedKey());
                } else {
                    Timber.e("Verification key is missing!");
                }

                // After a postpone, the convo's last visible message is recomputed.
                convo.refreshLastUserVisibleMessage();
            } else if (isApproval) {
                Timber.w("Marking user as verified because we received an approval verification message");
                user.setUserVerificationStatus(SelrofenUserVerificationStatus.VERIFIED);

                // set the new user signing key
                if (vvm.getVerifiedKey() != null) {
                    Timber.w("Applying new user signing key to %s", user.getServerIdHash());
                    user.setUserSigningKey(vvm.getVerifiedKey());
                } else {
                    Timber.e("Verification key is missing!");
                }
            } else if (isDenyMessage) {
                Timber.w("Marking user as failed because we received a denial verification message");
                user.setUserVerificationStatus(SelrofenUserVerificationStatus.FAILED);
            } else if (isRequestMessage) {
                Timber.w("Marking user as unverified because we received a reset verification message");
                user.setUserVerificationStatus(SelrofenUserVerificationStatus.UNVERIFIED);
            }

        } else {

            Timber.i("Processing inbox verification message");

            // If we receive a deny or request message and we haven't already marked the user as failed, mark them as unverified
            if ((isDenyMessage || isRequestMessage) && !user.isFailed()) {
                // Incoming messages can only lower a user to unverified; they never set verified,
                // and they leave a failed user as failed.
                Timber.w("Marking user as unverified because we received a denial (%b) or reset (%b) verification message", isDenyMessage, isRequestMessage);
                user.setUserVerificationStatus(SelrofenUserVerificationStatus.UNVERIFIED);
            }
        }

        // A contact backup is requested for every verification message that gets this far, whether
        // incoming or outgoing.
        SelrofenSession.getActiveSession().getContactManager().postBackupIfNeeded();

        return true;
    }

    private boolean processControlMessage(SelrofenMessageInterface selrofenMessage, SelrofenConvoInterface convo) {
        Timber.d("Processing control message with class %s and type %s", selrofenMessage.getMsgClass().name(), selrofenMessage.getMessageType().name());

        // Special handling for some control message types
        switch (selrofenMessage.getMessageType()) {
            // Title and key recovery responses are accepted only while the convo is syncing.
            // Otherwise they are deleted and fail; when syncing, they continue to the age check
            // and generic submission below.
            case SELROFEN_MSGTYPE_CTRL_ROOMTITF:
            case SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_RESPONSE:
                // These control message types require the room to be syncing
                if(!convo.isSyncing()) {
                    Timber.e("Deleting message because convo is not syncing");
                    selrofenMessage.delete();
                    return false;
                }
                break;
            // A sync delete returns the result of the room persistence event and skips the age
            // check below. A request without a message ID succeeds without any action, and a parse
            // failure fails the message.
            case SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE:
                try {
                    MessageProto.MessageBody messageBody = ControlMessageUtil.parseMessageBody(selrofenMessage.getMessagePayload());
                    MessageProto.MessageBody.Control.DeleteMsgRequest message = messageBody.getControl().getDeleteMsgRequest();

                    if (message.hasMsgID()) {
                        // The recall flag picks a recall operation rather than a plain delete for
                        // the target message ID.
                        SecureRoomManager.RoomOperation roomOperation = new SecureRoomManager.RoomOperation.Builder()
                                .setSuccess(true)
                                .setUpload(false)
                                .setMessageServerID(message.getMsgID())
                                .setMessage(selrofenMessage)
                                .setvGroupID(convo.getVGroupID())
                                .setOperation(message.getIsRecallMsg() ? SecureRoomManager.Operation.RECALL_MESSAGE : SecureRoomManager.Operation.DELETE_MESSAGE)
                                .build();

                        return roomStateManager.processRoomPersistenceEvent(roomOperation);
                    } else {
                        // No message ID in the delete message to check against
                        return true;
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    return false;
                }
            // Attribute messages pass their attribute list as one operation and, like sync
            // deletes, skip the age check.
            case SELROFEN_MSGTYPE_CTRL_MESSAGEATTRIBUTEMESSAGE:
                try {
                    MessageProto.MessageBody messageBody = ControlMessageUtil.parseMessageBody(selrofenMessage.getMessagePayload());
                    List<MessageProto.MessageBody.Control.MessageAttributesMsg.MessageAttributes> messageAttributeList = messageBody.getControl().getMessageAttributesMsg().getAttributesList();
                    SecureRoomManager.RoomOperation roomOperation = new SecureRoomManager.RoomOperation.Builder()
                            .setSuccess(true)
                            .setUpload(false)
                            .setMessageAttributes(messageAttributeList)
                            .setMessage(selrofenMessage)
                            .setvGroupID(convo.getVGroupID())
                            .setOperation(SecureRoomManager.Operation.MESSAGE_ATTRIBUTE_MESSAGE)
                            .build();

                    return roomStateManager.processRoomPersistenceEvent(roomOperation);

                } catch (Exception e) {
                    Timber.e(e);
                    return false;
                }
            default:
                break;
        }

        /*
         * Drop all control messages that are outdated
         *
         * This check is only valid for control messages that will modify the room state, such as
         * user join, leave, etc. Control messages that are just information such as sync delete
         * or attribute messages are exempt.
         */
        try {
            // Example: with the last stored control message at 200 and this one at 150, this one
            // is deleted and fails. A message at 200 or later passes the check.
            SelrofenConvoRecoveryInfo lastControlMessage = SelrofenConvo.getLastControlMessageInfo(convo.getVGroupID());
            if (null != lastControlMessage && lastControlMessage.getTimestamp() > selrofenMessage.getMsgTimestamp()) {
                Timber.e("Deleting incoming control message because it's older than the most recent control message");

                selrofenMessage.delete();
                return false;
            }

            MessageProto.MessageBody messageBody = ControlMessageUtil.parseMessageBody(selrofenMessage.getMessagePayload());
            MessageProto.MessageBody.Control control = messageBody.getControl();

            Timber.d("Submitting control message to secure room manager");

            // The operation is derived from the control content by
            // SecureRoomManager.operationForControl, and the persistence result becomes the
            // processing result.
            SecureRoomManager.RoomOperation roomOperation = new SecureRoomManager.RoomOperation.Builder()
                    .setUpload(false)
                    .setSuccess(true)
                    .setvGroupID(convo.getVGroupID())
                    .setMessage(selrofenMessage)
                    .setOperation(SecureRoomManager.operationForControl(control))
                    .build();

            return roomStateManager.processRoomPersistenceEvent(roomOperation);
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    private boolean processCallMessage(SelrofenMessageInterface selrofenMessage, SelrofenConvoInterface convo) {
        MessageProto.MessageBody body = ControlMessageUtil.parseMessageBody(selrofenMessage.getMessagePayload());

        // A null body or one without a call message fails processing, and the caller then deletes
        // it.
        MessageProto.MessageBody.CallMessage message = body != null && body.hasCallmessage() ?
                 body.getCallmessage() :
                 null;

        if (message == null) {
            return false;
        }

        // The session's call manager handles the call; this method reports success whenever a call
        // message was present.
        session.getCallManager().processIncomingCallMessage(convo, selrofenMessage, message);
        return true;
    }

    private boolean processLocationMessage(SelrofenMessageInterface selrofenMessage, SelrofenConvoInterface convo) {
        return true;
    }

    /**
     * Accepts either an Edit or an EditContent body. A body with neither leaves the target unset
     * and fails. On success the target message's payload is rewritten and saved, an update event
     * is posted, and the edit message itself is deleted rather than stored.
     */
    private boolean processEditMessage(SelrofenMessageInterface selrofenMessage, SelrofenConvoInterface convo) {
        try {
            MessageProto.MessageBody.Edit edit;
            MessageProto.MessageBody.EditContent editContent;
            SelrofenMessageInterface oldMessage = null;
            MessageProto.MessageBody body = MessageProto.MessageBody.parseFrom(selrofenMessage.getMessagePayload());
            if (body.hasEdit()) {
                edit = body.getEdit();
                oldMessage = messageRepository.getMessage(edit.getMessageID()).blockingGet().getValue();
                editContent = null;
            } else if (body.hasEditContent()) {
                edit = null;
                editContent = body.getEditContent();
                oldMessage = messageRepository.getMessage(editContent.getMessageID()).blockingGet().getValue();
            } else {
                edit = null;
                editContent = null;
            }

            // An edit whose target is not stored locally fails, and the caller then deletes the
            // edit.
            if(oldMessage == null) {
                Timber.e("Old message does not exist");
                return false;
            }

            // Verify that we don't allow anyone other than the original sender to edit the message
            if(selrofenMessage.getSender() != oldMessage.getSender()) {
                Timber.e("Edit Message is not from original sender");
                selrofenMessage.delete();
                SelrofenBugReporter.report(new Exception("Edit Message is not from original sender"), Severity.ERROR);
                return false;
            }

            // The content-edited flag is read from the edit message's body and controls the
            // translation reset, the edit markers and the convo refresh.
            boolean isContentEdited = body.getIsContentEdited();

            MessageProto.MessageBody.Builder oldMessageBodyBuilder = MessageProto.MessageBody.parseFrom(oldMessage.getMessagePayload()).toBuilder();
            // Only text and location targets change their content; a target of any other class is
            // re-serialized and saved with its payload unchanged.
            switch(oldMessage.getMsgClass()) {
                case SELROFEN_MSGCLASS_TXT:
                    // Update the text payload
                    if (null != edit) {
                        oldMessageBodyBuilder.setText(edit.getLinkPreview());
                    } else {
                        oldMessageBodyBuilder.setText(editContent.getText());
                    }

                    // Delete cached translations since they no longer are valid because
                    // the text of the message has changed
                    if (isContentEdited && oldMessage.getTranslationState() != SelrofenMessage.TranslationState.UNKNOWN){
                        // Cached translations are cleared only when the content changed and a
                        // translation state other than UNKNOWN was recorded; the deletion event
                        // carries the edit message.
                        oldMessage.setTranslatedMessagePayload("".getBytes(StandardCharsets.UTF_8));
                        oldMessage.setTranslationState(SelrofenMessage.TranslationState.UNKNOWN);
                        oldMessage.setTranslatedSourceLanguage("");
                        oldMessage.setTranslatedTargetLanguage("");
                        SelrofenCore.postEvent(new TranslationDeletionEvent(selrofenMessage));
                    }

                    // Mark the message as content edited only if the edit changed its content
                    if (isContentEdited) {
                        oldMessageBodyBuilder.setIsContentEdited(true);
                        oldMessageBodyBuilder.setEditTimestamp(selrofenMessage.getMsgTimestamp());
                        oldMessage.clearCachedText();
                        oldMessage.setLastEditTimestamp(selrofenMessage.getMsgTimestamp());
                    }
                    break;
                case SELROFEN_MSGCLASS_LOCATION:
                    // Location targets change only through the Edit form; an EditContent body
                    // leaves a location unchanged.
                    if (null != edit) {
                        oldMessageBodyBuilder.setLocation(edit.getLocation());
                        oldMessageBodyBuilder.setEditTimestamp(selrofenMessage.getMsgTimestamp());
                        oldMessage.setLastEditTimestamp(selrofenMessage.getMsgTimestamp());
                    }
                    break;
            }


            // Set the new message body to edit the existing message
            oldMessage.setMessagePayload(oldMessageBodyBuilder.build().toByteArray());

            // Save the old message with new payload and then delete the lightweight WM class used for processing
            oldMessage.save();
            // The update event is posted after the save, so listeners reading the message see the
            // new payload.
            SelrofenCore.postEvent(new MessageUpdateEvent(oldMessage));

            // Messages changing views in the main convo list is controlled by the last user visible message
            if (isContentEdited) {
                // Only content edits recompute the convo's last visible message.
                convo.refreshLastUserVisibleMessage();
            }
            selrofenMessage.delete();
            return true;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Looks up the target by message ID and recomputes its reaction list with
     * ExtensionsKt.addOrRemove, using the reaction identifier, the sender's ID hash and the added
     * flag. The old list is then replaced and saved. The reaction message is deleted on success; a
     * missing target or any exception fails.
     */
    private boolean processReactionMessage(SelrofenMessageInterface selrofenMessage, SelrofenConvoInterface convo) {
        try {
            MessageProto.MessageBody messageBody = MessageProto.MessageBody.parseFrom(selrofenMessage.getMessagePayload());
            MessageProto.MessageBody.ReactionMessage reactionMessage = messageBody.getReactionMessage();
            SelrofenMessageInterface oldMessage = messageRepository.getMessage(reactionMessage.getMessageID()).blockingGet().getValue();

            // Old message was not saved locally, so we ignore
            if(oldMessage == null) {
                Timber.e("Old message does not exist");
                return false;
            }

            Timber.d("Updating existing message with reaction change");
            MessageProto.MessageBody.Builder oldMessageBodyBuilder = MessageProto.MessageBody.parseFrom(oldMessage.getMessagePayload()).toBuilder();
            // A message without the added field gives false, so it is passed to addOrRemove as a
            // removal.
            boolean isAdded = reactionMessage.hasAdded() && reactionMessage.getAdded();
            List<MessageProto.MessageBody.Reaction> updatedReactions = ExtensionsKt.addOrRemove(
                oldMessageBodyBuilder.getReactionsList(),
                reactionMessage.getIdentifier(),
                selrofenMessage.getSender().getServerIdHash(),
                isAdded
            );

            // Clearing before addAll replaces the whole reaction list instead of appending to the
            // old entries.
            oldMessageBodyBuilder.clearReactions();
            oldMessageBodyBuilder.addAllReactions(updatedReactions);
            oldMessage.setMessagePayload(oldMessageBodyBuilder.build().toByteArray());
            oldMessage.save();

            selrofenMessage.delete();
            return true;
        } catch (Exception e) {
            Timber.e(e);
        }

        return false;
    }

    private void sendRoomLeaveMessage(SelrofenMessageInterface selrofenMessage) {
        // The leave carries only the vGroupID and the operation, and is sent as a room operation
        // event rather than a persistence event.
        SecureRoomManager.RoomOperation leaveOperation = new SecureRoomManager.RoomOperation.Builder()
                .setvGroupID(selrofenMessage.getVGroupId())
                .setOperation(SecureRoomManager.Operation.LEAVE_ROOM)
                .build();

        roomStateManager.processRoomOperationEvent(leaveOperation);
    }

    private void sendRoomRecoveryMessage(SelrofenMessageInterface selrofenMessage) {
        // Builds a sync request for the message's room and hands it to the room state manager, in
        // the same way as the leave operation.
        SecureRoomManager.RoomOperation recoverOperation = new SecureRoomManager.RoomOperation.Builder()
                .setvGroupID(selrofenMessage.getVGroupId())
                .setOperation(SecureRoomManager.Operation.SYNC_REQUEST)
                .build();

        roomStateManager.processRoomOperationEvent(recoverOperation);
    }

    /*
     * Update the account's sequence ID with the provided value if it's greater than the existing value
     */
    private void updateSequenceID(SelrofenAccount account, long newID) {
        // The MSN only moves forward. With 42 stored, 43 is saved, while 42 or 40 are logged and
        // ignored, so out-of-order messages never lower it.
        if(newID > account.getDownloadMSN()) {
            Timber.d("Updating account sequence ID to %d", newID);
            account.setDownloadMSN(newID);
        } else {
            Timber.e("Unable to update sequence ID. Existing: %d, updated: %d", account.getDownloadMSN(), newID);
        }
    }

    private void success(SelrofenMessageInterface selrofenMessage) {
        Timber.d("Posting success event for message %s", selrofenMessage.getSrvMsgID());
        // Each listener receives its own new Event built from the same message.
        for (MessageEventListener listener : listeners) {
            listener.onMessageEvent(new Event(true, selrofenMessage));
        }
    }

    private void failure(SelrofenMessageInterface selrofenMessage) {
        // The message may be null when the stored outgoing copy was missing; the failure log does
        // not touch it.
        Timber.d("Posting failure event");
        for (MessageEventListener listener : listeners) {
            listener.onMessageEvent(new Event(false, selrofenMessage));
        }
    }
}
