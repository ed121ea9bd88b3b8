/*
 * Copies the call event ID out of each call message's serialized payload into that message's
 * callEventID column. Call-type rows are read with their _id, messageID and payload. Each payload
 * is parsed as MessageProto.MessageBody, and when it carries a call message with start info and a
 * non-empty eventID, the row is updated by _id. Failures are logged, and the method returns true
 * regardless.
 */
package com.lanbetro.db

import android.content.ContentValues
import android.content.Context

import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.proto.MessageProto

import net.zetetic.database.sqlcipher.SQLiteDatabase

import timber.log.Timber

class SelrofenMessageCallEventIDMigration : MigrationHelper.Migration {
    override fun performMigration(context: Context, database: SQLiteDatabase): Boolean {
        try {
            Timber.d("Running SelrofenMessage callEventID migration")
            val cursor = database.query("Selrofen_Message", arrayOf("_id", "messageID", "messagePayload"), "messageType = ?", arrayOf(SelrofenMsgType.SELROFEN_MSGTYPE_CALL_MESSAGE.msgTypeString), null, null, null)
            cursor.let {
                if (it.moveToFirst()) {
                    do {
                        // _id is read as a string because it is only used as the where argument of
                        // the update.
                        val messageId = it.getString(it.getColumnIndex("_id"))
                        val messageIdString = it.getString(it.getColumnIndex("messageID"))
                        val messagePayload = it.getBlob(it.getColumnIndex("messagePayload"))
                        // The per-row try lets one unparseable payload be logged and reported
                        // without stopping the remaining rows.
                        try {
                            val messageBody = MessageProto.MessageBody.parseFrom(messagePayload)
                            if (messageBody.hasCallmessage() && messageBody.callmessage.hasStartInfo()) {
                                val callEventId = messageBody.callmessage.startInfo.eventID
                                if (!callEventId.isNullOrEmpty()) {
                                    Timber.i("Updating message $messageIdString payload with event ID $callEventId")
                                    val values = ContentValues().apply { put("callEventID", callEventId) }
                                    val numUpdated = database.update("Selrofen_Message", values, "_id = ?", arrayOf(messageId))
                                    // Exactly one row should match an _id. Any other count is
                                    // logged, not thrown.
                                    if (numUpdated != 1) {
                                        Timber.e("Unable to update message $messageIdString")
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                            SelrofenBugReporter.report(e)
                        }
                    } while (it.moveToNext())
                }
                it.close()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return true
    }
}
