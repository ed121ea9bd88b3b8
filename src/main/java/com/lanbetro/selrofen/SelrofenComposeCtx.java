/*
 * Builds one outgoing encrypted message for a conversation and turns it into an upload-ready
 * receipt. The constructor opens a native encode session. The payload, TTL, BOR and recipient
 * setters each pass their value to a native call and keep it only when the resulting status is not
 * an error. getComposeReceipt and getComposeReceiptNew gather recipient nodes from the validator
 * results, wrap the payload with ephemeral and group metadata, and encode it through the active
 * session's crypto context; the first also builds session-ciphered JSON metadata and caches its
 * receipt. processPostMessageResult needs that cached receipt to record the server's reply on the
 * outbox entry, and close ends the native session and drops references.
 */
package com.lanbetro.selrofen;

import com.lanbetro.SelrofenCore;
import com.lanbetro.interfaces.SelrofenUserInterface;
import com.selrofen.crypto.CryptoEngine;
import com.selrofen.crypto.Digest;
import com.selrofen.crypto.EncoderResult;
import com.selrofen.crypto.EphemeralInfo;
import com.selrofen.crypto.Node;
import com.selrofen.crypto.PacketMeta;
import com.selrofen.crypto.Payload;
import com.selrofen.crypto.SelrofenArray;
import com.selrofen.messaging.EncryptedMessage;
import com.selrofen.messaging.SelrofenComposeReceiptNew;
import com.selrofen.proto.MessageProto;
import com.selrofen.proto.SwitchboardProto;
import com.selrofen.util.ExtensionsKt;
import com.selrofen.utils.Base64Utils;
import com.selrofen.utils.HexUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SelrofenComposeCtx extends SelrofenManager {
	private SelrofenMsgType msgType 				= null;
	private byte[] payload 						= null;
	/**
	 * TTL and BOR go into the packet's EphemeralInfo and the JSON metadata; each changes only
	 * after its native setter returns a non-error status.
	 */
	private long ttl 							= 0;
	private long bor 							= 0;
	private ArrayList<SelrofenAttachment> attachments 	= null;
	/**
	 * Once set, getComposeReceipt returns this object unchanged, and processPostMessageResult
	 * refuses to run until it exists.
	 */
	private SelrofenComposeReceipt outputReceipt 		= null;
	private String identifierString 			= null;
	/**
	 * Created lazily by getOutboxMessage; getComposeReceipt stores the packet key on it only if it
	 * already exists.
	 */
	private SelrofenOutbox outbox					  	= null;
	private SelrofenConvo convo					= null;
	/**
	 * After initialization only the accessor pair below reads or writes this; nothing else in the
	 * class consults it.
	 */
	private boolean continueOnFailure			= true;
	/**
	 * Starts as an empty array rather than null; replaced by setSigningKeys and set to null by
	 * close.
	 */
	private SelrofenMemberKeys[] signingKeys		= new SelrofenMemberKeys[0];
	/**
	 * Holds users accepted by addRecipient; close sets it to null, so recipient calls must happen
	 * before close.
	 */
	private ArrayList<SelrofenUser> recipients		 = new ArrayList<SelrofenUser>();
	
	/**
	 * Starts the native encode session and passes it the current status object; setTTL runs last,
	 * so its native status is what the context holds afterwards.
	 */
	public SelrofenComposeCtx(SelrofenMsgType msgType, SelrofenConvo convo, long ttl, boolean continueOnFailure) {
		this.msgType = msgType;
		
		this.attachments = new ArrayList<SelrofenAttachment>();

		// convo is dereferenced here before the field is assigned, so a null convo throws in the
		// constructor.
		this.identifierString = activeSessionBeginEncode(
			msgType.getMsgTypeString(), 
			convo.getVGroupID(), 
			getStatus());
				
		this.convo = convo;
		// Routed through setTTL so the native session receives the TTL too; if that status is an
		// error the field stays 0.
		this.setTTL(ttl);
	}
	public SelrofenComposeCtx(SelrofenMsgType msgType, SelrofenConvo convo, long ttl) {
		this(msgType, convo, ttl, false);
	}

	/**
	 * Ends the native session and keeps its status, then nulls the references; attachments and the
	 * identifier string are kept.
	 */
	public void close() {
		this.setStatus(activeSessionEndEncode());
		
		this.signingKeys = null;
		this.outbox = null;
		this.convo = null;
		this.outputReceipt = null;
		this.payload = null;
		this.recipients = null;
	}
	
	public SelrofenConvo getConvo() {
		return convo;
	}
	
	/**
	 * Returns code -2 when no receipt is cached, meaning getComposeReceipt has not yet succeeded.
	 * Otherwise the native parser reports through apiCode and status; only when neither is an
	 * error are the server's message ID, timestamp and msec copied onto the outbox entry (created
	 * on demand) and saved.
	 */
	public SelrofenAPICode processPostMessageResult(byte[] input) {
		if(outputReceipt == null) {
			return new SelrofenAPICode(-2);
		}
		
		SelrofenAPICode apiCode = new SelrofenAPICode(0);
		SelrofenStatus status = new SelrofenStatus(1);
		
		SelrofenMessagePostResponse inner = postMessageResult112(input, apiCode, status);
		
		if(!status.isError() && !apiCode.isError()) {
			SelrofenOutbox outboxMsg = getOutboxMessage();
			
			outboxMsg.setSrvMsgID(inner.getMessageId());
			outboxMsg.setMsgTimestamp(inner.getTimestamp());
			outboxMsg.setUsec(inner.getMsec());
			outboxMsg.save();
		}
		
		return apiCode;
	}
	
	/**
	 * Linear scan returning the first attachment with a matching ID, or null if none matches.
	 */
	public SelrofenAttachment getAttachmentWithID(int IDToLookup) {
		for (SelrofenAttachment att : attachments) {
			if(att.getID() == IDToLookup) {
				return att;
			}
		}

		return null;
	}
	
	public SelrofenUser[] getRecipients() {
		return recipients.toArray(new SelrofenUser[recipients.size()]);
	}
	
	/**
	 * Unlike setTTL and setBOR, an error status clears the payload to null instead of keeping the
	 * previous value.
	 */
	public SelrofenStatus setPayload(byte[] input) {
		this.setStatus(activeSessionEncodeSetPayload(input));
		if(this.isErrorState()) { 
			this.payload = null; 
		}
		else { 
			this.payload = input;
		}

		return this.getStatus();
	}

	public SelrofenStatus setTTL(long input) {
		this.setStatus(activeSessionEncodeSetTTL(input));
		if(!this.isErrorState()) {
			this.ttl = input;
		}

		return this.getStatus();
	}
	
	/**
	 * A rejected value leaves the previous BOR in place, as with setTTL.
	 */
	public SelrofenStatus setBOR(long input) {
		this.setStatus(activeSessionEncodeSetBOR(input));
		if(!this.isErrorState()) {
			this.bor = input;
		}
		
		return this.getStatus();
	}
		
	/**
	 * Copies the list into an array, so later changes to the list do not affect the keys held
	 * here.
	 */
	public void setSigningKeys(ArrayList<SelrofenMemberKeys> keys) {
		this.signingKeys = keys.toArray(new SelrofenMemberKeys[keys.size()]);
	}
	
	/**
	 * Returns the cached receipt whenever one exists, ignoring the arguments. Otherwise it returns
	 * null when no node is found, JSON building fails or the session cipher yields null; only a
	 * full success is cached.
	 */
	public SelrofenComposeReceipt getComposeReceipt(long msgTimestamp, SelrofenUserValidatorResult[] recipientUserResults) {
		// If we have a cached receipt just return that
		if(this.outputReceipt != null) {
			return this.outputReceipt;
		}

		long pktEphTTL = 0;
		long pktEphBOR = 0;
		
		pktEphTTL = this.ttl;
		pktEphBOR = this.bor;
		
		EphemeralInfo pktEphemeralInfo = EphemeralInfo.fromValues(BigInteger.valueOf(pktEphTTL), BigInteger.valueOf(pktEphBOR));
		byte[] vGroupID = this.convo.getVGroupID().getBytes();
		
		PacketMeta pktMeta = PacketMeta.fromValues(pktEphemeralInfo, vGroupID, this.msgType.getValue());
		Payload pktPayload = Payload.fromValues(pktMeta, this.payload);
		
		// Sizes the native node array from all results; e.g. two users with 3 and 2 nodes give 5
		// slots.
		int recipientNodesCount = 0;
		for(SelrofenUserValidatorResult rur : recipientUserResults) {
			recipientNodesCount += rur.getNodes().length;
		}
		
		if(recipientNodesCount == 0) {
			Timber.e("SelrofenComposeCtx Error: no nodes found");
			return null;
		}
		
		SelrofenArray recipientNodes = SelrofenArray.allocateNode(recipientNodesCount);
		
		int index = 0;
		JSONArray recipients = new JSONArray();
		JSONArray outbox = new JSONArray();
		
		for (SelrofenUserValidatorResult mur : recipientUserResults) {
			for(Node node : mur.getNodes()) {
				SelrofenUserInterface recipient = mur.getUser();
				
				// A node is stored only if its user is non-null, has at least one app and yields
				// an identifier hash, so index may end below recipientNodesCount.
				if(null!=recipient && recipient.getApps().length>0) {

					String senderDeviceUsernameHash = null;
					if (node.getIdChain() != null && node.getIdChain().getNode() != null && node.getIdChain().getNode().getIdentifier() != null){
						senderDeviceUsernameHash = HexUtils.toHexString(node.getIdChain().getNode().getIdentifier());
					}

					if (senderDeviceUsernameHash != null){
						// Other users' device hashes go to the recipients list and the sender's
						// own devices to the outbox list; both kinds of node are encoded.
						if(!recipient.isSelf()) {
							recipients.put(senderDeviceUsernameHash);
						}
						else {
							outbox.put(senderDeviceUsernameHash);
						}

						recipientNodes.setNode(index++, node);
					}
				}
			}
		}
	
		// The serialized packet becomes the upload blob, and the serialized packet key is kept for
		// the receipt and the outbox.
		EncoderResult encodeResult = SelrofenSession.getActiveSession().getCryptoContext().encodePacket(pktPayload, recipientNodes);

		byte[] msgData = encodeResult.getPacket().serialize();
		byte[] msgKeys = encodeResult.getPacketKey().serialize();

		JSONObject meta = new JSONObject();
		try {
			meta.put("msgType", this.msgType.getMsgTypeString());
			meta.put("ttl", this.ttl);
			meta.put("bor", this.bor);
			meta.put("uname", SelrofenSession.getActiveSession().getUsernameHash());
			meta.put("appid", SelrofenSession.getActiveSession().getAppID());
			meta.put("devid", SelrofenSession.getActiveSession().getDeviceID());
			meta.put("ctr", SelrofenSession.getActiveSession().getSessionID());
			meta.put("recipients", recipients);
			meta.put("outbox", outbox);
			// hash is the hex SHA-256 of the serialized packet, binding the metadata to this exact
			// blob.
			meta.put("hash", HexUtils.toHexString(CryptoEngine.digest(msgData, null, Digest.sha256())));
			// vgroupid is written only for a non-empty group ID.
			if (this.convo != null && !this.convo.getVGroupID().isEmpty() ) {
				meta.put("vgroupid", this.convo.getVGroupID());
			}
		}
		catch (JSONException e) {
			Timber.e(e);
			return null;
		}

		byte[] sessionKey = SelrofenSession.getActiveSession().getSessionKey();
		// The metadata JSON is ciphered with the session key and then Base64-encoded below.
		byte[] jsonData = SelrofenCore.coreContext.getCipher().cipherSessionData(meta.toString(), sessionKey);

		if(null!=jsonData){
			String jsonBase64 = Base64Utils.toBase64String(jsonData);
			// The key is cached on the outbox only if getOutboxMessage has already created it.
			if(null!=this.outbox)
				this.outbox.setCachedKey(msgKeys);

			this.outputReceipt = new SelrofenComposeReceipt(msgData, jsonBase64, msgKeys);
			return this.outputReceipt;
		}

		return null;
	}

	/**
	 * Neither caches nor builds JSON metadata; it returns an EncryptedMessage with the packet, its
	 * key and switchboard app targets. The msgType argument drives the control and recovery
	 * checks, while the packet is tagged with the field msgType.
	 */
	public SelrofenComposeReceiptNew getComposeReceiptNew(SelrofenUserValidatorResult[] recipientUserResults, SelrofenMsgType msgType, long crsVersion) {
		int recipientNodesCount = 0;
		for(SelrofenUserValidatorResult rur : recipientUserResults) {
			recipientNodesCount += rur.getNodes().length;
		}
		
		// With no nodes, the only non-null result is a local-message receipt: exactly one
		// validator result with SELF_NO_OTHER_APPS, crsVersion of at least 2, a control-class
		// type, and a payload whose control holds an update, leave or destroy. Parse errors are
		// logged and fall through to null.
		if(recipientNodesCount == 0) {
			if(recipientUserResults.length == 1) {
				SelrofenAPICode userError = recipientUserResults[0].getAPICode();
				if(userError.getValue() == SelrofenAPICode.SELF_NO_OTHER_APPS) {
					if (crsVersion >= 2 && msgType.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
						// create local message receipt
						try {
							MessageProto.MessageBody.Control control = MessageProto.MessageBody.parseFrom(payload).getControl();
							if (control.hasUpdate() || control.hasLeave() || control.hasDestroy()) {
								Timber.i("Sending local CRS control message");
								return new SelrofenComposeReceiptNew(EncryptedMessage.Companion.getLOCAL_MESSAGE());
							}
						} catch (Exception e) {
							Timber.e(e);
						}
					}
				}
			}
			Timber.e("No recipient nodes found, message will not be sent");
			return null;
		}
		SelrofenArray recipientNodes = SelrofenArray.allocateNode(recipientNodesCount);
		
		ArrayList<SwitchboardProto.SwitchboardMessage.AppTarget> pushTokens = new ArrayList<>();
		ArrayList<SwitchboardProto.SwitchboardMessage.AppTarget> outboxTokens = new ArrayList<>();
		
		int index = 0;
		for (SelrofenUserValidatorResult mur : recipientUserResults) {
			SelrofenUserInterface recipient = mur.getUser();
			boolean sendingToSelf = recipient.isSelf();
			boolean collectAppId = true;
			// For recovery-type messages a retention bot's nodes are still encoded, but no push
			// target is added for them.
			if(recipient.getIsRetentionBot() && SelrofenMsgType.isRecoveryType(msgType)) {
				collectAppId = false;
				Timber.i("Skipping bot for room recovery request message");
			}
			
			for(Node node : mur.getNodes()) {
			    String domain = recipient.getDomain();
				// An empty domain falls back to one parsed from the user.
				if (ExtensionsKt.isEmpty(domain)) {
					Timber.i("Falling back to parsed domain for user %s", recipient.getServerIdHash());
					domain = ExtensionsKt.parseDomain(recipient);
				}
				// Nodes are not filtered here, so each must carry an id chain with an identifier,
				// and every counted slot gets filled.
				String appId = HexUtils.toHexString(node.getIdChain().getNode().getIdentifier());
				SwitchboardProto.SwitchboardMessage.AppTarget at = SwitchboardProto.SwitchboardMessage.AppTarget.newBuilder().setAppId(appId).setDomain(domain).build();
				// Own devices become outbox targets and other users' devices push targets.
				if (sendingToSelf) {
					outboxTokens.add(at);
				} else {
					if (collectAppId) {//this will skip the retention bot
						pushTokens.add(at);
					}
				}
			
				recipientNodes.setNode(index++, node);
			}
		}

		// encode the outgoing message
		EphemeralInfo pktEphemeralInfo = EphemeralInfo.fromValues(BigInteger.valueOf(ttl), BigInteger.valueOf(bor));
		// The packet is assembled as in getComposeReceipt, from the ttl, bor and payload fields.
		byte[] vGroupID = convo.getVGroupID().getBytes();
		PacketMeta pktMeta = PacketMeta.fromValues(pktEphemeralInfo, vGroupID, this.msgType.getValue());
		Payload pktPayload = Payload.fromValues(pktMeta, payload);
		EncoderResult encodeResult = SelrofenSession.getActiveSession().getCryptoContext().encodePacket(pktPayload, recipientNodes);
		byte[] msgData = encodeResult.getPacket().serialize();
		byte[] msgKeys = encodeResult.getPacketKey().serialize();
		
		EncryptedMessage msg = new EncryptedMessage(msgData, msgKeys, pushTokens, outboxTokens);
		return new SelrofenComposeReceiptNew(msg);
	}
	
	public SelrofenComposeReceipt getCachedComposeReceipt() {
		return this.outputReceipt;
	}
	
	public boolean hasCachedReceipt() {
		return this.outputReceipt != null;
	}
	
	/**
	 * Clears cached app key info on each accepted recipient, as addRecipient does for each new
	 * one.
	 */
	private void clearCachedUserKeys() {
		for(int i=0; i<recipients.size(); i++) {
			recipients.get(i).clearAppKeyInfo();
		}
	}
		
	/**
	 * Sum of attachment data lengths; 0 when there are none, and kept in a long so large totals
	 * don't overflow int.
	 */
	public long getTotalAttachmentSize() {
		long runningTotal = 0;
		
		for (SelrofenAttachment att : attachments) {
			runningTotal += att.getData().length;
		}

		return runningTotal;
	}

	/**
	 * The user is added and their cached app keys cleared only if the native session accepts them;
	 * duplicates are not checked here.
	 */
	public SelrofenStatus addRecipient(SelrofenUser recipient) {
		SelrofenStatus status = activeSessionEncodeAddRecipient(recipient);
		
		if(!status.isError()) {
			this.recipients.add(recipient);
			recipient.clearAppKeyInfo();
		}
		
		return status;
	}

	/**
	 * Created once per context; later calls return the same entry.
	 */
	public SelrofenOutbox getOutboxMessage() {
		if (outbox == null) {
			long timestamp = SelrofenCore.coreContext.getAppClock().getCurrentTime();
			// Sub-second part of the system clock in microseconds; e.g. 1,234,567 ms gives
			// 1,234,567,000 µs, and modulo 1,000,000 leaves 567,000.
			long usec = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis()) %
					    TimeUnit.SECONDS.toMicros(1);

			// The timestamp comes from the app clock, while usec above comes from the system
			// clock.
			outbox = activeSessionEncodeGetOutbox(this.getStatus(), timestamp);

			outbox.setvGroupID(convo.getVGroupID());
			outbox.setMsgTimestamp(timestamp);
			outbox.setUsec(usec);
			outbox.resetCleanupTime();
		}
		return outbox;
	}

	public void setContinueOnFailure(boolean continueOnFailure) {
		this.continueOnFailure = continueOnFailure;
	}
	
	public boolean getContinueOnFailure() {
		return continueOnFailure;
	}

	//native stuff
	private native String activeSessionBeginEncode(String msgType, String vGroupID, SelrofenStatus status);
	private native SelrofenComposeReceipt activeSessionEncodeGetReceipt(SelrofenStatus status, long timestamp, SelrofenMemberKeys[] userKeys);


	/**
	 * Static, so it reads no instance state; results return through the response object and the
	 * two output arguments.
	 */
	private native static SelrofenMessagePostResponse postMessageResult112(
			byte[] input, SelrofenAPICode apiCodeOutput, SelrofenStatus statusOutput);
	
	private native SelrofenOutbox activeSessionEncodeGetOutbox(SelrofenStatus output, long timestamp);
	private native SelrofenStatus activeSessionEncodeSetBOR(long bor);
	private native SelrofenStatus activeSessionEncodeSetTTL(long ttl);	
	private native SelrofenStatus activeSessionEncodeSetPayload(byte[] data);
	private native SelrofenStatus activeSessionEncodeAddRecipient(SelrofenUser recipient);
	private native SelrofenStatus activeSessionEndEncode();
}
