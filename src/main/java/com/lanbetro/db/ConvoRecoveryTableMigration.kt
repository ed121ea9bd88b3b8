/*
 * Reads every row of Selrofen_Convo and hands each conversation's stored control message, and then
 * its stored leave messages, to SelrofenConvo. Message IDs come from the lastControlMessageID
 * column and from Selrofen_Convo_LeaveMessages rows keyed by the convo's _id. Each ID is turned
 * into a message through the repository with blockingGet, so the whole walk runs synchronously on
 * the calling thread. Leave messages are only looked at for convos whose control message was
 * found.
 */
package com.lanbetro.db

import android.content.Context
import android.provider.BaseColumns

import com.lanbetro.SelrofenCore
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter

import net.zetetic.database.sqlcipher.SQLiteDatabase

import timber.log.Timber

class ConvoRecoveryTableMigration : MigrationHelper.Migration {
    override fun performMigration(context: Context, database: SQLiteDatabase): Boolean {
        Timber.i("Running ConvoRecoveryTableMigration")
        try {
            val cursor = database.query(
                "Selrofen_Convo",
                arrayOf(
                    BaseColumns._ID,
                    "vGroupID",
                    "lastControlMessageID"
                ),
                null,
                null,
                null,
                null,
                null
            )
            if (cursor.moveToFirst()) {
                do {
                    // Column indexes 0 to 2 follow the order of the projection above: _id,
                    // vGroupID, lastControlMessageID.
                    val convoID = cursor.getInt(0)
                    val vGroupID = cursor.getString(1)
                    val controlMessageID = cursor.getInt(2)
                    Timber.d("Found control message ID $controlMessageID for convo $vGroupID")
                    // Negative IDs are skipped, and with them the convo's leave messages, since
                    // those are read only inside this branch.
                    if (controlMessageID >= 0) {
                        val controlMessage = SelrofenCore.coreContext.messageRepository.getMessage(controlMessageID).blockingGet().value
                        if (controlMessage != null) {
                            Timber.d("Saving control message info for convo $vGroupID: $controlMessageID")
                            SelrofenConvo.setLastControlMessage(controlMessage)
                            // This inner catch keeps a failure while reading one convo's leave
                            // messages from stopping the outer loop over convos.
                            try {
                                val leaveCursor = database.query(
                                    "Selrofen_Convo_LeaveMessages",
                                    arrayOf("messageID"),
                                    "convoID = ?",
                                    arrayOf(convoID.toString()),
                                    null,
                                    null,
                                    null
                                )
                                if (leaveCursor.moveToFirst()) {
                                    Timber.d("Found leave messages for $vGroupID")
                                    do {
                                        val leaveMessageID = leaveCursor.getInt(0)
                                        // Negative leave-message IDs are ignored without logging,
                                        // while missing messages are logged and skipped.
                                        if (leaveMessageID >= 0) {
                                            val leaveMessage = SelrofenCore.coreContext.messageRepository.getMessage(leaveMessageID).blockingGet().value
                                            if (leaveMessage != null) {
                                                Timber.d("Saving leave message info for convo $vGroupID: $leaveMessageID")
                                                SelrofenConvo.addLeaveMessage(leaveMessage)
                                            } else {
                                                Timber.i("Leave message $leaveMessageID does not exist for $vGroupID")
                                            }
                                        }
                                    } while (leaveCursor.moveToNext())
                                }
                                leaveCursor.close()
                            } catch (e: Exception) {
                                Timber.e(e)
                            }
                        } else {
                            Timber.i("Control message $controlMessageID does not exist for $vGroupID")
                        }
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
            Timber.i("Finished running ConvoRecoveryTableMigration")
        } catch (e: Exception) {
            Timber.e(e)
            // Errors reaching this catch end the walk for all remaining convos. They are reported
            // at ERROR severity, and the method still returns true.
            SelrofenBugReporter.report(e, Severity.ERROR)
            Timber.i("Failed to run ConvoRecoveryTableMigration but continuing anyway")
        }
        // True is returned even after the catch above, so a failed run is never signalled as a
        // failure to the caller.
        return true
    }
}
