/*
 * Declares the message store's contract, in which multi-row queries stream rows as a Flowable,
 * single lookups and counts come back as a Single, and the all-conversations read update is a
 * Completable. Lookups that may find nothing wrap the row in Optional, so an absent message
 * arrives as an empty value rather than as an error. Only unlockMessage is synchronous: it takes a
 * Session and an inbox entry and reports the outcome as a MessageUnlockResult.
 */
package com.selrofen.repository

import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.selrofen.SelrofenInbox
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.session.Session
import com.selrofen.util.Optional
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

interface MessageRepository {

    /**
     * Holds the values that unlockMessage yields for a message. Because it is a data class, its
     * generated equals and hashCode compare the two ByteArray fields by reference, not by content.
     */
    data class DecodeContext(
        val key: ByteArray,
        val vGroupID: String,
        val type: Int,
        val ttl: Long,
        val bor: Long,
        val payload: ByteArray,
    )

    /**
     * Every field has a default, so MessageUnlockResult() means no context, no error flags and a
     * keyID of -1. Callers set only the fields that describe their outcome.
     */
    data class MessageUnlockResult(
        val context: DecodeContext? = null,
        val decryptionError: Boolean = false,
        val keyID: Long = -1,
        val missingKey: Boolean = false,
        val keyIsFallback: Boolean = false,
        val debugMessage: String? = null,
    )

    /**
     * sendSyncEvent defaults to true, so a caller must pass false explicitly to leave it out.
     */
    fun markMessageRead(
        message: SelrofenMessageInterface,
        readTime: Long,
        isLatest: Boolean,
        sendSyncEvent: Boolean = true,
    ): Int

    fun markErrorMessageRead(message: SelrofenMessageInterface, readTime: Long): Int

    fun markAllMessagesRead(
        vGroupID: String,
        readTime: Long,
        timestamp: Long,
        usec: Long,
    ): Single<Int>

    fun markAllConvosRead(readTime: Long): Completable

    fun markMessageReadReceipts(
        vGroupID: String,
        readReceiptStartTime: Long,
        readReceiptTime: Long,
        timestamp: Long
    ): Single<Int>

    /**
     * vGroupID is nullable across these queries, so callers may pass null.
     */
    fun getMessages(vGroupID: String?): Flowable<SelrofenMessageInterface>

    fun getMessages(vGroupID: String?, count: Int, offset: Int): Flowable<SelrofenMessageInterface>

    fun getNewMessages(vGroupID: String?, timestamp: Long): Flowable<SelrofenMessageInterface>

    /**
     * An empty Optional, not an error, signals that no sent message matches uploadMSN.
     */
    fun getSentMessage(uploadMSN: Long): Single<Optional<SelrofenMessageInterface>>

    fun getSentMessages(uploadMSNRange: LongRange): Flowable<SelrofenMessageInterface>

    fun getMessages(
        vGroupID: String?,
        type: SelrofenMsgType,
    ): Flowable<SelrofenMessageInterface>

    fun getMessages(
        vGroupID: String?,
        type: SelrofenMsgType,
        count: Int,
        offset: Int,
    ): Flowable<SelrofenMessageInterface>

    /**
     * count and offset default to -1 here, unlike the getMessages overloads, which require both.
     */
    fun getMessagesByType(
        vGroupID: String,
        types: Array<SelrofenMsgType>,
        count: Int = -1,
        offset: Int = -1,
    ): Flowable<SelrofenMessageInterface>

    /**
     * Overloaded by the id type: Int here, String below.
     */
    fun getMessage(id: Int): Single<Optional<SelrofenMessageInterface>>

    fun getMessage(id: String): Single<Optional<SelrofenMessageInterface>>

    fun getActiveCallMessages(
        vGroupID: String?,
        eventID: String?,
        allMessages: Boolean,
    ): Flowable<SelrofenMessageInterface>

    fun getMentionMessages(
        vGroupID: String?,
        count: Int,
        offset: Int,
        unreadOnly: Boolean,
    ): Flowable<SelrofenMessageInterface>

    fun getMentionMessagesCount(vGroupID: String?, unreadOnly: Boolean): Single<Int>

    fun getLatestMessage(vGroupID: String): Single<Optional<SelrofenMessageInterface>>

    /**
     * Returns directly rather than through an Rx type, so it runs on the caller's thread.
     */
    fun unlockMessage(session: Session, inbox: SelrofenInbox): MessageUnlockResult

    /**
     * includeFiles defaults to true; searchFileMessages is the separate query for files.
     */
    fun searchMessages(
        vGroupID: String?,
        query: String,
        starredOnly: Boolean,
        includeFiles: Boolean = true
    ): Flowable<SelrofenMessageInterface>

    fun searchFileMessages(
        vGroupID: String?,
        query: String,
        starredOnly: Boolean,
    ): Flowable<SelrofenMessageInterface>

    fun getUnsentRetryableMessages(): Flowable<SelrofenMessageInterface>

    fun getUnsentScreenshotMessages(): Flowable<SelrofenMessageInterface>
}
