/*
 * Handles convo edit requests from connected API apps and answers each one asynchronously once the
 * edit completes. A request is validated and then routed by kind. Private chat TTL or burn changes
 * are written straight to the convo repository and answered when the repository listener sees that
 * convo updated. Private chat deletes go out as a tagged delete message. Room and group edits
 * become a stack of room operations that are sent one at a time through the room state manager.
 * requestsInProgress ties each pending tag or vGroupID to its RequestInfo; each matching
 * SecureRoomManager event either sends the next operation or reports success or failure to the
 * app.
 */
package com.selrofen.enterprise.api.modules

import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.networking.requests.SetConvoBackupService
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenOutbox
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.android.api.SelrofenAPIObjects
import com.selrofen.android.api.SelrofenAPIRequests
import com.selrofen.android.api.SelrofenAPIResponses
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.api.toSelrofenAPIConvo
import com.selrofen.enterprise.chat.rooms.AddRoomMembersFragment
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.search.SearchResult
import com.selrofen.session.Session
import java.util.Stack
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min
import timber.log.Timber

/**
 * The [EditConvosModule] processes edit convo requests from connected API apps.
 */
@ExperimentalUnsignedTypes
class EditConvosModule(apiContext: SelrofenAPIContext, session: Session) : SelrofenAPIModule(apiContext, session) {

    override val requests: List<String> = listOf(SelrofenAPIRequests.SelrofenAPIRequest.RequestCase.EDITCONVOREQUEST.name)
    override val events: List<String> = listOf(SecureRoomManager.Event::class.java.name)

    /**
     * Holds the state of one pending edit. packageName finds the app connection to reply to,
     * identifier is echoed in the response, and pendingRoomOperation holds the operations not yet
     * sent. deletedConvo is a snapshot taken before a delete or leave, so a response can still
     * describe a convo that is no longer in the repository.
     */
    private data class RequestInfo(
            val packageName: String,
            val identifier: String,
            val convoID: String,
            val pendingRoomOperation: Stack<SecureRoomManager.RoomOperation.Builder>? = null,
            val deletedConvo: SelrofenAPIObjects.SelrofenConvo? = null
    )

    /**
     * Keys are random tag IDs for room operations and private chat deletes, but vGroupIDs for
     * private chat TTL or burn edits. Request handling, SecureRoomManager events and the
     * repository listener all read and remove entries here.
     */
    private val requestsInProgress = ConcurrentHashMap<String, RequestInfo>()

    /**
     * The listener is registered at construction, so private chat edits can complete as soon as
     * the module exists.
     */
    init {
        val listener = ConvoUpdateListener(::processConvoRepositoryEvent)
        session.convoRepository.addEventListener(listener)
    }

    /**
     * A null result means the request was accepted; the real EditConvoResponse is sent later from
     * an event. Any request case other than EditConvoRequest yields INTERNAL_ERROR.
     */
    override suspend fun processRequest(app: SelrofenAPIConnection, request: SelrofenAPIRequests.SelrofenAPIRequest): SelrofenAPIObjects.APIError? {
        Timber.i("Processing request ${request.requestCase.name}")
        return when {
            request.hasEditConvoRequest() -> processConvoEditRequest(app, request.identifier, request.editConvoRequest)
            else -> SelrofenAPIObjects.APIError.INTERNAL_ERROR
        }
    }

    /**
     * Returns true only when a SecureRoomManager event matched a pending edit and was handled;
     * every other event type returns false.
     */
    override suspend fun processEvent(event: Any): Boolean {
        Timber.i("Processing event ${event.javaClass.simpleName}")
        return when (event) {
            is SecureRoomManager.Event -> processSecureRoomEvent(event)
            else -> false
        }
    }

    private suspend fun processConvoEditRequest(app: SelrofenAPIConnection, identifier: String, request: SelrofenAPIRequests.EditConvoRequest): SelrofenAPIObjects.APIError? {
        val wci = session.convoRepository[request.convoID]
        if (wci == null) {
            Timber.e("Convo does not exist")
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
        }

        if (!request.hasChanges()) {
            Timber.e("Missing convo changes")
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
        }

        val changes = request.changes
        // Moderator and user lists count as changes when they are non-empty, so a request that
        // carries only a membership list passes this check.
        if (!(changes.hasTitle() || changes.hasDescription() || changes.hasExpiration() || changes.hasBurnOnRead() || changes.hasLeave() || changes.hasDelete() || changes.moderatorsCount != 0 || changes.usersCount != 0)) {
            Timber.e("Convo changes are empty")
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
        }

        return when {
            // Leave or delete takes precedence: any title, expiration or membership fields in the
            // same request are ignored.
            changes.hasLeave() || changes.hasDelete() -> {
                handleConvoLeaveDelete(app, identifier, wci, changes)
            }

            wci.isPrivateChat -> {
                handlePrivateConvoEdit(app, identifier, wci, changes)
            }

            else -> {
                handleRoomGroupConvoEdit(app, identifier, wci, changes)
            }
        }
    }

    /**
     * A private chat delete completes right away with null and is tracked under a tag. For rooms
     * and groups, at most one operation is queued: delete needs a secure room where the self user
     * is master, otherwise the branch falls through to leave. A request that ends up with no
     * operation is rejected.
     */
    private fun handleConvoLeaveDelete(app: SelrofenAPIConnection, identifier: String, convo: SelrofenConvoInterface, changes: SelrofenAPIObjects.SelrofenConvoEdit): SelrofenAPIObjects.APIError? {
        val errorCode: SelrofenAPIObjects.APIError? = null


        val stack = Stack<SecureRoomManager.RoomOperation.Builder>()
        if (convo.isPrivateChat) {
            if (changes.hasDelete()) {
                // Any active call on this convo is disconnected before the delete goes out.
                if (session.callManager.isOnCall()) {
                    if (session.callManager.getActiveCallInfo()?.vGroupID == convo.vGroupID) {
                        session.callManager.disconnectFromActiveCall()
                    }
                }

                val tagID = UUID.randomUUID().toString()
                UploadMessageService.sendDeletePrivateChatMessage(apiContext.context, convo.vGroupID, tagID)
                // The stack passed here is empty, so a matching success event skips straight to
                // sendSuccessfulEdit, which falls back to the deletedConvo snapshot once the chat
                // is gone from the repository.
                requestsInProgress[tagID] = RequestInfo(
                        app.appInfo.packageName,
                        identifier,
                        convo.vGroupID,
                        stack,
                        deletedConvo = convo.toSelrofenAPIConvo(apiContext.context, session.appClock, session.callManager, session.fileManager)
                )

                return null
            }
        } else {
            if (changes.hasDelete() && convo.isSecureRoom && convo.selfUser.isMaster) {
                if (session.callManager.isOnCall()) {
                    if (session.callManager.getActiveCallInfo()?.vGroupID == convo.vGroupID) {
                        session.callManager.disconnectFromActiveCall()
                    }
                }

                stack.add(SecureRoomManager.RoomOperation.Builder()
                        .setvGroupID(convo.vGroupID)
                        .setOperation(SecureRoomManager.Operation.DELETE_ROOM))
            } else if (changes.hasLeave()) {
                // Leaving is blocked only for the sole master of a secure room. Example: self is
                // master and masters.size is 1, so nothing is queued and the request fails with
                // INVALID_REQUEST.
                if (!convo.isSecureRoom || !convo.selfUser.isMaster || convo.masters.size != 1) {
                    if (session.callManager.isOnCall()) {
                        if (session.callManager.getActiveCallInfo()?.vGroupID == convo.vGroupID) {
                            session.callManager.disconnectFromActiveCall()
                        }
                    }

                    stack.add(SecureRoomManager.RoomOperation.Builder()
                            .setvGroupID(convo.vGroupID)
                            .setOperation(SecureRoomManager.Operation.LEAVE_ROOM))
                }
            }
        }

        if (stack.isEmpty()) {
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
        }

        // The snapshot is passed as the fifth argument, so it becomes deletedConvo and the success
        // response can still describe the room after it is deleted or left.
        if (!appendRequest(RequestInfo(
                        app.appInfo.packageName,
                        identifier,
                        convo.vGroupID,
                        stack,
                        convo.toSelrofenAPIConvo(apiContext.context, session.appClock, session.callManager, session.fileManager)
                ))) {
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
        }

        return errorCode
    }

    /**
     * TTL is validated against the current burn value before burn is applied, and burn is then
     * validated against the new TTL. When a request changes both, they are checked in that order.
     */
    private fun handlePrivateConvoEdit(app: SelrofenAPIConnection, identifier: String, convo: SelrofenConvoInterface, changes: SelrofenAPIObjects.SelrofenConvoEdit): SelrofenAPIObjects.APIError? {
        var newTTL = convo.ttl
        var newBOR = convo.burnOnRead
        if (changes.hasExpiration()) {
            newTTL = changes.expiration
            if (!checkIfValidTTL(newTTL, newBOR)) {
                return SelrofenAPIObjects.APIError.INVALID_REQUEST
            }
        }

        if (changes.hasBurnOnRead()) {
            newBOR = changes.burnOnRead
            if (!checkIfValidBOR(newBOR, newTTL)) {
                return SelrofenAPIObjects.APIError.INVALID_REQUEST
            }
        }

        convo.ttl = newTTL
        convo.burnOnRead = newBOR
        // The entry is keyed by vGroupID and stored before the repository add, so any update
        // raised for this convo already finds it in processConvoRepositoryEvent.
        requestsInProgress[convo.vGroupID] = RequestInfo(
                app.appInfo.packageName,
                identifier,
                convo.vGroupID
        )
        convo.lastUpdateTimestamp = session.appClock.currentTime
        session.convoRepository.add(convo)

        return null
    }

    /**
     * Operations are pushed in this order: self-only TTL/burn, name/description, membership,
     * roles. appendRequest pops from the top of the stack, so they are sent in reverse order,
     * starting with roles and ending with the TTL/burn change.
     */
    private fun handleRoomGroupConvoEdit(app: SelrofenAPIConnection, identifier: String, convo: SelrofenConvoInterface, changes: SelrofenAPIObjects.SelrofenConvoEdit): SelrofenAPIObjects.APIError? {
        val errorCode: SelrofenAPIObjects.APIError? = null

        var newName = convo.name
        var newDescription = convo.description
        var newTTL = convo.ttl
        var newBOR = convo.burnOnRead

        // In a secure room only a master may edit. Non-secure groups skip this check.
        if (convo.isSecureRoom && !convo.selfUser.isMaster) {
            Timber.e("Trying to edit convo that user is not a master of: ${convo.vGroupID}")
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
        }

        if (changes.hasTitle()) {
            newName = changes.title
            if (newName.isNullOrBlank()) {
                Timber.e("Invalid blank title")
                return SelrofenAPIObjects.APIError.INVALID_REQUEST
            }
        }

        if (changes.hasDescription()) {
            newDescription = changes.description
        }

        if (changes.hasExpiration()) {
            newTTL = changes.expiration
            if (!checkIfValidTTL(newTTL, newBOR)) {
                Timber.e("Expiration value is invalid")
                return SelrofenAPIObjects.APIError.INVALID_REQUEST
            }
        }

        if (changes.hasBurnOnRead()) {
            newBOR = changes.burnOnRead
            if (!checkIfValidBOR(newBOR, newTTL)) {
                Timber.e("Burn value is invalid")
                return SelrofenAPIObjects.APIError.INVALID_REQUEST
            }
        }


        val stack = Stack<SecureRoomManager.RoomOperation.Builder>()
        // A single CHANGE_PROPERTIES builder collects every property difference, and only values
        // that differ from the convo's current ones are set on it.
        var roomProperties = SecureRoomManager.RoomOperation.Builder().setvGroupID(convo.vGroupID).setOperation(SecureRoomManager.Operation.CHANGE_PROPERTIES)
        var changed = false

        if (newTTL != convo.ttl) {
            roomProperties.setTtl(newTTL)
            changed = true
        }

        if (newBOR != convo.burnOnRead) {
            roomProperties.setBor(newBOR)
            changed = true
        }

        // In group convos the TTL/BOR change is sent to the self user as its own operation.
        if (changed && convo.isGroupConversation) {
            roomProperties.setRecipients(listOf(convo.selfUser))
            stack.add(roomProperties)

            // A fresh builder is used so the name and description changes go out as a separate
            // operation, without the self-only recipient list.
            roomProperties = SecureRoomManager.RoomOperation.Builder().setvGroupID(convo.vGroupID).setOperation(SecureRoomManager.Operation.CHANGE_PROPERTIES)
            changed = false
        }

        if (newName != convo.name) {
            roomProperties.setName(newName)
            changed = true
        }

        if (newDescription != convo.description) {
            roomProperties.setDescription(newDescription)
            changed = true
        }

        if (changed) {
            stack.add(roomProperties)
        }

        var membership = SecureRoomManager.RoomOperation.Builder().setvGroupID(convo.vGroupID).setOperation(SecureRoomManager.Operation.CHANGE_MEMBERSHIP)
        changed = false
        // usersList is the complete desired member list, not a set of changes. Example: current
        // members {self, A, B} and list {self, B, C} give removedUsers [A], added [C], and a new
        // count of 3 + 1 - 1 = 3.
        if(changes.usersList.isNotEmpty()) {
          if (!changes.usersList.contains(session.user.serverIdHash)) {
            Timber.e("Cannot remove your own user")
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
          }

            // Users unknown locally are resolved from the contact search results cached for this
            // app's package. If a user is found in neither place, the whole request is rejected.
            val foundUsers = GetContactsModule.SEARCHED_USERS[app.appInfo.packageName] ?: hashMapOf<String, SearchResult>()
            val removedUsers = convo.allUsers.filter { !changes.usersList.contains(it.serverIDHash) }
            val currentUsers = convo.allUsers.map { it.serverIDHash }
            val users = changes.usersList.filter { user -> currentUsers.contains(user) == false }.map { userWithServerIDHash ->
                var user = SelrofenUser.getUserWithServerIDHash(userWithServerIDHash)
                if (user == null) {
                    val result = foundUsers[userWithServerIDHash]
                    if (result == null) {
                        Timber.e("Could not create user $userWithServerIDHash")
                        return SelrofenAPIObjects.APIError.INVALID_REQUEST
                    }

                    user = SelrofenUser.createUserFromInfo(result.serverIDHash, result.alias)
                    user?.let {
                        Timber.i("Creating and saving new user ${it.serverIdHash} before adding user to convo")
                        it.changeMade()
                    }
                }

                user
            }

            if(removedUsers.isNotEmpty()) {
                membership.setRemovedUsers(removedUsers)
                changed = true
            }

            if(users.isNotEmpty()) {
              // The member limit is checked only when users are added; a request that only removes
              // users skips this check.
              val numNewCurrentUsers = currentUsers.size + users.size - removedUsers.size
              if (numNewCurrentUsers > AddRoomMembersFragment.MAX_ROOM_MEMBERS) {
                Timber.e("The number of members is greater than the maximum allowed: $numNewCurrentUsers > max ${AddRoomMembersFragment.MAX_ROOM_MEMBERS}")
                return SelrofenAPIObjects.APIError.INVALID_REQUEST
              }

              Timber.d("Fetching user keys for ${users.size} users")
              // Signing keys must be fetched before the convo users are built. refreshFromDB
              // reloads each user so that userSigningKey reflects the fetch.
              val result = SelrofenEnterpriseUtil.fetchUserKeys(users)
              Timber.i("User keys response success: ${result.isSuccess}")
              if (result.isSuccess) {
                val convoUsers = users.map { user ->
                  user.refreshFromDB()
                  SelrofenConvoUser(
                          user.serverIdHash,
                          convo.vGroupID,
                          if (convo.isGroupConversation)
                            SelrofenConvoUser.Role.MASTER
                          else
                            SelrofenConvoUser.Role.MEMBER,
                          user.userSigningKey
                  )
                }

                membership.setAddedUsers(convoUsers)
                changed = true
              } else {
                result.errorCodes.keys.forEach { user ->
                  result.errorCodes[user]?.value
                }

                return SelrofenAPIObjects.APIError.INTERNAL_ERROR
              }
            }
        } else {
            // An empty usersList leaves membership untouched.
            changed = false
        }

        if (changed) {
            stack.add(membership)
        }

        var roles = SecureRoomManager.RoomOperation.Builder().setvGroupID(convo.vGroupID).setOperation(SecureRoomManager.Operation.CHANGE_ROLES)
        // moderatorsList is the complete desired master set. Members who are not yet masters and
        // are in the list get promoted, and masters missing from the list get demoted; both go in
        // one CHANGE_ROLES user list. Example: masters {self, A}, list {self, B} gives users [B,
        // A].
        changed = if (changes.moderatorsList.isNotEmpty()) {
            val currentModerators = convo.masters.map { it.serverIDHash }
            val newModerators = changes.moderatorsList.filter { !currentModerators.contains(it) }
            val moderatorUsers = convo.members.filter { newModerators.contains(it.serverIDHash) }

            val removeFromModerators = convo.masters.filter { !changes.moderatorsList.contains(it.serverIDHash) }

            roles.setUsers(moderatorUsers.plus(removeFromModerators)).build()

            true
        } else {
            false
        }

        if (changed) {
            stack.add(roles)
        }

        if (stack.isEmpty()) {
            Timber.e("No changes to make")
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
        }

        // Only the top operation is sent now; the rest stay on the shared stack and are sent as
        // each event succeeds.
        if (!appendRequest(RequestInfo(app.appInfo.packageName, identifier, convo.vGroupID, stack))) {
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
        }

        return errorCode
    }

    /**
     * If the app is no longer connected, the response is dropped. Otherwise the current repository
     * convo is sent, or the deletedConvo snapshot marked as deleted when the convo is gone. A
     * convo backup upload is also started.
     */
    private fun sendSuccessfulEdit(requestInfo: RequestInfo) {
        val app = apiContext.connectionManager.getConnection(requestInfo.packageName) ?: return
        val wci = session.convoRepository[requestInfo.convoID]
        if (wci == null && requestInfo.deletedConvo == null) {
            Timber.e("Convo is deleted, cannot send success response to ${app.appInfo.packageName}")
            return
        }

        Timber.i("Sending success response for ${wci?.vGroupID ?: requestInfo.deletedConvo?.id} edits")
        SetConvoBackupService.uploadConvoBackup(apiContext.context)

        val convoResponse = SelrofenAPIResponses.EditConvoResponse.newBuilder().apply {
            convo = wci?.toSelrofenAPIConvo(apiContext.context, session.appClock, session.callManager, session.fileManager) ?: requestInfo.deletedConvo?.toBuilder()?.setDeleted(true)?.build()
        }.build()

        val response = SelrofenAPIResponses.SelrofenAPIResponse.newBuilder().apply {
            identifier = requestInfo.identifier
            editConvoResponse = convoResponse
        }.build()

        apiContext.sendResponse(app, response)
    }

    /**
     * The failure response always carries the UNKNOWN error. It includes the convo only if the
     * convo still exists.
     */
    private fun sendFailedEdit(requestInfo: RequestInfo) {
        val app = apiContext.connectionManager.getConnection(requestInfo.packageName) ?: return
        val wci = session.convoRepository[requestInfo.convoID]

        Timber.i("Sending failed response for ${requestInfo.convoID} edits")
        val convoResponse = SelrofenAPIResponses.EditConvoResponse.newBuilder().apply {
            error = SelrofenAPIResponses.EditConvoResponse.EditError.UNKNOWN
            if (wci != null) {
                convo = wci.toSelrofenAPIConvo(apiContext.context, session.appClock, session.callManager, session.fileManager)
            }
        }.build()

        val response = SelrofenAPIResponses.SelrofenAPIResponse.newBuilder().apply {
            identifier = requestInfo.identifier
            editConvoResponse = convoResponse
        }.build()

        apiContext.sendResponse(app, response)
    }

    // region Handle events
    internal fun processConvoRepositoryEvent(convo: SelrofenConvoInterface?) {
        convo?.let { wci ->
            if (wci.isPrivateChat) {
                // Private chat edits are keyed by vGroupID, not by a tag, so any repository update
                // for that convo counts as completion. The entry is removed so the edit is
                // answered only once.
                requestsInProgress.remove(wci.vGroupID)?.let { requestInfo ->
                    sendSuccessfulEdit(requestInfo)
                }
            }
        }
    }

    /**
     * Only upload events for the five edit operation types are considered, and they are matched by
     * the outbox message's tagID.
     */
    private fun processSecureRoomEvent(event: SecureRoomManager.Event): Boolean {
        if ((event.roomOperation.operation == SecureRoomManager.Operation.CHANGE_PROPERTIES || event.roomOperation.operation == SecureRoomManager.Operation.CHANGE_MEMBERSHIP || event.roomOperation.operation == SecureRoomManager.Operation.CHANGE_ROLES || event.roomOperation.operation == SecureRoomManager.Operation.DELETE_ROOM || event.roomOperation.operation == SecureRoomManager.Operation.LEAVE_ROOM) && event.roomOperation.isUpload) {
            (event.message as? SelrofenOutbox)?.tagID?.let { tagID ->
                retrieveRequest(tagID)?.let { request ->
                    if (!event.success) {
                        // A failure at any step ends the whole chain: operations still on the
                        // stack are never sent.
                        sendFailedEdit(request)
                        return true
                    } else {
                        request.pendingRoomOperation?.let { newOperations ->
                            if (newOperations.isNotEmpty()) {
                                // The same RequestInfo is stored again under a fresh tag, and the
                                // next operation is popped from its stack. The response is sent
                                // only after the last operation succeeds.
                                val appended = appendRequest(request)
                                if (!appended) {
                                    sendFailedEdit(request)
                                }
                                return appended
                            }
                        }

                        sendSuccessfulEdit(request)
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * The tag is stored before the operation is dispatched so the resulting event can find it. The
     * stack must be non-null and non-empty; every caller ensures this before calling. The return
     * value is whatever the room state manager reports for the dispatch.
     */
    private fun appendRequest(requestInfo: RequestInfo): Boolean {
        val requestTagID = UUID.randomUUID().toString()
        requestsInProgress[requestTagID] = requestInfo

        val operation = requestInfo.pendingRoomOperation!!.pop().setApiTagID(requestTagID).build()
        Timber.d("New edit convo request tagged and queued: $requestTagID")
        return session.roomStateManager.processRoomOperationEvent(operation)
    }

    /**
     * Removing the entry means each tag is resolved at most once. Blank tags never match.
     */
    private fun retrieveRequest(requestTagId: String): RequestInfo? {
        if (requestTagId.isBlank()) {
            return null
        }

        requestsInProgress[requestTagId] ?: return null
        requestsInProgress.remove(requestTagId)?.let { requestInfo ->
            Timber.d("Retrieved pending edit convo request tagged: $requestTagId")
            return requestInfo
        }

        return null
    }
    // endregion

    // region Validation
    private fun checkIfValidTTL(newTTL: Long, currentBOR: Long): Boolean {
        val minTTL = max(60L, currentBOR)
        val maxTTL = if (currentBOR == 0L) SelrofenConfig.maxEnvelopeTTL else max(currentBOR, SelrofenConfig.maxEnvelopeTTL)
        val accurateBurn = if (currentBOR <= 0) true else newTTL > currentBOR

        return newTTL >= minTTL && newTTL <= maxTTL && accurateBurn
    }

    /**
     * The minimum burn is 0 only when the configured default burn is 0; otherwise it is 1. The
     * maximum is the current TTL, capped by maxBurnOnReadTTL when that is non-zero. A non-zero
     * burn must be strictly below TTL: with TTL 3600 and no cap, 3599 passes and 3600 fails.
     */
    private fun checkIfValidBOR(newBOR: Long, currentTTL: Long): Boolean {
        val minBOR = if (SelrofenConfig.defaultBurnOnReadTTL == 0L) 0 else 1
        val maxBOR = if (SelrofenConfig.maxBurnOnReadTTL == 0L) currentTTL else min(currentTTL, SelrofenConfig.maxBurnOnReadTTL)
        val accurateBurn = if (currentTTL <= 0 || newBOR == 0L) true else newBOR < currentTTL

        return newBOR >= minBOR && newBOR <= maxBOR && accurateBurn
    }
    // endregion
}
