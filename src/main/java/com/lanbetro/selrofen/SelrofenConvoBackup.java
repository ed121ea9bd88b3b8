/*
 * Holds one conversation's backup data: its type, members, group id, timing values, title,
 * purpose, masters, meeting data, private properties payload, room key, generation and a format
 * version. Both constructors end in the 14-argument one, which turns an integer type code into the
 * enum and stores the other arguments. The room key and generation are kept only when the version
 * is 2 or higher, and supportsCRS checks the same threshold. Getters and setters pass arrays by
 * reference, and toString leaves out members, masters, byte arrays, generation and version.
 */
package com.lanbetro.selrofen;

public class SelrofenConvoBackup {

    /**
     * Each constant's code equals its ordinal (0, 1, 2), so getValue() and getType() give the same
     * number for the same constant.
     */
    public enum SelrofenConvoInfoType{
        PRIVATE_CHAT(0),
        SECURE_ROOM(1),
        GROUP_CONVERSATION(2);

        SelrofenConvoInfoType(int convoType){
            value = convoType;
        }
        int value;

        int getValue(){
            return value;
        }

        /**
         * Any room type other than SECURE_ROOM or GROUP_CONVERSATION ends in the default branch
         * and becomes PRIVATE_CHAT.
         */
        public static SelrofenConvoInfoType fromRoomType(SelrofenConvo.RoomType roomType) {
            switch (roomType) {
                case SECURE_ROOM:
                    return SECURE_ROOM;
                case GROUP_CONVERSATION:
                    return GROUP_CONVERSATION;
                case PRIVATE_CHAT:
                default:
                    return PRIVATE_CHAT;
            }
        }
    }

    private SelrofenConvoInfoType type;
    private String vgroupid;
    private SelrofenConvoMember[] membership;
    private long ttl;
    private long bor;
    private String title;
    private String purpose;
    private String[] masters;
    private String meetingId;
    private byte[] meetingKey;
    private byte[] privatePropertiesPayload;
    private byte[] roomKey;
    private long generation;
    private long version;

    public SelrofenConvoBackup(int type, SelrofenConvoMember[] membership, String vgroupid, long ttl,
                            long bor, String title, String purpose, String[] masters,
                            byte[] privatePropertiesPayload,
                            byte[] roomKey, long generation, long version) {
        // Backups without meeting data get an empty meeting id and a null meeting key.
        this(type, membership, vgroupid, ttl, bor, title, purpose, masters, "",
            null, privatePropertiesPayload, roomKey, generation, version);
    }

    public SelrofenConvoBackup(int type, SelrofenConvoMember[] membership, String vgroupid, long ttl,
                            long bor, String title, String purpose, String[] masters,
                            String meetingId, byte[] meetingKey, byte[] privatePropertiesPayload,
                            byte[] roomKey, long generation, long version) {
        // These codes match the enum ordinals. Any other code sets no type, so the field stays
        // null until setType is called.
        if (type == 0) {
            this.type = SelrofenConvoInfoType.PRIVATE_CHAT;
        } else if (type == 1) {
            this.type = SelrofenConvoInfoType.SECURE_ROOM;
        } else if (type == 2) {
            this.type = SelrofenConvoInfoType.GROUP_CONVERSATION;
        }
        // Arrays are stored as given, not copied, so later changes by the caller show up here.
        this.membership = membership;
        this.vgroupid = vgroupid;
        this.ttl = ttl;
        this.bor = bor;
        this.title = title;
        this.purpose = purpose;
        this.masters = masters;
        this.meetingId = meetingId;
        this.meetingKey = meetingKey;
        this.privatePropertiesPayload = privatePropertiesPayload;
        this.version = version;
        // room key and generation are only kept from version 2 on
        if (version >= 2) {
            this.roomKey = roomKey;
            this.generation = generation;
        }
    }

    /**
     * Returns the ordinal, which is the same integer code the constructor accepts, so the value
     * can be passed back into a new backup unchanged.
     */
    public int getType() {
        return type.ordinal();
    }

    public SelrofenConvoMember[] getMembership(){return membership;}

    public String getVgroupid() {
        return vgroupid;
    }

    public long getTtl() {
        return ttl;
    }

    public long getBOR() {
        return bor;
    }

    public String getTitle() {
        return title;
    }

    public String getPurpose() {
        return purpose;
    }

    public String[] getMasters() {
        return masters;
    }

    public void setType(SelrofenConvoInfoType type) {
        this.type = type;
    }

    public void setMembership(SelrofenConvoMember[] membership) { this.membership = membership;}

    public void setVgroupid(String vgroupid) {
        this.vgroupid = vgroupid;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public void setBOR(long bor) {
        this.bor = bor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setMasters(String[] masters) {
        this.masters = masters;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public byte[] getMeetingKey() {
        return meetingKey;
    }

    public void setMeetingKey(byte[] meetingKey) {
        this.meetingKey = meetingKey;
    }

    public byte[] getPrivatePropertiesPayload() {
        return privatePropertiesPayload;
    }

    public void setPrivatePropertiesPayload(byte[] privatePropertiesPayload) {
        this.privatePropertiesPayload = privatePropertiesPayload;
    }

    public byte[] getRoomKey() {
        return roomKey;
    }

    public void setRoomKey(byte[] roomKey) {
        this.roomKey = roomKey;
    }

    public long getGeneration() {
        return generation;
    }

    public void setGeneration(long generation) {
        this.generation = generation;
    }

    public long getVersion() {
        return version;
    }

    /**
     * Changing the version does not add or clear the room key or generation; it only changes what
     * supportsCRS reports.
     */
    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Uses the same version-2 threshold under which the constructor keeps the room key and
     * generation.
     */
    public boolean supportsCRS() {
        return getVersion() >= 2;
    }

    @Override public String toString() {
        return "SelrofenConvoBackup{" +
            "type=" + type +
            ", vgroupid='" + vgroupid + '\'' +
            ", ttl=" + ttl +
            ", bor=" + bor +
            ", title='" + title + '\'' +
            ", purpose='" + purpose + '\'' +
            ", meetingId='" + meetingId + '\'' +
            '}';
    }
}
