/*
 * Holds one payload's ttl, bor, vgroupId, message type and content bytes, set only by the
 * constructor and read back through getters with no setters.
 */
package com.lanbetro.selrofen;

public class SelrofenPayload {

    private long ttl;
    private long bor;
    private String vgroupId;
    private int messageType;
    private byte[] contentData;

    public SelrofenPayload(long ttl, long bor, String vgroupId, long messageType, byte[] contentData) {
        this.ttl = ttl;
        this.bor = bor;
        this.vgroupId = vgroupId;
        // messageType arrives as a long but is kept as an int; the cast keeps only the low 32
        // bits, so 4294967297 becomes 1.
        this.messageType = (int) messageType;
        this.contentData = contentData;
    }

    public long getTtl() { return ttl; }
    public long getBor() { return bor; }
    public String getVgroupId() { return vgroupId; }
    public int getMessageType() { return messageType; }
    /**
     * Returns the stored array itself, so changes to it show up in this payload.
     */
    public byte[] getContentData() { return contentData; }

}
