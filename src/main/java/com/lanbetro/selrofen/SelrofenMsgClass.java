package com.lanbetro.selrofen;

import com.selrofen.util.ExtensionsKt;

import timber.log.Timber;

/**
 * Describes the various classes of a Selrofen message
 */
public enum SelrofenMsgClass
{
    /**
     * The order value is unrelated to declaration order; getMsgClass(String) scans in declaration
     * order and returns the first match, so a subType of 'x' acts as a wildcard for any second
     * character.
     */
    SELROFEN_MSGCLASS_UNSUPPORTED(0,           'x', 'x'), // Unsupported message type
    SELROFEN_MSGCLASS_DECRYPTION_ERROR(-1,     'x', 'x'), // Decryption error message type
    SELROFEN_MSGCLASS_TXT(1,                   '1', 'x'), // Text message type
    SELROFEN_MSGCLASS_KEYVALIDATION(2,         '3', 'x'), // Room key validation type
    SELROFEN_MSGCLASS_CONTROL(3,               '4', 'x'), // Convo control message type
    SELROFEN_MSGCLASS_FILE(4,                  '6', 'x'), // File share type
    SELROFEN_MSGCLASS_CALL(5,                  '7', 'x'), // Call type
    SELROFEN_MSGCLASS_LOCATION(6,              '8', 'x'), // Location type
    /**
     * EDIT must stay after REACTION and READ_RECEIPT, so that its 'x' only matches "9?" strings
     * not already matched by a specific subType; "91" and "92" resolve to their own classes.
     */
    SELROFEN_MSGCLASS_REACTION(8,              '9', '1'), // Reaction type
    SELROFEN_MSGCLASS_READ_RECEIPT(9,  		'9', '2'), // Read receipt type
    SELROFEN_MSGCLASS_EDIT(7,                  '9', 'x');  // Edit type

    private int  order;
    private char srvType;
    private char subType;

    SelrofenMsgClass(int order, char srvType, char subType)
    {
        this.order   = order;
        this.srvType = srvType;
        this.subType = subType;
    }

    /**
     * Gets the integer value of the message class type
     *
     * @return The integer value of the type
     */
    public int getValue()
    {
        return this.order;
    }

    /**
     * Gets the message class instance from a server based string description
     *
     * @param msgType The server based message type
     * @return An equivalent message class instance
     */
    public static SelrofenMsgClass getMsgClass(String msgType)
    {
        SelrofenMsgClass type = null;
        if (!ExtensionsKt.isEmpty(msgType))
        {
            for (SelrofenMsgClass msgClass : SelrofenMsgClass.values())
            {
                // charAt(1) is only evaluated when subType is not 'x' and the string has a second
                // character, so a one-character string like "9" falls through to EDIT.
                if (msgClass.srvType == msgType.charAt(0) && (msgClass.subType == 'x' || (msgType.length() > 1 && msgClass.subType == msgType.charAt(1))))
                {
                    type = msgClass;
                    break;
                }
            }
        }

        // Empty, null or unmatched input never returns null; it falls back to UNSUPPORTED and logs
        // a warning.
        if (type == null)
        {
            type = SELROFEN_MSGCLASS_UNSUPPORTED;
            Timber.w("Defaulting to UNSUPPORTED for msgType: %s", msgType);
        }

        return type;
    }
}
