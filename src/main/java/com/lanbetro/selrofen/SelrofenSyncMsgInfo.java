/*
 * Carries one sync message's id, key, user and app id hashes, type and timestamp, and turns them
 * into a SelrofenInbox for a given conversation. The type enum is kept as its string form and
 * converted back whenever it is read.
 */
package com.lanbetro.selrofen;

public class SelrofenSyncMsgInfo {

    private String msgId;
    private byte[] msgKey;
    private String userIdHash;
    private String appIdHash;
    /**
     * Stored as the type string, not the enum; getMsgType converts it back.
     */
    private String msgType;
    private long timestamp;

    public SelrofenSyncMsgInfo(String msgId, byte[] msgKey, String userIdHash, String appIdHash, SelrofenMsgType msgType, long timestamp) {
        this.msgId = msgId;
        this.msgKey = msgKey;
        this.userIdHash = userIdHash;
        this.appIdHash = appIdHash;
        // The string is taken at construction, so a null msgType throws NullPointerException here.
        this.msgType = msgType.getMsgTypeString();
        this.timestamp = timestamp;
    }

    //---------------------------------------Getters---------------------------------------------

    public String getMsgId() {
        return msgId;
    }

    public byte[] getMsgKey() {
        return msgKey;
    }

    public String getUserIdHash() {
        return userIdHash;
    }

    public String getAppIdHash() {
        return appIdHash;
    }

    /**
     * Converted back from the stored string on each call; the result depends on
     * SelrofenMsgType.getMsgType for strings it does not know.
     */
    public SelrofenMsgType getMsgType() {
        return SelrofenMsgType.getMsgType(msgType);
    }

    public long getTimestamp() {
        return timestamp;
    }

    //Create an inbox message object from the information in this object
    public SelrofenInbox createMessageFromInfo(String convoId) {
        // Converts the string to the enum and back again, so the inbox gets the string of whatever
        // enum getMsgType returns, not the stored string itself.
        SelrofenMsgType msgTypeEnum = getMsgType();

        // The conversation id comes from the caller, and every other field comes from this object;
        // the key array is passed as the same reference.
        SelrofenInbox msg = new SelrofenInbox(msgTypeEnum.getMsgTypeString(),
                                                getMsgId(),
                                                convoId,
                                                getMsgKey(),
                                                getUserIdHash(),
                                                getAppIdHash(),
                                                getTimestamp());

        return msg;
    }
}
