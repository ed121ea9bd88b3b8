/*
 * Serves settings requests by building one settings snapshot and pushing it to every connected
 * app, not only to the app that asked. The snapshot combines the self user, values from
 * SelrofenConfig, and fixed limits. Each request records its identifier under the caller's package
 * name, and later pushes to that package are tagged with it. Besides requests, a successful config
 * event or an update of the self user sends the same broadcast again, so connected apps receive
 * fresh settings without asking.
 */
package com.selrofen.enterprise.api.modules

import com.lanbetro.config.SelrofenConfig
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.android.api.SelrofenAPIObjects
import com.selrofen.android.api.SelrofenAPIRequests
import com.selrofen.android.api.SelrofenAPIResponses
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.api.toSelrofenAPIUser
import com.selrofen.enterprise.chat.rooms.AddRoomMembersFragment
import com.selrofen.session.Session
import com.selrofen.session.events.UserUpdateEvent
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

class GetUserSettingsModule(apiContext: SelrofenAPIContext, session: Session) : SelrofenAPIModule(apiContext, session) {

    /**
     * Only the settings request case is routed to this module.
     */
    override val requests = listOf(SelrofenAPIRequests.SelrofenAPIRequest.RequestCase.GETUSERSETTINGSREQUEST.name)

    /**
     * Both event types listed here lead to processEvent, which decides whether to push fresh
     * settings.
     */
    override val events =
        listOf(SelrofenConfig.Event::class.java.name, UserUpdateEvent::class.java.name)

    // Last request identifier per app package, used to tag settings updates sent to that app
    private val identifiers = ConcurrentHashMap<String, String>()

    override suspend fun processRequest(
        app: SelrofenAPIConnection, request: SelrofenAPIRequests.SelrofenAPIRequest
    ): SelrofenAPIObjects.APIError? {
        Timber.i("Processing request ${request.requestCase.name}")
        // A request routed here without the settings payload is answered with INTERNAL_ERROR and
        // triggers no push.
        return if (request.hasGetUserSettingsRequest()) {
            return this.processGetUserSettingsAction(
                app,
                request.identifier,
                request.getUserSettingsRequest
            )
        } else {
            SelrofenAPIObjects.APIError.INTERNAL_ERROR
        }
    }

    private fun processGetUserSettingsAction(
        app: SelrofenAPIConnection, identifier: String, request: SelrofenAPIRequests.GetUserSettingsRequest
    ): SelrofenAPIObjects.APIError? {
        val packageName = app.appInfo.packageName
        // A newer request from the same package overwrites the stored identifier, so every later
        // push to that package uses the latest one.
        identifiers[packageName] = identifier
        this.sendSelrofenUserSettingsResponse()
        // Null signals no error, because the response has already been sent by the broadcast
        // above.
        return null
    }

    /**
     * The snapshot is rebuilt from current config and user state on every call, so repeated calls
     * reflect any changes made in between.
     */
    private fun sendSelrofenUserSettingsResponse() {

        val settingsResponse = SelrofenAPIObjects.SelrofenUserSettings.newBuilder()
            .setSelfUser(SelrofenUser.getSelfUser().toSelrofenAPIUser(session.appClock))
            .addAllAvailableExpirations(SelrofenConfig.INSTANCE.availableEnvelopeTTL.toList())
            .addAllAvailableBurnOnReads(SelrofenConfig.INSTANCE.availableBurnOnReadTTL.toList())
            .setDefaultExpiration(SelrofenConfig.INSTANCE.defaultEnvelopeTTL)
            .setDefaultBurnOnRead(SelrofenConfig.INSTANCE.defaultBurnOnReadTTL)
            .setMinExpiration(60L)
            .setMaxExpiration(SelrofenConfig.INSTANCE.maxEnvelopeTTL)
            // Burn-on-read is disabled when its maximum is 0
            .setMinBurnOnRead(if (SelrofenConfig.INSTANCE.maxBurnOnReadTTL == 0L) 0L else 1L)
            .setMaxBurnOnRead(SelrofenConfig.INSTANCE.maxBurnOnReadTTL)
            .setMaxRoomMembers(AddRoomMembersFragment.MAX_ROOM_MEMBERS)
            .setCanStartCalls(SelrofenConfig.INSTANCE.canStartCall())
            .setCanCreateRooms(SelrofenConfig.INSTANCE.canCreateRoom())
            .setMaxFileUploadSize(SelrofenConfig.INSTANCE.getMaxUploadSize())
            .setMaxConvoTitleLength(SelrofenConvo.ROOM_NAME_LENGTH_MAX)
            .setMaxConvoDescriptionLength(SelrofenConvo.ROOM_DESCRIPTION_LENGTH_MAX)
            .setImageAutoDownloadSize(SelrofenConfig.INSTANCE.getMaxAutoDownloadSize())
            .setMinVoiceMemoLength(2000L)
            .setMaxVoiceMemoLength(60000L)
            .build()

        val response =
            SelrofenAPIResponses.GetUserSettingsResponse.newBuilder().setSettings(settingsResponse).build()

        // Each connection gets its own message because the identifier differs per package; a
        // package with no recorded request falls back to an empty identifier.
        for (connection in apiContext.connectionManager.getConnections()) {
            Timber.i("Sending user settings update to ${connection.appInfo.packageName}")
            val responseMessage = SelrofenAPIResponses.SelrofenAPIResponse.newBuilder()
                .setIdentifier(this.identifiers[connection.appInfo.packageName] ?: "").setGetUserSettingsResponse(response).build()
            this.apiContext.sendResponse(connection, responseMessage)
        }
    }

    /**
     * Returns true only when a settings push was sent; unrecognised events return false.
     */
    override suspend fun processEvent(event: Any): Boolean {
        return when (event) {
            is SelrofenConfig.Event -> this.processSelrofenConfigEvent(event)
            is UserUpdateEvent -> this.processUserUpdateEvent(event)
            else -> false
        }
    }

    private fun processUserUpdateEvent(event: UserUpdateEvent): Boolean {
        // Updates to users other than the self user are ignored, and no push is sent.
        if (event.user.serverIdHash != SelrofenUser.getSelfUser().serverIdHash) return false
        Timber.i("Received user update event, sending user settings response")
        this.sendSelrofenUserSettingsResponse()
        return true
    }

    private fun processSelrofenConfigEvent(event: SelrofenConfig.Event): Boolean {
        // Failed config events keep the previous settings, so nothing is sent.
        if (!event.success) return false
        Timber.i("Received config update event, sending user settings response")
        this.sendSelrofenUserSettingsResponse()
        return true
    }
}
