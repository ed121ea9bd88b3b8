/*
 * Pairs each call message kind with a fixed integer code and looks kinds up by code.
 */
package com.lanbetro.selrofen;

import timber.log.Timber;

public enum CallMsgType {
    CALL_START(0),
    CALL_SUMMARY(1),
    SILENT_RING(2);

    private int value;

    CallMsgType(int value){
        this.value = value;
    }

    public int getValue(){
        return value;
    }

    /**
     * Scans all three constants; an unmatched code such as 7 logs a warning and yields CALL_START,
     * never null.
     */
    public static CallMsgType fromValue(int value){
        for(CallMsgType type : CallMsgType.values()){
            if(type.getValue() == value){
                return type;
            }
        }

        Timber.w("Defaulting to CALL_START for value %d", value);

        return CALL_START;
    }
}
