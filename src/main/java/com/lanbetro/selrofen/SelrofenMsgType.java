package com.lanbetro.selrofen;

/**
 * Describes the various types of supported Selrofen messages
 */
public enum SelrofenMsgType
{
	//                       INTEGER TYPE            REPRESENTED MESSAGE CLASS
    SELROFEN_MSGTYPE_UNSUPPORTED               (0,     SelrofenMsgClass.SELROFEN_MSGCLASS_UNSUPPORTED),       // Unsupported type
    /**
     * Negative values are allowed; getMsgType("-1000") parses to this entry.
     */
    SELROFEN_MSGTYPE_DECRYPTION_ERROR 			(-1000,	SelrofenMsgClass.SELROFEN_MSGCLASS_DECRYPTION_ERROR),
    
    SELROFEN_MSGTYPE_TXT                       (1000,  SelrofenMsgClass.SELROFEN_MSGCLASS_TXT),              // Text message
    SELROFEN_MSGTYPE_KEYVERIFICATION           (3000,  SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION),    // Key validation primitive
    SELROFEN_MSGTYPE_CTRL_CREATEROOM           (4001,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),          // Convo create control message
    SELROFEN_MSGTYPE_CTRL_MODIFYROOMMEMBERS    (4002,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),          // Convo modify convo membership control message
    SELROFEN_MSGTYPE_CTRL_LEAVEROOM            (4003,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),          // Convo exit control message
    SELROFEN_MSGTYPE_CTRL_MODIFYROOMPARAMS     (4004,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),          // Convo modify properties control message
    SELROFEN_MSGTYPE_CTRL_DELETEROOM           (4005,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),          // Convo delete control message
    SELROFEN_MSGTYPE_CTRL_ROOMWTF              (4006,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),          // Convo encrypted message decryption failure notification control message
    SELROFEN_MSGTYPE_CTRL_ROOMTITF             (4007,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),          // Convo decryption failure acknowledged control message
    SELROFEN_MSGTYPE_CTRL_ROOMWTH              (4008,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),          // Convo encrypted message expected history control message
    SELROFEN_MSGTYPE_CTRL_ROOMTITH             (4009,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),          // Convo decryption failure history received control message
    SELROFEN_MSGTYPE_CTRL_SYNCDELETECONVO      (4010,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),          // Convo delete sync control message
    SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE    (4011,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),          // Message delete sync control message
    /**
     * 4013 has no entry, so that value maps to UNSUPPORTED in both type and class lookups.
     */
    SELROFEN_MSGTYPE_CTRL_MESSAGEATTRIBUTEMESSAGE		(4012,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),  // Message attribute control message
    SELROFEN_MSGTYPE_CTRL_MODIFYPRIVATEPROPERTY    		(4014,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),  // Convo modify properties control message - private
    SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST        (4015,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),  // Convo key recovery request control message
    SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_RESPONSE       (4016,  SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL),  // Convo key recovery response control message

    SELROFEN_MSGTYPE_FILESHAREMESSAGE          (6000,  SelrofenMsgClass.SELROFEN_MSGCLASS_FILE),             // File share information
    SELROFEN_MSGTYPE_CALL_MESSAGE              (7000,  SelrofenMsgClass.SELROFEN_MSGCLASS_CALL),             // Call primitive
    SELROFEN_MSGTYPE_LOCATION_MESSAGE          (8000,  SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION),         // Location info message
    SELROFEN_MSGTYPE_EDIT_MESSAGE				(9000,  SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT),				// Edit primitive
    SELROFEN_MSGTYPE_REACTION_MESSAGE			(9100,  SelrofenMsgClass.SELROFEN_MSGCLASS_REACTION), 		// Reaction primitive
    SELROFEN_MSGTYPE_READ_RECEIPT_MESSAGE		(9200,  SelrofenMsgClass.SELROFEN_MSGCLASS_READ_RECEIPT);		// Read receipt primitive

    private int typeIntVal;
    private SelrofenMsgClass msgClass;

    SelrofenMsgType(int typeIntVal, SelrofenMsgClass msgClass)
    {
        this.typeIntVal = typeIntVal;
        this.msgClass   = msgClass;
    }

    /**
     * Gets the integer value representation of the message type
     *
     * @return The integer based message type
     */
    public int getValue()
    {
        return this.typeIntVal;
    }

    /**
     * Gets the message type as a string encoded value
     *
     * @return A string representation of the int message type value
     */
    public String getMsgTypeString()
    {
        return Integer.toString(this.typeIntVal);
    }

    /**
     * Returns a message type from an integer
     *
     * @param  type An integer representation of the message type
     * @return The message type
     */
    public static SelrofenMsgType getMsgType(int type)
    {
        // Unknown integers return UNSUPPORTED rather than null.
        SelrofenMsgType msgType = SELROFEN_MSGTYPE_UNSUPPORTED;
        for (SelrofenMsgType selrofenMsgType : SelrofenMsgType.values())
        {
            if (selrofenMsgType.typeIntVal == type)
            {
                msgType = selrofenMsgType;
                break;
            }
        }

        return msgType;
    }

    /**
     * Returns a message type from a string
     *
     * @param type A string representation of the message type
     * @return A message type
     */
    public static SelrofenMsgType getMsgType(String type)
    {
        // The literal text "null" is treated like a null reference, in any case.
        if (type == null || type.equalsIgnoreCase("null"))
        {
            return SELROFEN_MSGTYPE_UNSUPPORTED;
        }

        // Any other non-numeric text throws NumberFormatException here.
        return getMsgType(Integer.parseInt(type));
    }

    /**
     * Returns the message class related to this message type
     *
     * @return A message class instance
     */
    public SelrofenMsgClass getMsgClass()
    {
        return this.msgClass;
    }

    /**
     * Returns a message type's related message class from an integer message type
     *
     * @param type An integer representation of the message type
     * @return A message class instance
     */
    public static SelrofenMsgClass getMsgClass(int type)
    {
        // Exact entries are checked first; 7000 already has an entry, so the 7000 fallback below
        // is never reached.
        for (SelrofenMsgType msgType : values())
        {
            if (msgType.typeIntVal == type) return msgType.msgClass;
        }

        // Base type values without an exact entry
        if (type == 4000) return SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL;
        if (type == 7000) return SelrofenMsgClass.SELROFEN_MSGCLASS_CALL;

        return SelrofenMsgClass.SELROFEN_MSGCLASS_UNSUPPORTED;
    }

    /**
     * Returns a messaage type's related message class from a string message type
     *
     * @param type A string representation of the message type
     * @return A message class instance
     */
    public static SelrofenMsgClass getMsgClass(String type)
    {
        // Unlike getMsgType(String), null or non-numeric input throws here.
        return getMsgClass(Integer.parseInt(type));
    }

    /**
     * Only the decryption-failure and key-recovery control types count; WTH and TITH do not.
     */
    public static boolean isRecoveryType(SelrofenMsgType msgType)
    {
        switch(msgType) {
            case SELROFEN_MSGTYPE_CTRL_ROOMWTF:
            case SELROFEN_MSGTYPE_CTRL_ROOMTITF:
            case SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST:
            case SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_RESPONSE:
                return true;
            default:
                return false;
        }
    }
}
