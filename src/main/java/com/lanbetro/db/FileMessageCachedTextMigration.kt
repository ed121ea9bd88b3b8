/*
 * Re-saves every file-share message so each is written again through its own save path. Rows of
 * that type are read for their _id and messageClass and turned into outbox or inbox objects. Only
 * after the cursor is closed are changeMade and save called on each.
 */
package com.lanbetro.db

import android.content.Context

import com.lanbetro.selrofen.SelrofenInbox
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenOutbox

import net.zetetic.database.sqlcipher.SQLiteDatabase

import timber.log.Timber

class FileMessageCachedTextMigration : MigrationHelper.Migration {
    override fun performMigration(context: Context, database: SQLiteDatabase): Boolean {
        Timber.i("Running file message cachedText migration")
        try {
            val cursor = database.query(
                "Selrofen_Message",
                arrayOf(
                    "_id",
                    "messageClass"
                ),
                "messageType = ?",
                arrayOf(SelrofenMsgType.SELROFEN_MSGTYPE_FILESHAREMESSAGE.msgTypeString),
                null,
                null,
                null)
            val messages : MutableList<SelrofenMessage> = mutableListOf()
            cursor.use {
                if (it.moveToFirst()) {
                    do {
                        val messageID = it.getInt(it.getColumnIndex("_id"))
                        // Message class 2 marks an outgoing message
                        val messageClass = it.getInt(it.getColumnIndex("messageClass"))
                        // Any class other than SELROFEN_OUTBOX_MSG_CLASS is loaded as an inbox
                        // message.
                        messages.add(if (messageClass == SelrofenMessage.SELROFEN_OUTBOX_MSG_CLASS) SelrofenOutbox(messageID) else SelrofenInbox(messageID))
                    } while (it.moveToNext())
                }
            }
            messages.forEach {
                it.changeMade()
                it.save()
            }
        } catch (exception: Exception) {
            // An exception stops the remaining saves, yet the method still returns true.
            Timber.e(exception)
        }
        return true
    }
}
