/*
 * Pairs each call status with a fixed integer code from 0 to 3; fromValue maps any other code,
 * such as -1, to START after logging a warning, so lookups never return null.
 */
package com.lanbetro.selrofen;

import timber.log.Timber;

public enum CallStatus {
    START(0),
    COMPLETED(1),
    MISSED(2),
    CANCELED(3);

    private int value;

    CallStatus(int value){
        this.value = value;
    }

    public int getValue(){
        return value;
    }

    public static CallStatus fromValue(int value){
        for(CallStatus status : CallStatus.values()){
            if(status.getValue() == value){
                return status;
            }
        }

        Timber.w("Defaulting to START for value %d", value);
        return START;
    }
}
