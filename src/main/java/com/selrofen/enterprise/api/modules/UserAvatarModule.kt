/*
 * Answers user avatar requests. processRequest sends any request carrying a GetUserAvatarRequest
 * to processUserAvatarRequest, which looks up the user, decodes their stored image and re-encodes
 * it as JPEG at quality 50. It then sends the image back tagged with the request identifier. Each
 * failure returns an APIError without sending anything, while null means a response was sent.
 */
package com.selrofen.enterprise.api.modules

import android.graphics.Bitmap
import com.google.protobuf.ByteString
import com.selrofen.android.api.SelrofenAPIObjects.APIError
import com.selrofen.android.api.SelrofenAPIRequests.GetUserAvatarRequest
import com.selrofen.android.api.SelrofenAPIRequests.SelrofenAPIRequest
import com.selrofen.android.api.SelrofenAPIResponses.GetUserAvatarResponse
import com.selrofen.android.api.SelrofenAPIResponses.SelrofenAPIResponse
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.session.Session
import java.io.ByteArrayOutputStream
import timber.log.Timber

class UserAvatarModule(apiContext: SelrofenAPIContext, session: Session) :
    SelrofenAPIModule(apiContext, session) {
    /**
     * Claims only the GETUSERAVATARREQUEST request case.
     */
    override val requests: List<String> =
        listOf(SelrofenAPIRequest.RequestCase.GETUSERAVATARREQUEST.name)

    override suspend fun processRequest(
        app: SelrofenAPIConnection,
        request: SelrofenAPIRequest
    ): APIError? {
        Timber.i("Processing request ${request.requestCase.name}")

        // A request without the avatar payload yields INTERNAL_ERROR, not INVALID_REQUEST.
        return when {
            request.hasGetUserAvatarRequest() -> processUserAvatarRequest(
                app,
                request.identifier,
                request.getUserAvatarRequest
            )
            else -> APIError.INTERNAL_ERROR
        }
    }

    private fun processUserAvatarRequest(
        app: SelrofenAPIConnection,
        identifier: String,
        request: GetUserAvatarRequest
    ): APIError? {
        // An unset userID and an empty one are both rejected before any lookup.
        if (!request.hasUserID() || request.userID.isEmpty()) {
            Timber.e("Missing userID")
            return APIError.INVALID_REQUEST
        }
        val selrofenUser = apiContext.getUser(request.userID) ?: run {
            Timber.e("Invalid user ID")
            return APIError.INVALID_REQUEST
        }

        val imageBytes = selrofenUser.userImageRaw ?: run {
            Timber.e("User does not have an image")
            return APIError.INVALID_REQUEST
        }
        // A stored image that is present but zero bytes long is treated the same as no image.
        if (imageBytes.isEmpty()) {
            Timber.e("User does not have an image")
            return APIError.INVALID_REQUEST
        }

        // The return inside this inline use block leaves processUserAvatarRequest itself, and use
        // still closes the stream.
        val sampledImage: ByteArray = ByteArrayOutputStream().use {
            val bitmap = apiContext.decodeBitmap(imageBytes) ?: run {
                Timber.e("Bitmap could not be decoded")
                return APIError.INTERNAL_ERROR
            }
            apiContext.compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, 50, it)
            it.toByteArray()
        }

        Timber.d("Sampled image from ${imageBytes.size} to ${sampledImage.size}")

        // The reply names the user by serverIdHash rather than echoing the userID from the
        // request.
        val response = GetUserAvatarResponse.newBuilder().setUserID(selrofenUser.serverIdHash)
            .setUserAvatar(ByteString.copyFrom(sampledImage)).build()
        val selrofenAPIResponse =
            SelrofenAPIResponse.newBuilder().setIdentifier(identifier).setGetUserAvatarResponse(response)
                .build()
        // Null is returned only after the response has been handed to sendResponse.
        apiContext.sendResponse(app, selrofenAPIResponse)
        return null
    }
}
