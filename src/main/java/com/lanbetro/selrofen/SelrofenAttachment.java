package com.lanbetro.selrofen;

/**
 * SelrofenAttachment - Class to wrap attachment data
 */
@Deprecated
public class SelrofenAttachment {

    /**
     * Only a container for the bytes; type and recordingLength are never set here, so they stay
     * null and 0.
     */
    private byte[] data;
    private SelrofenAttachmentType type;
    private int id;
    private int recordingLength;
    /**
     * Never read or written in this class.
     */
    private static String magicFilePath;

    /**
     * Constructor
     * @param bytes attachment data
     * @param inID attachment identifier
     */
    public SelrofenAttachment(byte[] bytes, int inID) {
        // id is set after the data, so it overrides the default of 0.
        this(bytes);
        id = inID;
    }

    /**
     * Constructor
     * @param bytes attachment data
     */
    public SelrofenAttachment(byte[] bytes) {
        data = bytes;
    }

    /**
     * @return the recording length
     */
    public int getRecordingLength() { return recordingLength;  }

    /**
     * @return the identifier for this attachment
     */
    public int getID() { return id; }
    public void setID(int inID) { id = inID; }

    /**
     * @return attachment type
     */
    public SelrofenAttachmentType getType() { return type; }

    /**
     * @return attachment data bytes
     */
    public byte[] getData() { return data; }

}
