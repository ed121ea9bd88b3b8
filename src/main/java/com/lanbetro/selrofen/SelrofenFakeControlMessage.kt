/*
 * Stores one timestamp per conversation vGroupID in a SQLite table. Setters flag the object as
 * changed through changeMade, and save defers to the base class first, then either updates the row
 * by id or inserts a new one and records its row id. The companion looks up or deletes rows by
 * vGroupID. Nothing makes vGroupID unique, so lookup returns whichever matching row the cursor
 * yields first, while delete removes all matches.
 */
package com.lanbetro.selrofen

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns

class SelrofenFakeControlMessage(vGroupId: String, msgTimestamp: Long) : SelrofenDBObject() {

    var vGroupID: String = vGroupId
        set(value) {
            field = value
            changeMade()
        }
    var timestamp: Long = msgTimestamp
        set(value) {
            field = value
            changeMade()
        }

    override fun save(): Boolean {
        // The base class's save decides whether writing proceeds; when it returns false, the table
        // is left untouched.
        if (!super.save()) {
            return false
        }

        val values = ContentValues()
        values.put(SelrofenFakeControlMessage.Schema.KEY_vGroupID, vGroupID)
        values.put(SelrofenFakeControlMessage.Schema.KEY_timestamp, timestamp)

        // Objects returned by getFakeControlMessageForVGroupId are built without the stored row's
        // _id, so their id does not point at the row they were read from.
        if (id != -1) {
            // Row already exists, update it.
            return SelrofenDBAdapter.getDatabase().update(SelrofenFakeControlMessage.Schema.TABLE, values, "_id=?", arrayOf(id.toString())) > 0
        } else {
            // New row, insert or replace it
            id = SelrofenDBAdapter.getDatabase().replace(SelrofenFakeControlMessage.Schema.TABLE, null, values).toInt()

            // -1 if insert fails
            return id > -1
        }
    }

    class Schema : BaseColumns {
        companion object {
            const val TABLE = "Fake_Control_Message"
            const val KEY_vGroupID = "vGroupId"
            const val KEY_timestamp = "timeStamp"

            /**
             * With _id declared INTEGER PRIMARY KEY it is the SQLite rowid, which replace returns;
             * timeStamp defaults to -1 when an insert omits it.
             */
            val CREATE_TABLE: String = String.format(
                "CREATE TABLE %s (" +
                        "%s INTEGER PRIMARY KEY, " +
                        "%s TEXT, " +
                        "%s INTEGER DEFAULT -1 " +
                        ");",
                TABLE,
                BaseColumns._ID,
                KEY_vGroupID,
                KEY_timestamp
            )
        }
    }

    companion object {
        /**
         * Obtain the single fake control message locally for a conversation
         * @param vGroupId String vGroupId for conversation
         * @return SelrofenFakeControlMessage The fake control message related to this conversation, or null
         */
        fun getFakeControlMessageForVGroupId(vGroupId: String): SelrofenFakeControlMessage? {
            // Null columns reads every column, and no order is given, so with several rows for one
            // vGroupID the returned row is not defined.
            val cursor = SelrofenDBAdapter.getDatabase().query(SelrofenFakeControlMessage.Schema.TABLE,
                null,
                SelrofenFakeControlMessage.Schema.KEY_vGroupID + " = ?",
                arrayOf(vGroupId),
                null,
                null,
                null)

            cursor.use {
                if (it.moveToFirst()) {
                    val vgroupId = it.getString(it.getColumnIndex(SelrofenFakeControlMessage.Schema.KEY_vGroupID))
                    val timestamp = it.getLong(it.getColumnIndex(SelrofenFakeControlMessage.Schema.KEY_timestamp))

                    return SelrofenFakeControlMessage(
                        vgroupId, timestamp)
                }
            }
            return null
        }

        /**
         * Remove fake control message for a conversation
         * @param vGroupId String vGroupId of conversation
         */
        fun deleteFakeControlMessageForVGroupId(vGroupId: String) {
            val cursor = SelrofenDBAdapter.getDatabase().query(
                SelrofenFakeControlMessage.Schema.TABLE,
                null,
                SelrofenFakeControlMessage.Schema.KEY_vGroupID + " = ?",
                arrayOf(vGroupId),
                null,
                null,
                null)
            // The query only checks that a match exists; delete then removes every row with this
            // vGroupID.
            if (cursor.moveToFirst())
                SelrofenDBAdapter.getDatabase().delete(SelrofenFakeControlMessage.Schema.TABLE, SelrofenFakeControlMessage.Schema.KEY_vGroupID + " = ?", arrayOf(vGroupId))
            cursor.close()
        }
    }
}
