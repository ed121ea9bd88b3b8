/*
 * Pairs each notification mode with a database code starting at 1, not 0; fromDatabaseValue scans
 * both constants, so a 0 or any other unknown code logs a warning and yields ALL.
 */
package com.lanbetro.selrofen;

import timber.log.Timber;

public enum NotificationMode {
    ALL(1),
    MENTIONS(2);

    private int databaseValue;

    NotificationMode(int databaseValue){
        this.databaseValue = databaseValue;
    }

    public int getDatabaseValue(){return databaseValue;}

    public static NotificationMode fromDatabaseValue(int databaseValue){
        for(NotificationMode mode: NotificationMode.values()){
            if(mode.getDatabaseValue() == databaseValue){
                return mode;
            }
        }

        Timber.w("Defaulting to ALL for value %d", databaseValue);

        return ALL;
    }
}
