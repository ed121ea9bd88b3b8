/*
 * Deletes stored files that no file-share message refers to. Every file-share payload is parsed as
 * a MessageProto.MessageBody to collect its file GUIDs. Then the encrypted and the decrypted file
 * directories are each scanned, and any file whose name without extension is absent from that list
 * is removed. Deleted counts and freed bytes are logged per directory, and the method returns true
 * whatever happens.
 */
package com.lanbetro.db

import android.content.Context

import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.proto.MessageProto
import com.selrofen.util.decryptedFileDirectory
import com.selrofen.util.encryptedFileDirectory

import net.zetetic.database.sqlcipher.SQLiteDatabase

import timber.log.Timber

class FileMessageCleanupMigration : MigrationHelper.Migration {
    override fun performMigration(context: Context, database: SQLiteDatabase): Boolean {
        try {
            Timber.d("Generating lists of files")
            val cursor = database.query(
                    "Selrofen_Message",
                    arrayOf(
                            "messagePayload"
                    ),
                    "messageType = ?",
                    arrayOf(SelrofenMsgType.SELROFEN_MSGTYPE_FILESHAREMESSAGE.msgTypeString),
                    null,
                    null,
                    null)
            val files = mutableListOf<MessageProto.MessageBody.File>()
            cursor.use {
                if (it.moveToFirst()) {
                    do {
                        val messagePayload = it.getBlob(it.getColumnIndexOrThrow("messagePayload"))
                        try {
                            // A payload that fails to parse is only logged, so its GUID is missing
                            // from the list and its files are treated as unreferenced below.
                            files += MessageProto.MessageBody.parseFrom(messagePayload).file
                        } catch (e: Exception) {
                            Timber.e("Unable to process file message: ${e.message}")
                            Timber.e(e)
                        }
                    } while (it.moveToNext())
                }
            }
            // This List is searched linearly by contains for every file in both directories.
            val guids = files.map { it.fileMetadata.guid }.toList()
            Timber.i("Found ${guids.size} files in the database")

            // Delete encrypted files that are not in the database
            Timber.i("Deleting encrypted files that are not in the database")
            var encryptedFilesDeletedCount = 0
            var encryptedFilesBytesFreed = 0L
            context.encryptedFileDirectory.listFiles().forEach {
                // Matching drops the extension, so a file named abc.bin is kept when abc is one of
                // the GUIDs.
                if (!guids.contains(it.nameWithoutExtension)) {
                    Timber.i("Deleting encrypted file: ${it.name}")
                    // The length is read before delete, since a deleted file no longer has a size
                    // to report. Bytes are counted only when delete returns true.
                    val size = it.length()
                    val wasDeleted = it.delete()
                    if (wasDeleted) {
                        encryptedFilesDeletedCount++
                        encryptedFilesBytesFreed += size
                    }
                }
            }

            // Delete decrypted files that are not in the database
            Timber.i("Deleting decrypted files that are not in the database")
            var decryptedFilesDeletedCount = 0
            var decryptedFilesBytesFreed = 0L
            // An exception in the encrypted pass skips this decrypted pass, because both share the
            // one outer try.
            context.decryptedFileDirectory.listFiles().forEach {
                if (!guids.contains(it.nameWithoutExtension)) {
                    Timber.d("Deleting decrypted file: ${it.name}")
                    val size = it.length()
                    val wasDeleted = it.delete()
                    if (wasDeleted) {
                        decryptedFilesDeletedCount++
                        decryptedFilesBytesFreed += size
                    }
                }
            }

            Timber.i("Deleted $encryptedFilesDeletedCount encrypted files totalling $encryptedFilesBytesFreed bytes")
            Timber.i("Deleted $decryptedFilesDeletedCount decrypted files totalling $decryptedFilesBytesFreed bytes")
        } catch (exception: Exception) {
            Timber.e(exception)
        }
        return true
    }
}
