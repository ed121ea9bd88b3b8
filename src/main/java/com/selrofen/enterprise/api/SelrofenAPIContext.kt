/*
 * Declares the services that API handling code relies on: the Android context, connection manager,
 * auth handler, two search repositories, notification control, bitmap decoding and encoding, user
 * lookup, and sending responses or errors back to a connected app.
 */
package com.selrofen.enterprise.api

import android.content.Context
import android.graphics.Bitmap
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.android.api.SelrofenAPIObjects
import com.selrofen.android.api.SelrofenAPIResponses
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.api.connections.SelrofenAPIConnectionManager
import com.selrofen.search.SearchResultRepository
import java.io.ByteArrayOutputStream

interface SelrofenAPIContext {

    val context: Context

    val connectionManager: SelrofenAPIConnectionManager

    /**
     * Auth handler consulted for whether the API is enabled and which packages are allowed to use
     * it.
     */
    val authHandler: SelrofenAPIAuthHandler

    val userServerSearchRepository: SearchResultRepository

    val userLocalSearchRepository: SearchResultRepository

    fun showMessageNotification(convo: SelrofenConvoInterface, message: SelrofenMessageInterface): Boolean
    /**
     * messageID and timestamp default to null, so callers may pass only the convo ID.
     */
    fun dismissMessageNotification(convoID: String, messageID: String? = null, timestamp: Long? = null): Boolean
    fun cancelPendingMessageNotification(convoID: String, messageID: String): Boolean

    /**
     * Takes a SelrofenAPIEvent, so one method covers pairing requests, approvals, removals and
     * updates.
     */
    fun showEventNotification(event: SelrofenAPIEvent)

    /**
     * decodeBitmap may return null; compressBitmap writes into a caller-supplied stream, so the
     * caller owns the output buffer.
     */
    fun decodeBitmap(bytes: ByteArray): Bitmap?
    fun compressBitmap(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int, stream: ByteArrayOutputStream): Boolean

    /**
     * Get a [SelrofenUserInterface] for the userID passed in.
     */
    fun getUser(userID: String): SelrofenUserInterface

    /**
     * Send an error back to the clients app.
     */
    fun sendError(app: SelrofenAPIConnection, identifier: String, error: SelrofenAPIObjects.APIError)

    /**
     * Send a response back to apps connection.
     */
    fun sendResponse(app: SelrofenAPIConnection, response: SelrofenAPIResponses.SelrofenAPIResponse)
}
