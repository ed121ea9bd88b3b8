/*
 * Handles client-app requests to create conversations: direct messages, group conversations and
 * rooms. A request is checked, its user hashes are resolved to local users (saving ones found in
 * an earlier contact search), their keys are fetched, and then the code branches by conversation
 * type. An existing DM or matching group is answered at once. Otherwise a pending entry goes into
 * requestsInProgress and the answer is sent later: for a DM when the repository listener sees the
 * new private chat, and for groups and rooms when a CREATE_ROOM upload event returns the entry's
 * random tag.
 */
package com.selrofen.enterprise.api.modules

import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.networking.requests.SetConvoBackupService
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenOutbox
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.android.api.SelrofenAPIObjects
import com.selrofen.android.api.SelrofenAPIRequests
import com.selrofen.android.api.SelrofenAPIResponses
import com.selrofen.android.api.SelrofenAPIResponses.CreateConvoResponse
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.api.toSelrofenAPIConvo
import com.selrofen.enterprise.chat.rooms.AddRoomMembersFragment
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.session.Session
import timber.log.Timber
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class CreateConvoModule(apiContext: SelrofenAPIContext, session: Session) : SelrofenAPIModule(apiContext, session) {
    /**
     * Pending requests share one map, keyed either by a DM's vGroupID or by a random UUID tag for
     * room operations. Each value holds the client package, used to find the connection again, and
     * the request identifier that the reply must echo. A matched entry is removed, so each request
     * gets at most one deferred reply.
     */
    private val requestsInProgress = ConcurrentHashMap<String, RequestInfo>()

    override val requests: List<String> = listOf(SelrofenAPIRequests.SelrofenAPIRequest.RequestCase.CREATECONVOREQUEST.name)
    override val events: List<String> = listOf(SecureRoomManager.Event::class.java.name)

    init {
        // The listener is registered at construction so that a DM added to the repository in
        // processCreateConvoAction can be answered; processDMCreationEvent filters out everything
        // else.
        session.convoRepository.addEventListener(ConvoUpdateListener(this::processDMCreationEvent))
    }

    override suspend fun processRequest(app: SelrofenAPIConnection, request: SelrofenAPIRequests.SelrofenAPIRequest): SelrofenAPIObjects.APIError? {
        Timber.i("Processing request ${request.requestCase.name}")
        // Any request case other than a create-convo request gives INTERNAL_ERROR rather than
        // INVALID_REQUEST.
        return when {
            request.hasCreateConvoRequest() -> {
                processCreateConvoAction(app, request.identifier, request.createConvoRequest)
            }
            else -> SelrofenAPIObjects.APIError.INTERNAL_ERROR
        }
    }

    /**
     * Returns null when a response has been sent or is queued to be sent later. A non-null error
     * means nothing was sent for this identifier.
     */
    private fun processCreateConvoAction(app: SelrofenAPIConnection, identifier: String, request: SelrofenAPIRequests.CreateConvoRequest): SelrofenAPIObjects.APIError? {
        if (request.userIDsList.isEmpty()) {
            Timber.e("Missing userIDs")
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
        }
        // These are users returned by an earlier contact search from the same app, keyed by
        // package name. With no search on record the map is empty, so any hash unknown locally
        // fails below.
        val searchResults = GetContactsModule.SEARCHED_USERS[app.appInfo.packageName] ?: hashMapOf()
        // The caller's own hash is removed here. Each remaining hash is paired with a known user
        // or, failing that, a user built from the search results and saved through changeMade;
        // otherwise the pair holds null.
        val users = request.userIDsList.filterNot { it == session.usernameHash }.map { hash ->
            Pair(hash, SelrofenUser.getUserWithServerIDHash(hash) ?: run {
                val user = searchResults[hash]?.let {
                    SelrofenUser.createUserFromInfo(it.serverIDHash, it.alias)
                }
                user?.let {
                    Timber.i("Creating and saving new user ${user.serverIdHash} before creating convo")
                    user.changeMade()
                }
                user
            })
        }
        // A single unresolved hash rejects the whole request, and the unresolved pairs are logged.
        if (users.any { it.second == null }) {
            Timber.e("Could not process users: ${users.filter { it.second == null }.joinToString(",")}")
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
        }

        // The null check above means every second value is non-null at this cast.
        val eventResult = SelrofenEnterpriseUtil.fetchUserKeys(users.map { it.second as SelrofenUserInterface })
        // The request fails if the fetch itself fails or if any per-user error code is flagged as
        // an error.
        if (!eventResult.isSuccess || eventResult.errorCodes.any { it.value.isError }) {
            Timber.e("Unable not validate users")
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
        }

        // Users are looked up again by hash after the key fetch instead of reusing the paired
        // objects.
        val convoUsers = users.map {
            SelrofenUser.getUserWithServerIDHash(it.first)
        }
        // The size compares against the raw request count, so listing the caller fails. Example:
        // userIDs [me, A] gives one convo user against a count of two, so the request is rejected.
        // A list holding only the caller gives an empty list and is also rejected.
        if (convoUsers.isEmpty() || (convoUsers.size != request.userIDsCount)) {
            Timber.e("Missing or invalid userIDs")
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
        }

        when (val type = request.type) {
            SelrofenAPIObjects.SelrofenConvo.ConvoType.DM -> {
                // Together with the size check above, a DM needs exactly one ID, and that ID must
                // not be the caller's.
                if (request.userIDsCount > 1) {
                    Timber.e("Too many users provided for a DM: ${request.userIDsCount}")
                    return SelrofenAPIObjects.APIError.INVALID_REQUEST
                }
                val user = convoUsers.first { it.serverIdHash != session.usernameHash } ?: run {
                    Timber.e("User does not exist: ${request.userIDsList.first()}")
                    return SelrofenAPIObjects.APIError.INVALID_REQUEST
                }
                val packageName = app.appInfo.packageName
                // The ID is derived from the other user and PRIVATE_CHAT, and the repository is
                // checked under that ID to detect an existing DM.
                val vGroupID = SelrofenConvo.getVGroupIDForUser(user, SelrofenConvo.RoomType.PRIVATE_CHAT)
                if (session.convoRepository.contains(vGroupID)) {
                    Timber.i("Convo $vGroupID exists already, returning success response to $packageName")
                    val vci = session.convoRepository[vGroupID]!!

                    val convoResponse = CreateConvoResponse.newBuilder().setConvo(vci.toSelrofenAPIConvo(apiContext.context, session.appClock, session.callManager, session.fileManager)).build()
                    val response = SelrofenAPIResponses.SelrofenAPIResponse.newBuilder()
                            .setIdentifier(identifier)
                            .setCreateConvoResponse(convoResponse)
                            .build()

                    // An existing DM is answered immediately; control then falls through to return
                    // null.
                    apiContext.sendResponse(app, response)
                } else {
                    Timber.i("Creating new convo $vGroupID, caching request from $packageName")
                    val convo = SelrofenConvo.createOneToOneConvo(user)
                    // The entry is stored before the convo is added, so a listener callback
                    // triggered by the add can already find it under the same vGroupID.
                    requestsInProgress[convo.vGroupID] = RequestInfo(packageName, identifier)
                    session.convoRepository.add(convo)
                }

            }
            SelrofenAPIObjects.SelrofenConvo.ConvoType.ROOM, SelrofenAPIObjects.SelrofenConvo.ConvoType.GROUP -> {
                if (request.type == SelrofenAPIObjects.SelrofenConvo.ConvoType.ROOM && request.title.isNullOrEmpty()) {
                    Timber.e("Missing title")
                    return SelrofenAPIObjects.APIError.INVALID_REQUEST
                }
                if (request.type == SelrofenAPIObjects.SelrofenConvo.ConvoType.ROOM && !SelrofenConfig.canCreateRoom()) {
                    Timber.e("Network does not allow creating new rooms")
                    return SelrofenAPIObjects.APIError.INVALID_REQUEST
                }

                // A missing expiration or burn-on-read value takes the configured default.
                val ttl = if (request.hasExpiration()) request.expiration else SelrofenConfig.getDefaultEnvelopeTTL()
                val bor = if (request.hasBurnOnRead()) request.burnOnRead else SelrofenConfig.getDefaultBurnOnReadTTL()

                val minimumTTLDifference = 60L
                val minBor = maxOf(minimumTTLDifference, bor)
                val maxTTL = SelrofenConfig.getMaxEnvelopeTTL()
                // The TTL must be at least max(60, bor), at most the configured maximum, and
                // greater than bor when bor is positive. Example: bor 30 with ttl 45 gives minBor
                // 60, and 45 < 60 fails. bor 120 with ttl 120 fails ttl <= bor. bor 0 with ttl 60
                // passes if the maximum is at least 60.
                if (ttl < minBor || ttl > maxTTL || (bor > 0L && ttl <= bor)) {
                    Timber.e("Invalid expiration value")
                    return SelrofenAPIObjects.APIError.INVALID_REQUEST
                }

                // When the default burn is non-zero, minBurn is 1, so an explicit bor of 0 is
                // rejected.
                val minBurn = if (SelrofenConfig.getDefaultBurnOnReadTTL() == 0L) 0L else 1L
                val maxBurnOnReadTTL = SelrofenConfig.getMaxBurnOnReadTTL()
                // A configured maximum of 0 leaves only the TTL as the cap. Example: ttl 3600 with
                // a maximum of 600 gives maxBurn 600, so bor 900 fails.
                val maxBurn = if (maxBurnOnReadTTL == 0L) ttl else minOf(ttl, maxBurnOnReadTTL)
                if (bor !in minBurn..maxBurn || (ttl > 0L && bor != 0L && bor >= ttl)) {
                    Timber.e("Invalid burn value")
                    return SelrofenAPIObjects.APIError.INVALID_REQUEST
                }

                // The caller is not among convoUsers and is added afterwards, so this limit counts
                // only the other members.
                if (convoUsers.size > AddRoomMembersFragment.MAX_ROOM_MEMBERS) {
                    Timber.e("The number of members is greater than the maximum allowed: ${convoUsers.size} > max ${AddRoomMembersFragment.MAX_ROOM_MEMBERS}")
                    return SelrofenAPIObjects.APIError.INVALID_REQUEST
                }

                if (convoUsers.isEmpty()) {
                    Timber.e("No valid users in user list")
                    return SelrofenAPIObjects.APIError.INVALID_REQUEST
                }

                // For a group, an existing conversation whose members other than the caller equal
                // the requested users (same size and all contained) is reused instead of creating
                // a new one.
                if (request.type == SelrofenAPIObjects.SelrofenConvo.ConvoType.GROUP) {
                    // See if group conversation already exists
                    val existingConvo = session.convoRepository.groupConversationsList.firstOrNull {
                        val users = SelrofenConvoUser.convertToUsers(it.allUsers).filterNot { u -> u.serverIdHash == session.usernameHash }
                        users.size == convoUsers.size && users.containsAll(convoUsers)
                    }
                    if (existingConvo != null) {
                        Timber.i("Group convo exists already, sending success response to ${app.appInfo.packageName}")
                        val vci = session.convoRepository[existingConvo.vGroupID]!!

                        val convoResponse = CreateConvoResponse.newBuilder().setConvo(vci.toSelrofenAPIConvo(apiContext.context, session.appClock, session.callManager, session.fileManager)).build()
                        val response = SelrofenAPIResponses.SelrofenAPIResponse.newBuilder()
                                .setIdentifier(identifier)
                                .setCreateConvoResponse(convoResponse)
                                .build()

                        apiContext.sendResponse(app, response)
                        // No pending entry is created for a reused group, so no later reply
                        // follows.
                        return null
                    }
                }

                // start the convo creation process
                val selrofenConvoUsers = arrayListOf<SelrofenConvoUser>()
                val me = session.user
                convoUsers.forEach {
                    // In a group every member is MASTER. In a room, users listed as moderators and
                    // the caller are MASTER, and everyone else is MEMBER.
                    val role = when {
                        type == SelrofenAPIObjects.SelrofenConvo.ConvoType.GROUP -> SelrofenConvoUser.Role.MASTER
                        type == SelrofenAPIObjects.SelrofenConvo.ConvoType.ROOM && request.moderatorsList.contains(it.serverIdHash) -> SelrofenConvoUser.Role.MASTER
                        type == SelrofenAPIObjects.SelrofenConvo.ConvoType.ROOM && it.serverIdHash == me.serverIdHash -> SelrofenConvoUser.Role.MASTER
                        else -> SelrofenConvoUser.Role.MEMBER
                    }
                    selrofenConvoUsers.add(SelrofenConvoUser(it.serverIdHash, null, role, it.userSigningKey))
                }
                // The caller is always part of the new convo, added as MASTER when not already
                // present.
                if (!selrofenConvoUsers.any { u -> u.serverIDHash == me.serverIdHash}) selrofenConvoUsers.add(SelrofenConvoUser(me.serverIdHash, null, SelrofenConvoUser.Role.MASTER, me.userSigningKey))

                // appendRequest queues the pending entry under a fresh UUID and passes that tag
                // with the operation. processSecureRoomManagerEvent matches it later through the
                // outbox message's tagID.
                val roomOperation = SecureRoomManager.RoomOperation.Builder()
                        .setOperation(SecureRoomManager.Operation.CREATE_ROOM)
                        .setName(request.title?:"")
                        .setDescription(request.description?:"")
                        .setTtl(ttl)
                        .setBor(bor)
                        .setRoomType(if (request.type == SelrofenAPIObjects.SelrofenConvo.ConvoType.ROOM) SelrofenConvo.RoomType.SECURE_ROOM else SelrofenConvo.RoomType.GROUP_CONVERSATION)
                        .setUsers(selrofenConvoUsers)
                        .setApiTagID(appendRequest(app, identifier))
                        .build()

                // This only starts creation; the reply to the app is sent from
                // processSecureRoomManagerEvent.
                session.roomStateManager.processRoomOperationEvent(roomOperation)
            }
            else -> {
                Timber.d("Invalid convo type: ${request.type}")
                Timber.e("Unable to process request, data could not be processed")
                return SelrofenAPIObjects.APIError.INTERNAL_ERROR
            }
        }
        return null
    }

    /**
     * Returns false for any event that is not a SecureRoomManager event.
     */
    override suspend fun processEvent(event: Any): Boolean {
        return when (event) {
            is SecureRoomManager.Event -> processSecureRoomManagerEvent(event)
            else -> false
        }
    }

    /**
     * Only CREATE_ROOM upload events are answered. It returns false only when no pending request
     * matches the tag or the app's connection is gone, and true otherwise, including for events it
     * skips.
     */
    private fun processSecureRoomManagerEvent(event: SecureRoomManager.Event) : Boolean {
        if (event.roomOperation.operation == SecureRoomManager.Operation.CREATE_ROOM && event.roomOperation.isUpload) {
            // A message that is not an outbox item yields an empty tag, which retrieveRequest
            // treats as no match.
            val tagID = when (event.message) {
                is SelrofenOutbox -> (event.message as SelrofenOutbox).tagID
                else -> ""
            }
            val pendingRequest = retrieveRequest(tagID) ?: return false
            // The pending entry was already removed by retrieveRequest, so if the app has
            // disconnected the reply is dropped.
            val app = apiContext.connectionManager.getConnection(pendingRequest.clientPackageName) ?: return false
            val wci = session.convoRepository[event.roomOperation.vGroupID]
            val convoResponse = CreateConvoResponse.newBuilder()
            // Success needs both a successful event and the convo present in the repository;
            // otherwise the app receives an UNKNOWN error.
            if (event.success && wci != null) {
                Timber.i("Successfully created convo ${wci.vGroupID}, sending success event to ${app.appInfo.packageName}")
                convoResponse.setConvo(wci.toSelrofenAPIConvo(apiContext.context, session.appClock, session.callManager, session.fileManager))
            } else {
                Timber.e("Failed to create convo, sending error event to ${app.appInfo.packageName}")
                convoResponse.setError(SelrofenAPIResponses.CreateConvoResponse.CreateError.UNKNOWN)
            }
            val response = SelrofenAPIResponses.SelrofenAPIResponse.newBuilder()
                    .setIdentifier(pendingRequest.identifier)
                    .setCreateConvoResponse(convoResponse)
                    .build()
            apiContext.sendResponse(app, response)
        }
        return true
    }

    /**
     * Receives repository updates. Null convos and anything other than private chats are ignored,
     * and only a convo with a pending entry under its vGroupID is answered. That leaves DMs
     * created elsewhere alone, and the remove makes the reply happen once.
     */
    internal fun processDMCreationEvent(convo: SelrofenConvoInterface?) {
        convo?: return
        if (convo.roomType != SelrofenConvo.RoomType.PRIVATE_CHAT) return
        val pendingRequest = requestsInProgress.remove(convo.vGroupID) ?: return
        val connection = apiContext.connectionManager.getConnection(pendingRequest.clientPackageName) ?: return
        Timber.i("Sending create DM convo response to ${connection.appInfo.packageName}")
        val convoResponse = CreateConvoResponse.newBuilder().setConvo(convo.toSelrofenAPIConvo(apiContext.context, session.appClock, session.callManager, session.fileManager)).build()
        val uploadToS3Response = SelrofenAPIResponses.SelrofenAPIResponse.newBuilder()
                .setIdentifier(pendingRequest.identifier)
                .setCreateConvoResponse(convoResponse)
                .build()
        // A convo backup upload is started before the response is sent.
        SetConvoBackupService.uploadConvoBackup(apiContext.context)
        apiContext.sendResponse(connection, uploadToS3Response)
    }

    /**
     * A random tag per request keeps concurrent room requests, even from the same app, from
     * overwriting each other in the shared map.
     */
    private fun appendRequest(connection: SelrofenAPIConnection, identifier: String): String {
        val requestTagID = UUID.randomUUID().toString()
        val packageName = connection.appInfo.packageName
        requestsInProgress[requestTagID] = RequestInfo(packageName, identifier)
        Timber.d("New create convo request tagged and queued: $requestTagID")
        return requestTagID
    }

    /**
     * Returns null for a null, blank or unknown tag. A found entry is removed, so a second event
     * with the same tag gets null.
     */
    private fun retrieveRequest(requestTagID: String?): RequestInfo? {
        requestTagID.let {
            if (it.isNullOrBlank()) return null
            val pendingRequest = requestsInProgress[it]
            if (pendingRequest != null) {
                requestsInProgress.remove(it)
                Timber.d("Retrieved pending create convo request tagged: $requestTagID")
                return pendingRequest
            }
        }
        return null
    }

    /**
     * clientPackageName is used to find the connection again when replying, and identifier is set
     * on the response so the app can match it to its request.
     */
    private data class RequestInfo(val clientPackageName: String, val identifier: String)
}
