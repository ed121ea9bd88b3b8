/*
 * For each vGroupID in Selrofen_Convo, this queries that group's read messages, leaving out seven
 * control and edit types, and orders them newest first. It then writes the first row's _id into
 * the convo's lastVisibleMessageID. The convo cursor drives an outer loop, and a fresh message
 * cursor is opened and closed for each convo. Convos with no qualifying message keep their current
 * value.
 */
package com.lanbetro.db

import android.content.ContentValues
import android.content.Context

import com.lanbetro.selrofen.SelrofenDBAdapter
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgType

import net.zetetic.database.sqlcipher.SQLiteDatabase

import timber.log.Timber

/**
 * A migration used to update each Convo's lastVisibleMessageID to its newest read, visible message
 */
class SelrofenConvoLastMessageIDMigration : MigrationHelper.Migration {
    /**
     * Returns false on failure; a failure for any convo ends the loop through the outer catch and
     * leaves later convos unchanged.
     */
    override fun performMigration(context: Context, database: SQLiteDatabase): Boolean {
        try {
            Timber.d("Running SelrofenConvo lastMessageID migration")
            val convoQuery = database.query(
                "Selrofen_Convo",
                arrayOf("vGroupID"),
                null,
                null,
                null,
                null,
                null
            )
            convoQuery.let { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val groupId = cursor.getString(cursor.getColumnIndex("vGroupID"))
                        // readState is matched against READ's ordinal passed as a string argument.
                        // Example: for read messages at timestamps 300 (an edit message), 200
                        // (text) and 100, the edit is excluded and the DESC order puts 200 first,
                        // so its _id is chosen.
                        val messageQuery = database.query(
                            "Selrofen_Message",
                            arrayOf("_id", "messageClass"),
                            "vGroupID = ? AND readState = ? AND messageType != ? AND messageType != ? AND messageType != ? AND messageType != ? AND messageType != ? AND messageType != ? AND messageType != ?",
                            arrayOf(groupId, SelrofenMessage.ReadState.READ.ordinal.toString(), SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMWTF.msgTypeString, SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST.msgTypeString, SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMTITF.msgTypeString, SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_RESPONSE.msgTypeString, SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE.msgTypeString, SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MESSAGEATTRIBUTEMESSAGE.msgTypeString, SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE.msgTypeString),
                            null,
                            null,
                            "timestamp DESC"
                        )
                        messageQuery.let { query ->
                            if (query.moveToFirst()) {
                                val messageId = query.getInt(query.getColumnIndex("_id"))
                                // Only the first, newest row is read, and an _id of -1 or lower is
                                // not written.
                                if (messageId > -1) {
                                    val values = ContentValues().apply { put("lastVisibleMessageID", messageId) }
                                    // The update is issued on SelrofenDBAdapter.getDatabase(), not
                                    // on the database parameter, and matches by vGroupID. A count
                                    // of zero is only logged.
                                    val numUpdated = SelrofenDBAdapter.getDatabase().update("Selrofen_Convo", values, "vGroupID = ?", arrayOf(groupId))
                                    Timber.i("Updated lastVisibleMessageID for $groupId to $messageId. Success: ${numUpdated > 0}")
                                }
                            }
                            query.close()
                        }
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }
        return true
    }
}
