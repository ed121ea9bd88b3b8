package com.lanbetro.selrofen;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import timber.log.Timber;

/**
 * Static helpers over the Selrofen_Tombstone table, keyed by vgroupid; every method rejects a null or
 * empty id.
 */
public class SelrofenTombstone {
    //Check to see if a tombstone record exists
    public static boolean doesTombstoneExist(String vGroupId) {
        //Verify vGroupID parameter is not null or empty
        if (TextUtils.isEmpty(vGroupId)) {
            Timber.e("Missing vGroupID");

            return false;
        }

        //Query
        String whereClause = String.format("%s = ?", Schema.KEY_vGroupID);
        // A parameterized query, so the id is bound as a value and not built into the SQL text.
        Cursor cursor = SelrofenDBAdapter.getDatabase().query(Schema.TABLE_NAME, null, whereClause, new String[] { vGroupId }, null, null, null);

        //Move to first record
        boolean success = cursor.moveToFirst();

        //Close
        cursor.close();

        //Return
        return success;
    }

    //Insert/Update tombstone record
    public static boolean writeTombstone(String vGroupId) {
        //Verify vGroupID parameter is not null or empty
        if (TextUtils.isEmpty(vGroupId)) {
            Timber.e("Missing vGroupID");

            return false;
        }

        //Write tombstone record
        Timber.i("Writing tombstone for vGroupID: %s", vGroupId);
        ContentValues values = new ContentValues();
        values.put(Schema.KEY_vGroupID, vGroupId);
        // insertWithOnConflict returns -1 on error, so success means a row id above 0.
        long success = SelrofenDBAdapter.getDatabase().insertWithOnConflict(Schema.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        //Return
        return (success > 0);
    }

    //Remove tombstone record if exists
    public static boolean removeTombstone(String vGroupId) {
        //Verify vGroupID parameter is not null or empty
        if (TextUtils.isEmpty(vGroupId)) {
            Timber.e("Missing vGroupID");

            return false;
        }

        //Make sure it exists
        if (!doesTombstoneExist(vGroupId)) {
            Timber.e("Tombstone does not exist");

            //Already removed, this should be fine anyways
            return true;
        }

        Timber.i("Removing tombstone for vGroupID: %s", vGroupId);

        //Remove tombstone record
        String whereClause = String.format("%s = ?", Schema.KEY_vGroupID);
        // Deletes every row with this vgroupid, so duplicates from repeated writes are removed
        // together.
        int success = SelrofenDBAdapter.getDatabase().delete(Schema.TABLE_NAME, whereClause, new String[] { vGroupId });

        //Return
        return (success > 0);
    }

    //-----------------------------------------------------------------------

    //Database schema for tombstones
    protected static final class Schema implements BaseColumns {
        public static final String TABLE_NAME = "Selrofen_Tombstone";

        public static final String KEY_vGroupID = "vgroupid";

        //Create table
        public static final String CREATE_TABLE = String.format("CREATE TABLE %s (" + "%s INTEGER PRIMARY KEY, " + "%s TEXT" + ");", TABLE_NAME, _ID, KEY_vGroupID);
    }
}
