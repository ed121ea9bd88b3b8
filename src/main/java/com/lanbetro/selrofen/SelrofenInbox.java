/*
 * Models a received message through its life: loading and saving its row in the Selrofen_Message
 * table, turning a downloaded switchboard packet into a readable message, restoring messages from
 * a conversation backup, and tracking when the message self-destructs. A packet-built instance
 * holds the still-encrypted body in unlockPayload until processBlobDownload decrypts it, checks
 * the claimed sender, sets TTL and burn-on-read values, collects the conversation's users and
 * finds or creates the conversation. processBlobDownload then saves the message, or, for the
 * user's own messages, converts it to an outbox row. destructTime is the shared expiry that
 * setPlaintextTTL, setReadState, isIndestructible, getTimeRemaining and needsCleanup all read or
 * write. Status values returned here are 1 to continue, -1000 to generate a WTF message, -1001 to
 * discard and -19 when processing threw.
 */
package com.lanbetro.selrofen;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanbetro.SelrofenCore;
import com.lanbetro.interfaces.SelrofenConvoInterface;
import com.selrofen.bugreporter.SelrofenBugReporter;
import com.selrofen.crypto.CipherResult;
import com.selrofen.proto.ConvoBackupProto;
import com.selrofen.proto.MessageProto;
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.DownloadMessage;
import com.selrofen.repository.MessageRepository;
import com.selrofen.session.Session;
import com.selrofen.session.events.MessageUpdateEvent;
import com.selrofen.util.ExcludeFromJacocoGeneratedReport;
import com.selrofen.util.ExtensionsKt;
import com.selrofen.utils.Base64Utils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import timber.log.Timber;

public class SelrofenInbox extends SelrofenMessage {

	//MARK: Instance variables

	protected SelrofenUser[]			groupUsers;

	/**
	 * Absolute expiry on the same clock as msgTimestamp and the app clock; zero or negative means
	 * the message never expires (see isIndestructible).
	 */
	private long				destructTime			= 0;

	/**
	 * Burn-on-read duration added to the read time; -1 by default, and only values above zero
	 * start a burn timer.
	 */
	protected long				bor 					= -1;

	/**
	 * Set only when processBlobDownload creates the conversation; determineWTFAction checks it
	 * when deciding whether to request a WTF message.
	 */
	private boolean createdConvo = false;
	/**
	 * Raw encrypted message body from the switchboard packet, kept until processBlobDownload
	 * decrypts it into messagePayload.
	 */
	private byte[] unlockPayload = null;
	private String msgIDSecure;
	/**
	 * Encrypted destruct time, decoded into destructTime by activeSessionDecodeDestructTime.
	 */
	private byte[] destructSecure;
	/**
	 * Defaults to SELROFEN and is replaced only when the packet carries an explicit type;
	 * processBlobDownload switches on it.
	 */
	private DownloadMessage.EncryptionType encryptionType = DownloadMessage.EncryptionType.SELROFEN;
	/**
	 * Kept so that a decryption-error body can record the message type from the original packet.
	 */
	private DownloadMessage downloadPacket;

	/**
	 * Loads the row with this _id. If no row matches, the loop never runs, so every field keeps
	 * its default and id is not assigned.
	 */
	public SelrofenInbox(int row_id) {

		Cursor cursor = SelrofenDBAdapter.getDatabase().query("Selrofen_Message", null, String.format("%s = ?", "_id"), new String[]{String.valueOf(row_id)}, null, null, null);

		while (cursor.moveToNext()) {

			vGroupID = cursor.getString(cursor.getColumnIndex("vGroupID"));
			srvMsgID = cursor.getString(cursor.getColumnIndex("messageID"));
			msgTimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
			msgType = cursor.getString(cursor.getColumnIndex("messageType"));
			msgTypeEnum = SelrofenMsgType.getMsgType(msgType);

			senderAppID = cursor.getString(cursor.getColumnIndex("senderAppIDHash"));
			senderUserID = cursor.getString(cursor.getColumnIndex("senderUserIDHash"));
			messagePayload = cursor.getBlob(cursor.getColumnIndex("messagePayload"));
			pendingPayload = cursor.getBlob(cursor.getColumnIndex("pendingPayload"));
			destructTime = cursor.getLong(cursor.getColumnIndex("ttlDestructTime"));
			cachedKey = cursor.getBlob(cursor.getColumnIndex("cachedKey"));
			sentState = SentState.SENT;
			// Enum columns are stored as integers and mapped back by indexing values(); an integer
			// outside the enum's range throws.
			readState = ReadState.values()[cursor.getInt(cursor.getColumnIndex("readState"))];
			cachedText = cursor.getString(cursor.getColumnIndex("cachedText"));
			plainTextTTL = cursor.getLong(cursor.getColumnIndex("ttl"));
			usec = cursor.getLong(cursor.getColumnIndex("timestampUsec"));

			bor = cursor.getLong(cursor.getColumnIndex("bor"));
			readtime = cursor.getLong(cursor.getColumnIndex("readTimestamp"));

			isStarred = cursor.getInt(cursor.getColumnIndex("isStarred")) != 0;
			isUserMentioned = cursor.getInt(cursor.getColumnIndex("isUserMentioned")) != 0;

			isHidden = cursor.getInt(cursor.getColumnIndex("isHidden")) != 0;
			lastEditTimestamp = cursor.getLong(cursor.getColumnIndex("lastEditTimestamp"));

			readReceiptStatus = ReadReceiptStatus.values()[cursor.getInt(cursor.getColumnIndex("readReceiptStatus"))];
			readReceiptReadTimestamp = cursor.getLong(cursor.getColumnIndex("readReceiptReadTimestamp"));

			translatedMessagePayload = cursor.getBlob(cursor.getColumnIndex("translatedMessagePayload"));
			translatedTargetLanguage = cursor.getString(cursor.getColumnIndex("translatedTargetLanguage"));
			translatedSourceLanguage = cursor.getString(cursor.getColumnIndex("translatedSourceLanguage"));
			translationState = TranslationState.values()[cursor.getInt(cursor.getColumnIndex("translationState"))];

			id = row_id;
			// A stored burn-on-read destruct time takes precedence over ttlDestructTime.
			long borDestructTime = cursor.getLong(cursor.getColumnIndex("borDestructTime"));
			if (borDestructTime > 0) {
				destructTime = borDestructTime;
				// Resetting it to -1 and marking the object changed means the next save writes -1
				// to borDestructTime, so the override is applied only once.
				burnOnReadDestructTime = -1;
				changeMade();
			}
		}

		cursor.close();
	}

	/**
	 * Constructor used before the message blob has been downloaded.
	 */
	public SelrofenInbox(DownloadMessage downloadPacket) {
		Timber.i("Creating new SelrofenInbox from Switchboard message with ID %s and type %d", downloadPacket.getMessageId(), downloadPacket.getMessageType());
		vGroupID = downloadPacket.getVgroupId();
		srvMsgID = downloadPacket.getMessageId();
		// Uses status code 1 as the starting value for the helper.
		msgIDSecure = activeSessionGetObscureMsgID(new SelrofenStatus(1));
		senderUserID = downloadPacket.getFromUname();
		senderAppID = downloadPacket.getFromAppid();
		msgTimestamp = downloadPacket.getTimestamp();
		usec = downloadPacket.getMicroSecs();
		// A missing read timestamp becomes 0, so processBlobDownload does not start a burn timer
		// for this message.
		readtime = downloadPacket.hasReadTimestamp() ? downloadPacket.getReadTimestamp() : 0;
		msgTypeEnum = SelrofenMsgType.getMsgType(downloadPacket.getMessageType());
		msgType = msgTypeEnum.getMsgTypeString();
		// messagePayload stays null until processBlobDownload decrypts this body.
		unlockPayload = downloadPacket.getMessageBody().toByteArray();
		this.downloadPacket = downloadPacket;
		if(downloadPacket.hasEncryptionType())
		{
			encryptionType = downloadPacket.getEncryptionType();
		}
		sentState = SentState.SENT;
		// -1 makes the message indestructible until processing sets a real expiry.
		destructTime = -1;
	}

	/**
	 * Rebuilds an already-decrypted message from a conversation backup entry; lastReadTimestamp is
	 * in microseconds and decides whether the message counts as read.
	 */
	public SelrofenInbox(String vGroupID, ConvoBackupProto.ConvoBackup.Message pbMessage, long lastReadTimestamp) {
		// The backup timestamp is in microseconds and is split into whole seconds and the
		// remaining microseconds, e.g. 5250000 gives 5 seconds and 250000 microseconds.
		long timestampSeconds = TimeUnit.MICROSECONDS.toSeconds(pbMessage.getTimestamp());
		long timestampUsec = pbMessage.getTimestamp() - TimeUnit.SECONDS.toMicros(timestampSeconds);

		this.vGroupID = vGroupID;
		srvMsgID = pbMessage.getIdentifier();
		senderUserID = pbMessage.getUserSender().toStringUtf8();
		msgTimestamp = (timestampSeconds);
		usec = (timestampUsec);
		plainTextTTL = 0;
		bor = pbMessage.getBor();
		msgTypeEnum = SelrofenMsgType.getMsgType(pbMessage.getMessageType());
		msgType = msgTypeEnum.getMsgTypeString();
		messagePayload = pbMessage.getContent().toByteArray();
		// The backup expiration is an absolute time, used both as the destruct time and as the
		// burn-on-read destruct time.
		destructTime = pbMessage.getExpiration();
		burnOnReadDestructTime = pbMessage.getExpiration();
		sentState = SentState.SENT;
		isUserMentioned = ExtensionsKt.hasAllMention(this) || ExtensionsKt.hasUserMention(this);
		isStarred = pbMessage.getIsStarred();

		if (pbMessage.hasReadReceiptStatus()) {
			this.readReceiptStatus = ReadReceiptStatus.values()[pbMessage.getReadReceiptStatus()];
		}
		if (pbMessage.hasReadTimestamp()) {
			this.readReceiptReadTimestamp = pbMessage.getReadTimestamp();
		}

		if (pbMessage.getExpiration() > 0L) {
			// Recovers the relative TTL from the absolute expiry, e.g. expiration 1060 with a
			// timestamp of 1000 gives a TTL of 60.
			plainTextTTL = pbMessage.getExpiration() - timestampSeconds;
		}

		// This runs after the payload, vGroupID, type and expiry are assigned because
		// isIndestructible reads all of them. The message counts as read if it is indestructible,
		// not newer than the last read point, or a call message.
		if (isIndestructible() || fullTimestampMicros() <= lastReadTimestamp || getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
			readState = ReadState.READ;
		}

		// Without control info, the sender app and cached key stay null.
		if (pbMessage.hasControlInfo()) {
			senderAppID = pbMessage.getControlInfo().getAppSenderId().toStringUtf8();
			cachedKey = pbMessage.getControlInfo().getMessageKey().toByteArray();
		}
	}

	/**
	 * Builds a message from separately supplied fields. The sender user is looked up by its ID
	 * hash, and its app only when that user exists.
	 */
	public SelrofenInbox(String msgID, String msgIDSecure, String vGroupID,
			String msgType, long timestamp, long msec, String senderAppID,
			String senderUserID, byte[] destruct, byte[] cachedKey, long readTime) {

		super();
		Timber.d("Creating new SelrofenInbox with data: msgID: %s, vGroupID: %s, type: %s, timestamp: %d, msec: %d", msgID, vGroupID, msgType, timestamp, msec);
		Timber.d("Creating new SelrofenInbox with data: senderAppID: %s, senderUserID: %s, readTime: %d", senderAppID, senderUserID, readTime);

		this.srvMsgID = msgID;
		this.msgIDSecure = msgIDSecure;
		this.vGroupID = vGroupID;
		this.msgType = msgType;
		this.msgTimestamp = timestamp;
		this.usec = msec;

		this.senderAppID = senderAppID;
		this.senderUserID = senderUserID;
		this.destructSecure = destruct;
		this.cachedKey = cachedKey;

		this.sender = SelrofenUser.getUserWithUserIDHash(this.senderUserID);

		if (this.sender != null) this.senderApp = this.sender.getAppWithID(this.senderAppID);
		this.readtime = readTime;

		// Without encrypted destruct bytes, destructTime stays 0. A decode failure sets it to -1;
		// either way the message stays indestructible.
		if(this.destructSecure != null)
		{
			this.destructTime = activeSessionDecodeDestructTime(new SelrofenStatus(1));
		}
	}

	/**
	 * Sets only identifiers, key, sender hashes and timestamp. destructTime stays 0 and bor stays
	 * -1.
	 */
	public SelrofenInbox (String msgType, String srvMsgID, String vGroupID, byte[] cachedKey, String senderUserIDHash, String senderAppHash, long msgTimeStamp) {
		this.msgType = msgType;
		this.srvMsgID = srvMsgID;
		this.vGroupID = vGroupID;
		this.cachedKey = cachedKey;
		this.senderAppID = senderAppHash;
		this.senderUserID = senderUserIDHash;
		this.msgTimestamp = msgTimeStamp;
	}

	//MARK: Methods

	public boolean needsUnlockInfo() {
		// getSender must return a user here, because its signing key is read before any null
		// check.
		SelrofenUser sender = getSender();
		SelrofenApp senderApp = getSenderApp();
		
		boolean result = false;
		// The checks run in order and only the first missing item is logged. Any of them,
		// including a failed key verification, makes the message still need unlock info.
		if (sender.getUserSigningKey() == null) {
			Timber.i("Message still needs unlock info: sender user signing key is missing");
			result = true;
		}
		else if (senderApp == null) {
			Timber.i("Message still needs unlock info: sender app is missing");
			result = true;
		}
		else if (senderApp.getPublicKey2Secure() == null) {
			Timber.i("Message still needs unlock info: sender app publicKey2Secure is missing");
			result = true;
		}
		else if (senderApp.getUserSigningKeySig() == null) {
			Timber.i("Message still needs unlock info: user app userSigningKeySig is missing");
			result = true;
		}
		else if(senderApp.getKeyVerificationStatusInt() == SelrofenKeyVerificationStatus.KEY_VERIFICATION_FAILED.getValue()) {
			Timber.i("Message still needs unlock info: user app is failed");
			result = true;
		}
		
		return result;
	}

	/**
	 * Applies only to messages already turned into decryption errors and ignores every other
	 * class. The TTL is set first so that the read-state change below can take the earlier of the
	 * TTL expiry and read time plus bor.
	 */
	public void updateDefaultExpiration(long ttl, long bor) {
		if (msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_DECRYPTION_ERROR) {
			return;
		}

		setPlaintextTTL(ttl);
		setBurnOnReadTTL(bor);
		setReadState(ReadState.READ);
		changeMade();
	}

	public boolean createdConvo() {
		return createdConvo;
	}

	public byte[] getUnlockPayload() {
		return unlockPayload;
	}

	public void setUnlockPayload(byte[] payload) {
		// Marks the message changed; save does not write this field.
		unlockPayload = payload;
		changeMade();
	}

	public DownloadMessage.EncryptionType getEncryptionType() {
		return encryptionType;
	}

	/**
	 * Returns 1 on success, -1000 when a WTF message is needed, -1001 to discard, and -19 when
	 * anything inside the SELROFEN path throws.
	 */
	public SelrofenStatus processBlobDownload()
	{
		SelrofenStatus result = new SelrofenStatus(1);

		Timber.d("EncryptionType %s received for downloaded message", encryptionType.name());
		switch(encryptionType)
		{
			// NONE is accepted only for read receipts. Their body is used as-is, and the method
			// returns success without saving.
			case NONE:
				// Handle these as a normal message
				if(msgTypeEnum == SelrofenMsgType.SELROFEN_MSGTYPE_READ_RECEIPT_MESSAGE)
				{
					messagePayload = unlockPayload;
				}
				else
				{
					SelrofenBugReporter.report(new Exception(String.format("EncryptionType NONE given for message type: %s", msgTypeEnum.getMsgTypeString())));
					return new SelrofenStatus(-1001);
				}
				break;
			case SELROFEN:
				// Decrypts with the active session's keys; a null context in the result means
				// decryption failed.
				MessageRepository.MessageUnlockResult unlockResult = SelrofenCore.coreContext.getMessageRepository().unlockMessage(SelrofenSession.getActiveSession(), this);

				MessageRepository.DecodeContext context = unlockResult.getContext();

				try {
					if (context != null) {
						messagePayload = context.getPayload();

						//check sender hash and alias
						MessageProto.MessageBody body = MessageProto.MessageBody.parseFrom(messagePayload);

						if(!TextUtils.isEmpty(body.getSenderUserName())) {
							// The claimed username is trusted only if its server hash equals the
							// hash of the user already recorded as sender.
							String checkHash = SelrofenHashHelper.getServerHash(body.getSenderUserName());
							boolean isValidSender = checkHash != null && checkHash.equals(sender.getServerIdHash());

							if(!isValidSender) {
								Timber.e("Unable to verify sender username, discarding message");

								// A mismatching sender that has no alias is removed, and the
								// message is discarded with -1001.
								if (TextUtils.isEmpty(sender.getUserAlias())) {
									Timber.w("Deleting invalid user %s because they forged their username", sender.getServerIdHash());
									sender.delete();
								}
								return new SelrofenStatus(-1001);
							} else {
								// On a match the alias is stored, and the user found or created
								// for that name is forced in as sender, which saves the message.
								sender.updateUserAlias(body.getSenderUserName());
								SelrofenUser sender = SelrofenUser.createNewUserWithAlias(body.getSenderUserName());
								if (sender != null) {
									this.setSender(sender, true);
								}
							}
						} else {
							// A missing sender name is reported, but the message is still
							// processed.
							SelrofenBugReporter.report(new Exception("Message received with missing senderUserName. MsgID: " + getSrvMsgID() + ", MsgType: " + getMessageType().name()));
						}

						// The decrypted context replaces the packet's vGroupID, TTL, bor, type and
						// key. setPlaintextTTL also recomputes destructTime, and setBurnOnReadTTL
						// saves.
						vGroupID = context.getVGroupID();
						setPlaintextTTL(context.getTtl());
						setBurnOnReadTTL(context.getBor());
						msgTypeEnum = SelrofenMsgType.getMsgType(context.getType());
						msgType = msgTypeEnum.getMsgTypeString();
						cachedKey = context.getKey();
					} else {
						Timber.e("Could not decrypt message, updating to DecryptionError type");
						// Replaces the unreadable body with a DecryptionError body. Key details
						// are added only when the unlock result reports a decryption error.
						MessageProto.MessageBody.DecryptionError.Builder decryptionError = MessageProto.MessageBody.DecryptionError.newBuilder()
								.setAppid(SelrofenSession.getActiveSession().getAppID())
								.setMessageType(downloadPacket.getMessageType())
								.setSourceDevice(1);

						if (!TextUtils.isEmpty(unlockResult.getDebugMessage())) {
							decryptionError.setDebugMessage(unlockResult.getDebugMessage());
						}

						if (unlockResult.getDecryptionError()) {
							decryptionError
									.setHasKey(!unlockResult.getMissingKey())
									.setKeyEccid(unlockResult.getKeyID())
									.setKeyIsFallback(unlockResult.getKeyIsFallback());
						}

						messagePayload = MessageProto.MessageBody.newBuilder()
								.setSenderUserName(sender.getUserAlias())
								.setDecryptionError(decryptionError)
								.build()
								.toByteArray();

						msgTypeEnum = SelrofenMsgType.SELROFEN_MSGTYPE_DECRYPTION_ERROR;
						msgType = SelrofenMsgType.SELROFEN_MSGTYPE_DECRYPTION_ERROR.getMsgTypeString();
						// Setting this class is what lets updateDefaultExpiration apply default
						// TTL and bor to the message later.
						msgClass = SelrofenMsgClass.SELROFEN_MSGCLASS_DECRYPTION_ERROR;
					}
					changeMade();

					// Parses the payload again, which may now be the decryption-error body, to
					// read control and target-user data.
					final MessageProto.MessageBody messageBody = MessageProto.MessageBody.parseFrom(messagePayload);

					boolean senderIsSelf = getSender().isSelf();

					if (plainTextTTL > 0) {
						destructTime = msgTimestamp + plainTextTTL;
					}

					// A TTL of zero or less leaves no expiry; e.g. timestamp 1000 with TTL 60
					// gives 1060.
					destructTime = plainTextTTL > 0 ? plainTextTTL + msgTimestamp : 0;


					// handle burn-on-read
					if ( readtime > 0 && bor > 0 ) {
						Timber.d("Starting burn on previously read message");
						// For a message read before it was downloaded, the earlier expiry wins,
						// e.g. destruct 1060, read at 1010 with bor 30 gives 1040.
						destructTime = (destructTime > 0 ? Math.min(destructTime, readtime + bor) : readtime + bor);
					}

					ArrayList<SelrofenUser> usersList = new ArrayList<>();

					// In rooms that are not private chats, users come only from a control update's
					// active member list; other group messages add no one here.
					if (SelrofenConvo.getRoomTypeForVGroupID(vGroupID) != SelrofenConvo.RoomType.PRIVATE_CHAT)
					{
						// group conversation
						if( messageBody.hasControl() && messageBody.getControl().hasUpdate() ) {// for control messages
							for( MessageProto.MessageBody.Control.RoomMember rm : messageBody.getControl().getUpdate().getActiveMembersList() ) {
								usersList.add(SelrofenUser.createNewUserWithAlias(rm.getName()));
							}
						}
					}
					else if (senderIsSelf) {
						// For the user's own private-chat messages, recipients come from the v2
						// target list, which has both ID hash and name. If it is empty, the v1
						// alias list is used and empty aliases are skipped.
						if(!messageBody.getTargetUsersv2List().isEmpty()) {
							Timber.i("Processing target users V2");
							// parse user info from message body
							for (MessageProto.MessageBody.User targetUser : messageBody.getTargetUsersv2List()) {
								SelrofenUser convoUser = SelrofenUser.getUserWithServerIDHash(targetUser.getUserid());

								if (convoUser == null) {
									Timber.i("Existing target user does not exist, creating with serverIDHash: %s", targetUser.getUserid());
									Timber.d("Existing target user does not exist, creating with serverIDHash: %s and alias: %s", targetUser.getUserid(), targetUser.getUsername());
									convoUser = SelrofenUser.createUserFromInfo(targetUser.getUserid(), targetUser.getUsername());
									convoUser.changeMade();
								} else if (!convoUser.getUserAlias().equals(targetUser.getUsername())) {
									SelrofenUser.updateUserAlias(convoUser, targetUser.getUsername());
								}

								usersList.add(convoUser);
							}
						} else {
							Timber.i("Processing target users V1");
							for (String userAlias : messageBody.getTargetUsersList()) {
								if(!TextUtils.isEmpty(userAlias))
								{
									SelrofenUser alterEgoUser = SelrofenUser.createNewUserWithAlias(userAlias);
									alterEgoUser.changeMade();
									usersList.add(alterEgoUser);
								}
							}
						}
					} else {
						usersList.add(sender);
					}

					// The sender and then the self user are appended if contains does not already
					// find them.
					if (!usersList.contains(sender))
						usersList.add(sender);

					SelrofenUser selfUser = SelrofenUser.getSelfUser();
					if (!usersList.contains(selfUser))
						usersList.add(selfUser);

					// Assigned before the conversation is built, because the new conversation is
					// constructed from this message object.
					groupUsers = usersList.toArray(new SelrofenUser[usersList.size()]);

					SelrofenConvoInterface conversation = SelrofenConvo.getSelrofenConvoWithVGroupID(vGroupID);

					if (conversation == null) {
						Timber.i("Creating new convo for message %s with vGroupID %s", srvMsgID, vGroupID);

						SelrofenBugReporter.addBreadcrumb("Group users before convo creation: " + groupUsers.length);

						conversation = new SelrofenConvo(this);

						SelrofenBugReporter.addBreadcrumb("Convo users after creation: " + conversation.getAllUsers().size());

						conversation.save();
						createdConvo = true;
					}

					// A non-private conversation with no users gets the sender added. In a group
					// conversation the sender is added as MASTER with its signing key, otherwise
					// as MEMBER without one. The method then returns -1000 without saving this
					// message.
					if (conversation.getAllUsers().size() == 0 && !conversation.isPrivateChat()) {

						Timber.i("No users in convo with vGroupID %s, generating WTF message", vGroupID);
						conversation.addUser(new SelrofenConvoUser(sender.getServerIdHash(), conversation.getVGroupID(), (conversation.isGroupConversation()? SelrofenConvoUser.Role.MASTER : SelrofenConvoUser.Role.MEMBER)
								, (conversation.isGroupConversation()? sender.getUserSigningKey() : null)));

						// go to validation status
						return new SelrofenStatus(-1000);
					}

					if (!conversation.isPrivateChat()) {
						// Only -1000 and -1001 change the result. Processing continues either way,
						// so the message below is still saved or converted.
						SelrofenStatus wtfStatus = determineWTFAction(conversation);

						if (wtfStatus.getValue() == -1000) {
							Timber.i("Generating WTF message");
							result = wtfStatus;
						}
						else if (wtfStatus.getValue() == -1001) {
							Timber.i("Discarding message with ID: %s", srvMsgID);
							result = wtfStatus;
						}
					}

					// The user's own downloaded messages are stored as a new outbox row, and this
					// inbox row is deleted.
					if (senderIsSelf) {
						Timber.d("processBlobDownload: generating outbox from inbox");
						SelrofenOutbox outbox = new SelrofenOutbox(this);
						outbox.changeMade();
						outbox.save();
						delete();
					} else {
						changeMade();
						save();
					}

					Timber.i("Returning unlock status %d", result.getValue());
				} catch (Exception e) {
					Timber.e(e);
					SelrofenBugReporter.report(e);
					return new SelrofenStatus(-19);
				}
				break;
			default:
				// Any encryption type other than NONE or SELROFEN is reported and the message is
				// discarded.
				SelrofenBugReporter.report(new Exception(String.format("Unexpected encryption type %s given for message type: %s", encryptionType.name(), msgTypeEnum.getMsgTypeString())));
				return new SelrofenStatus(-1001);
		}
		return result;
	}

	/**
	 * Returns -1001 for a control message whose payload cannot be parsed. Returns -1000 for a
	 * non-private conversation that is syncing, unless the message is a control message, or the
	 * conversation was not created by this message and supports CRS; those cases, and all others,
	 * return 1.
	 */
	private SelrofenStatus determineWTFAction(SelrofenConvoInterface convo) {
		SelrofenStatus result = new SelrofenStatus(1);

		if (getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
			MessageProto.MessageBody.Control controlMessage = null;
			try {
				final MessageProto.MessageBody messageBody = MessageProto.MessageBody.parseFrom(getMessagePayload());
				controlMessage = messageBody.getControl();
			} catch (Exception e) {
				Timber.e(e);
			}
			// could not parse; discard
			if (controlMessage == null) {
				result.updateValue(-1001);
				return result;
			}
		}

		if (!convo.isPrivateChat()) {
			if (convo.isSyncing()) {
				if(getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL)
					return result;

				if (!createdConvo()) {
					if(convo.supportsCRS()) {
						// Don't send WTF messages if this room supports client rekey
						return result;
					}
				}

				// convo is created and vgroup sync in progress
				result.updateValue(-1000);
			}
		}
		return result;
	}

	
	@Override
	public String getVGroupId() {
		return this.vGroupID;
	}

	@Override
	public boolean needsCleanup() {
		// Without an active session getTimeRemaining returns -1, so no message needs cleanup then.
		return !isIndestructible() && (getTimeRemaining() == 0);
	}

	@Override
	public boolean isIndestructible() {
		/**
		 * If the payload, vgroup, or message class are nil then we should not
		 * burn the message or display in the ui
		 */
		return ((this.getMessagePayload() == null) || (this.vGroupID == null) || (this.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) || getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION || (this.getExpirationTime() <= 0));
	}

	/**
	 * Returns -1 with no active session, otherwise the time left clamped at zero, e.g. expiry 1060
	 * at clock 1100 gives 0.
	 */
	@Override
	public long getTimeRemaining() {
		if (SelrofenSession.getActiveSession() == null)  {
			return -1;
		} else {
			long timeLeft = getExpirationTime() - SelrofenCore.coreContext.getAppClock().getCurrentTime();
			if (timeLeft < 0) {
				timeLeft = 0;
			}
			return timeLeft;
		}
	}

	@Override
	public long getExpirationTime() {
		return destructTime;
	}

	@ExcludeFromJacocoGeneratedReport
	public String getSecureDownloadString() {
		// Returns a download string only while the payload is missing. If encoding fails, the row
		// is deleted and null is returned.
		if (getMessagePayload() == null) {
			String secureDownloadString = activeSessionDownloadMsgString(SelrofenSession.getActiveSession(), srvMsgID);
			if(secureDownloadString == null) {
				delete();
			}
			return secureDownloadString;
		}
		return null;
	}

	public void setSender(SelrofenUser newSender) {
		setSender(newSender, false);
	}

	private void setSender(SelrofenUser newSender, boolean force) {
		// Without force, the sender is replaced only when none is set or unlock info is still
		// missing; needsUnlockInfo runs only when a sender exists. The sender app is looked up
		// again for the new user, and the message is saved at once.
		if(sender == null || needsUnlockInfo() || force) {
			sender = newSender;
			senderUserID = newSender.getServerIdHash();

			if (!TextUtils.isEmpty(senderAppID))
				this.senderApp = getSender().getAppWithServerIDHash(senderAppID);
			changeMade();
			save();
		}
	}

	//MARK: Static Methods

	public static SelrofenAPICode checkForDownloadError(byte[] msgBytes)
	{
		return selrofenMsgDownloadErrorCheck(msgBytes);
	}

	/**
	 * True if any row in the message table already has this server message ID.
	 */
	public static boolean messageIsDuplicate(String msgId) {
		String[] columns = new String[] { "_id" };
		String[] selectArgs = new String[] { msgId };
		Cursor cursor = SelrofenDBAdapter.getDatabase().query("Selrofen_Message", columns, String.format("%s = ?", "messageID"), selectArgs, null, null, null);
		boolean ret = cursor.getCount() > 0;
		cursor.close();
		return ret;
	}

	public static ArrayList<SelrofenInbox> getUndownloadedMessages() {
		String[] columns = new String[] { "_id" };
		// Selects rows whose payload is still null and whose messageClass column is 1.
		String whereClause = String.format("%s IS NULL AND %s = 1", "messagePayload", "messageClass");
		Cursor cursor = SelrofenDBAdapter.getDatabase().query("Selrofen_Message", columns, whereClause, null, null, null, null);
		ArrayList<SelrofenInbox> results = new ArrayList<SelrofenInbox>();
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				SelrofenInbox messageObj = new SelrofenInbox(cursor.getInt(0));
				// Expired rows are deleted from the database but still remain in the returned
				// list.
				if(messageObj.needsCleanup()) {
					messageObj.delete();
				}
				results.add(messageObj);
			}
		}

		cursor.close();
		return results;
	}

	@Override
	public boolean save() {
		// Nothing is written when the superclass save fails.
		if (!super.save()) { return false; }

		ContentValues values = new ContentValues();
		values.put("vGroupID", this.vGroupID);
		values.put("messageID", this.srvMsgID);
		values.put("messageClass", SELROFEN_INBOX_MSG_CLASS);
		values.put("timestamp", this.msgTimestamp);
		values.put("sentTimestamp", this.msgSentTimestamp);
		values.put("messageType", this.msgType);
		values.put("senderAppIDHash", this.senderAppID);
		values.put("senderUserIDHash", this.senderUserID);
		values.put("messagePayload", this.messagePayload);
		values.put("ttlDestructTime", this.destructTime);
		values.put("cachedKey", this.cachedKey);
		values.put("sentState", this.sentState.id);
		values.put("readState", this.readState.ordinal());
		values.put("timestampUsec", this.usec);
		values.put("bor", this.bor);
		values.put("borDestructTime", this.burnOnReadDestructTime);
		values.put("readTimestamp", this.readtime);
		values.put("lastEditTimestamp", this.lastEditTimestamp);
		values.put("ttl", this.plainTextTTL);
		values.put("isStarred", this.isStarred);
		values.put("isHidden", this.isHidden);
		values.put("isUserMentioned", this.isUserMentioned);
		// These three columns are cleared on every save unless a call event ID or a pending
		// payload is found below.
		values.put("callEventID", (String)null);
		values.put("pendingPayload", (byte[])null);
		values.put("tagID", (String)null);
		values.put("readReceiptStatus", this.readReceiptStatus.value);
		values.put("readReceiptReadTimestamp", this.readReceiptReadTimestamp);
		values.put("translatedMessagePayload", this.translatedMessagePayload);
		values.put("translatedTargetLanguage", this.translatedTargetLanguage);
		values.put("translatedSourceLanguage", this.translatedSourceLanguage);
		values.put("translationState", this.translationState.ordinal());

		// For a call message whose start info can be parsed, the event ID is stored. A parse
		// failure is only logged, and the row is saved without it.
		if (getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL && messagePayload != null && messagePayload.length != 0) {
			try {
				final MessageProto.MessageBody messageBody = MessageProto.MessageBody.parseFrom(messagePayload);
				if (messageBody.hasCallmessage()) {
					MessageProto.MessageBody.CallMessage callMessage = messageBody.getCallmessage();
					if (callMessage.hasStartInfo()) {
						Timber.d("Saving call eventID %s from call start info", callMessage.getStartInfo().getEventID());
						values.put("callEventID", callMessage.getStartInfo().getEventID());
					}
				}
			} catch (Exception e) {
                Timber.e(e);
			}
		}

		if (this.pendingPayload != null && this.pendingPayload.length > 0) {
			values.put("pendingPayload", this.pendingPayload);
		}

		if (this.getReadState() == ReadState.READ) {
			// cached text is only populated for read messages
			this.getCachedText();
		}
		values.put("cachedText", this.cachedText);

		boolean ret = true;
		// A known row id means update; otherwise replace inserts the row and its new id is kept.
		// Either way, the update event is posted only on success and the flag is cleared so it
		// fires once.
		if (id != -1) {
			int success = SelrofenDBAdapter.getDatabase().update("Selrofen_Message", values, "_id=?", new String[] { String.valueOf(id) });
			if (success <= 0) {
				ret = false;
			}
			if (ret && needsUpdateEvent) {
				needsUpdateEvent = false;
				SelrofenCore.postEvent(new MessageUpdateEvent(this));
			}
		} else {
			id = (int)SelrofenDBAdapter.getDatabase().replace("Selrofen_Message", null, values);
			if (id <= -1) {
				ret = false;
			}
			if (ret && needsUpdateEvent) {
				needsUpdateEvent = false;
				SelrofenCore.postEvent(new MessageUpdateEvent(this));
			}
		}

		return ret;
	}

	@Override
	public void setReadState(ReadState readState) {
		// Uses the app clock's current time as the read time.
		setReadState(readState, SelrofenCore.coreContext.getAppClock().getCurrentTime());
	}

	@Override
	public void setReadState(ReadState readState, long timestamp) {

		ReadState prevState = this.readState;

		SelrofenBugReporter.addBreadcrumb("setReadState(long): Marking message read with time: " + timestamp);

		// A real change of state schedules an update event for the next save.
		if (this.readState != readState) {
			needsUpdateEvent = true;
		}
		super.setReadState(readState);
		
		// The burn timer starts only on the transition into READ, and never for control or call
		// messages.
		if (getMsgClass() != SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL && 
				getMsgClass() != SelrofenMsgClass.SELROFEN_MSGCLASS_CALL &&
				prevState != ReadState.READ && this.readState == ReadState.READ) {

			if (this.bor > 0) {
				long oldDestructTime = destructTime;
				// The earlier of the existing destruct time, when one is set, and read time plus bor
				// wins, so reading never extends a message's life, e.g. destruct 1000, read at 900
				// with bor 60 gives 960.
				destructTime = oldDestructTime > 0 ? Math.min(oldDestructTime, timestamp + bor) : timestamp + bor;

				SelrofenBugReporter.addBreadcrumb("setReadState(long): Set burn-on-read destruct time to: " + destructTime);

				// Marks a change unless the previous destruct time already equalled read time plus
				// bor.
				if (oldDestructTime != timestamp + bor) {
					needsUpdateEvent = true;
					changeMade();
				}
			}
		}
	}

	@Override
	public long getBurnOnReadTTL() {
		return bor;
	}

	@Override
	public void setBurnOnReadTTL(long ttl) {
		this.bor = ttl;
		changeMade();
		save();
	}

	/**
	 * Sets an expiry relative to the message timestamp, e.g. timestamp 2000 with TTL 30 gives
	 * 2030; a TTL of zero or less clears it to 0. It only marks the change and does not save.
	 */
	@Override
	public void setPlaintextTTL(long ttl) {
		this.plainTextTTL = ttl;

		if (plainTextTTL > 0) {
			this.destructTime = msgTimestamp + plainTextTTL;
		} else {
			this.destructTime = 0;
		}
		changeMade();
	}

	@Override
	public String toString() {
		return "MessageID: " + srvMsgID + " Timestamp: " + msgTimestamp + " Type: " + msgType + " Sender User: " + senderUserID + " Sender App " + senderAppID + " Destruct time: " + getExpirationTime();
	}

	/**
	 * Decrypts destructSecure locally with the active session and parses the result as a decimal
	 * number. Any failure sets the status to -1 and returns -1.
	 */
	private long activeSessionDecodeDestructTime(SelrofenStatus statusHolder)
	{
		long ret;

		try
		{
			CipherResult result = CipherResult.fromBuffer(destructSecure);

			byte[] decrypted = SelrofenSession.getActiveSession().getCryptoContext().decipherLocal(result);
			String time = new String(decrypted);
			ret = Long.parseLong(time);

		}
		catch(Exception e)
		{
			Timber.e(e);
			statusHolder.updateValue(-1);
			return -1;
		}
		return ret;
	}

	/**
	 * Serialises the session's user hash, app, device and session ID together with the message ID
	 * as JSON, encrypts it with the session key and returns Base64. It returns null if any step
	 * throws.
	 */
	public static String activeSessionDownloadMsgString(Session session, String msgID)
	{
		String ret = null;
		try{
			JSONObject device = new JSONObject();
			device.put("uname", session.getUsernameHash());
			device.put("appid", session.getAppID());
			device.put("devid", session.getDeviceID());
			device.put("ctr", session.getSessionID());
			device.put("msgid", msgID);
			String cipherString = device.toString();
			byte[] cipherResult = session.getCipher().cipherSessionData(cipherString, session.getSessionKey());

			ret = Base64Utils.toBase64String(cipherResult);


		}catch(Exception e){
			Timber.e(e);
		}
		return ret;
	}

	/**
	 * A null body is an unknown error. A body of at most two bytes is read as a decimal API code,
	 * e.g. the bytes "42" give code 42, and a non-numeric body gives unknown error. Anything
	 * longer counts as a real message.
	 */
	private static SelrofenAPICode selrofenMsgDownloadErrorCheck(byte[] data)
	{
		SelrofenAPICode ret;

		if(data == null)
		{
			ret = new SelrofenAPICode(SelrofenAPICode.UNKNOWN_ERROR);
		}

		//The length should be greater than two if we got a message.
		else if(data.length <= 2)
		{
			try
			{
				String stringCode = new String (data);
				int code = Integer.parseInt(stringCode);
				ret = new SelrofenAPICode(code);
			}//try
			catch(Exception e)
			{
				Timber.e(e);
				ret = new SelrofenAPICode(SelrofenAPICode.UNKNOWN_ERROR);
			}//catch

		}//else if
		else
		{
			ret = new SelrofenAPICode(SelrofenAPICode.NO_ERROR);
		}

		return ret;
	}
}
