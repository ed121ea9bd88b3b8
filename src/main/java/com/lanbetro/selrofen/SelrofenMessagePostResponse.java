package com.lanbetro.selrofen;

/**
 * What the server assigned to a posted message: its server message ID and its timestamp, in
 * seconds plus the sub-second part.
 */
public class SelrofenMessagePostResponse {

    private final String messageId;
    private final long timestamp;
    private final long msec;

    public SelrofenMessagePostResponse(String messageId, long timestamp, long msec) {
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.msec = msec;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getMsec() {
        return msec;
    }
}
