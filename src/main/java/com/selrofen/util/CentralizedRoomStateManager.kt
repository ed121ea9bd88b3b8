package com.selrofen.util

import android.content.Context
import com.google.protobuf.ByteString
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.SecureRoomManager.Operation
import com.lanbetro.messaging.SecureRoomManager.RoomOperation
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoBackup
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.calling.suppress
import com.selrofen.files.FileVaultManager
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.model.GetRoomStateBackupRequest
import com.selrofen.networking.model.GetRoomStateRequest
import com.selrofen.networking.model.RoomState
import com.selrofen.networking.model.RoomStateStub
import com.selrofen.networking.websockets.SwitchboardConnection
import com.selrofen.proto.MessageProto
import com.selrofen.proto.MessageProto.MessageBody
import com.selrofen.proto.MessageProto.MessageBody.Control
import com.selrofen.proto.MessageProto.MessageBody.Control.Settings
import com.selrofen.proto.MessageProto.MessageBodyOrBuilder
import com.selrofen.proto.SwitchboardProto
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.RoomInfo
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.RoomMember
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.SendMessage
import com.selrofen.repository.MessageRepository
import com.selrofen.session.Session
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

class CentralizedRoomStateManager(
    private val context: Context,
    private val session: Session,
    private val networkClient: NetworkClient,
    private val switchboard: SwitchboardConnection,
    private val convoRepository: ConvoRepository,
    private val messageRepository: MessageRepository,
    private val fileVaultManager: FileVaultManager,
    private val crsEncryptionUtil: CRSEncryptionUtil
) : SecureRoomManager(context, convoRepository, messageRepository, fileVaultManager, session) {

    private val roomStateBackupMap: ConcurrentHashMap<String, RoomState> = ConcurrentHashMap()
    private val rxBag: CompositeDisposable = CompositeDisposable()

    init {
        switchboard.rxDelegate.syncEndEvents()
            .subscribeOn(Schedulers.io())
            .subscribe {
                Timber.d("Switchboard finished syncing")
                recoverOutOfSyncRooms()
            }
            .addTo(rxBag)
    }

    private val isFeatureEnabled: Boolean
        get() = SelrofenCore.enableCRS && SelrofenConfig.isCentralizedRoomStateEnabled

    fun supportsCRS(users: List<SelrofenUserInterface>, version: Long = DEFAULT_VERSION): Boolean {
        return users.all { it.supportsCRS(version) }
    }

    override fun applyCRSProperties(
        control: MessageBody.Control.Builder,
        convo: SelrofenConvoInterface
    ) {
        Timber.d("Checking if CRS properties need to be applied to Control message")
        Timber.d("CRS Enabled: $isFeatureEnabled, version: ${convo.roomVersion}, generation: ${convo.generation}, key present: ${convo.roomKey != null}")

        // If CRS is not enabled, do not apply CRS properties unless the conversation is already using Version 2 CRS
        if (!isFeatureEnabled && convo.roomVersion < MIN_SUPPORTED_VERSION) {
            Timber.d("Ignoring CRS migration for LRS convo ${convo.vGroupID} because CRS is not enabled")
            return
        }

        // This flag indicates if a conversation is being upgraded from a legacy version.
        var areLocalMembersCrsUpgradeCapable = false

        // Only State (update) and Leave messages carry CRS properties; other control actions are
        // left untouched.
        if (control.hasUpdate()) {
            if (convo.roomVersion < MIN_SUPPORTED_VERSION) {
                // The room can only be migrated to CRS if every active member supports it.
                val activeMembers = control.update.activeMembersList.map { SelrofenUser.getUserWithServerIDHash(it.idhash) }
                // Migration needs every active member to support CRS; one legacy user keeps the
                // whole room on LRS.
                areLocalMembersCrsUpgradeCapable = supportsCRS(activeMembers)

                if (areLocalMembersCrsUpgradeCapable) {
                    Timber.i("Migrating room to CRS")
                } else {
                    Timber.i("LRS convo could not be migrated to CRS because not all users support it")
                    val lrsUsers = activeMembers
                        .filterNot { it.supportsCRS() }
                    Timber.d("LRS users: " + lrsUsers.joinToString(",") { it.userAlias })
                }
            }

            if (convo.supportsCRS() || areLocalMembersCrsUpgradeCapable) {
                // If we support CRS, add CRS properties to the control message.
                applyCRSProperties(control.updateBuilder, convo, areLocalMembersCrsUpgradeCapable)
            }
        } else if (control.hasLeave()) {
            if (convo.supportsCRS()) {
                applyCRSProperties(control.leaveBuilder, convo)
            }
        } else {
            Timber.d("Ignoring CRS properties on ${control.actionCase.name} control message")
        }
    }

    private fun applyCRSProperties(
        state: Control.State.Builder,
        convo: SelrofenConvoInterface,
        isMigrating: Boolean
    ) {
        Timber.i("Adding CRS properties to State control message")

        var version: Long
        var generation: Long
        var roomKey: ByteArray

        // A migrating room has no CRS key yet, so it starts at version 2, generation 1 and a newly
        // generated key.
        if (isMigrating) {
            version = DEFAULT_VERSION
            generation = DEFAULT_GENERATION
            roomKey = crsEncryptionUtil.generateNewRoomKey()
        } else {
            version = convo.roomVersion
            generation = convo.generation
            // A non-migrating caller reaches here only when convo.supportsCRS(), so the room key
            // is expected to be set.
            roomKey = convo.roomKey!!
        }

        var shouldRatchetKeys = false

        // Newly created rooms, LRS -> CRS migrations and group TTL/BOR settings syncs keep the
        // current generation and room key.
        val isRoomCreateMessage =
            state.justCreated || isMigrating || (convo.isGroupConversation() && state.changesList.any { settingsIdentifier ->
                settingsIdentifier == Settings.Identifier.TTL || settingsIdentifier == Settings.Identifier.BOR
            })

        // If this is not an initial create/migration/settings sync payload, then perform ratchet operation.
        if (!isRoomCreateMessage) {
            val newGeneration = generation + 1
            roomKey = crsEncryptionUtil.ratchetRoomKey(roomKey, generation, newGeneration)
            generation = newGeneration
            shouldRatchetKeys = true
        }

        state.roomVersion = version
        state.generation = generation
        state.roomKey = ByteString.copyFrom(roomKey)
        Timber.i("Set State roomVersion to ${state.roomVersion}, generation to ${state.generation}; ratcheted key: $shouldRatchetKeys")
    }

    /**
     * A Leave always ratchets: generation n becomes n + 1 with the key ratcheted to match, so the
     * leaving user's old key does not match the new generation.
     */
    private fun applyCRSProperties(leave: Control.Leave.Builder, convo: SelrofenConvoInterface) {
        Timber.i("Adding CRS properties to Leave message")
        // Copy the pre-existing version to the message
        val version = convo.roomVersion

        // Ratchet the generation by setting the new generation to the existing generation + 1
        val curGeneration = convo.generation
        val newGeneration = curGeneration + 1

        // Ratchet the room key using the existing room key derived from the old generation and the new room generation.
        val curRoomKey = convo.roomKey!!
        val newRoomKey = crsEncryptionUtil.ratchetRoomKey(
            curRoomKey,
            curGeneration,
            newGeneration
        )

        leave.roomVersion = version
        leave.generation = newGeneration
        leave.roomKey = ByteString.copyFrom(newRoomKey)
        Timber.i("Set Leave roomVersion to ${leave.roomVersion}, generation to ${leave.generation}; ratcheted key: true")
    }

    /**
     * Apply CRS metadata to an outgoing SWB SendMessage if appropriate
     *
     * @param sendMessage a builder for the SWB message
     * @param convo the convo associated with the control message
     * @param message the control message to apply room state to
     */
    fun applyCRSProperties(
        sendMessage: SendMessage.Builder,
        convo: SelrofenConvoInterface,
        message: MessageBodyOrBuilder
    ) {
        if (!message.hasControl()) return
        Timber.i("Checking if CRS properties need to be applied to SendMessage")

        // Only add CRS properties to the send message when the room version is supported by CRS.
        val control = message.control
        // The version comes from the control payload when it has one; any other control message
        // uses the convo's current version, generation and key.
        val version: Long = when {
            control.hasUpdate() -> {
                if (!control.update.hasRoomVersion()) {
                    Timber.d("Ignoring applying CRS properties for State message without room version")
                    return
                }
                control.update.roomVersion
            }

            control.hasLeave() -> {
                if (!control.leave.hasRoomVersion()) {
                    Timber.d("Ignoring applying CRS properties for Leave message without room version")
                    return
                }
                control.leave.roomVersion
            }

            else -> convo.roomVersion
        }
        // Legacy rooms get no room state on the SendMessage at all.
        if (version < MIN_SUPPORTED_VERSION) {
            Timber.d("Not applying CRS properties to SendMessage for LRS room")
            return
        }

        Timber.i("Updating SendMessage with CRS properties from ${control.actionCase.name} control message")
        // Once the version marks the room as CRS, a missing generation or key is a programming
        // error and throws instead of sending incomplete metadata.
        val generation: Long = when {
            control.hasUpdate() -> {
                if (!control.update.hasGeneration()) {
                    throw IllegalArgumentException("CRS State payload is missing generation")
                }
                control.update.generation
            }

            control.hasLeave() -> {
                if (!control.leave.hasGeneration()) {
                    throw IllegalArgumentException("CRS Leave payload is missing generation")
                }
                control.leave.generation
            }

            else -> convo.generation
        }

        val roomKey: ByteArray = when {
            control.hasUpdate() -> {
                if (!control.update.hasRoomKey()) {
                    throw IllegalArgumentException("CRS State payload is missing room key")
                }
                control.update.roomKey.toByteArray()
            }

            control.hasLeave() -> {
                if (!control.leave.hasRoomKey()) {
                    throw IllegalArgumentException("CRS Leave payload is missing room key")
                }
                control.leave.roomKey.toByteArray()
            }

            else -> convo.roomKey!!
        }

        // A first generation State payload that carries settings or membership changes marks a convo upgrade.
        val isSelfCreateMessage = generation == DEFAULT_GENERATION && control.hasUpdate()
                && (control.update.changesCount > 0 || control.update.addedMembersCount > 0 || control.update.deletedMembersCount > 0)

        if (isSelfCreateMessage) Timber.i("Marking SendMessage as CRS convo upgrade")

        // Sync group chat settings if this is a group chat, if it's a state payload, and if the changes affect TTL or BOR settings.
        val shouldSyncGroupSettings =
            convo.isGroupConversation() && control.hasUpdate() && control.update.changesList.any {
                it == Settings.Identifier.TTL || it == Settings.Identifier.BOR
            }

        if (shouldSyncGroupSettings) Timber.i("Marking SendMessage as CRS group sync settings message")

        // Build CRS metadata for SWB
        val sendMessageRoomState =
            SwitchboardProto.SwitchboardMessage.RoomState.newBuilder().setGeneration(generation).setUpgradeRoom(isSelfCreateMessage)
                .setSyncGroupSettings(shouldSyncGroupSettings)

        // Only add info and metadata to the room state payload if the message includes CRS metadata
        if (control.hasUpdate() || control.hasLeave()) {
            // For Leave messages a State stub without the self user is generated and encrypted.
            val state: Control.State = when {
                control.hasUpdate() -> {
                    control.update
                }

                control.hasLeave() -> {
                    stateStub(convo, true)
                }

                else -> {
                    throw IllegalStateException("Unable to encrypt CRS metadata without a convo state")
                }
            }

            val roomInfo = RoomInfo.newBuilder()

            val curMembers = state.activeMembersList

            roomInfo.addAllMembership(
                curMembers.map { curMember ->
                    toRoomMember(curMember)
                }
            )

            val roomInfoProto = roomInfo.build()
            // The state is encrypted with the key of the generation being sent, bound to the
            // plaintext RoomInfo bytes that also go on the message.
            val metadata = crsEncryptionUtil.encrypt(
                roomKey,
                state.toByteArray(),
                roomInfoProto.toByteArray()
            )

            // info and metadata are set together, so a message carries either both or neither.
            sendMessageRoomState.setInfo(roomInfoProto)
            sendMessageRoomState.metadata = ByteString.copyFrom(metadata)
        }

        sendMessage.roomVersion = version
        sendMessage.roomState = sendMessageRoomState.build()
    }

    /**
     * Validate an incoming control message's versioning and CRS metadata if appropriate
     *
     * @param convo the convo associated with the control message
     * @param control the control bytes in the message to verify
     * @return a boolean indicating if the control message is valid
     */
    override fun validateIncomingControlMessage(
        convo: SelrofenConvoInterface,
        control: MessageBody.Control
    ): Boolean {
        // Without CRS and on a legacy room, every control message is accepted unchanged.
        if (!isFeatureEnabled && convo.roomVersion < MIN_SUPPORTED_VERSION) {
            Timber.e("Ignoring validation because CRS is turned off and room has not been migrated")
            return true
        }

        if (control.hasUpdate()) {
            val update = control.update
            // A State without a version is legacy; it is accepted only when the local convo is not
            // CRS.
            if (!update.hasRoomVersion()) {
                if (convo.supportsCRS()) {
                    Timber.e("State for CRS enabled room is missing version, failing validation")
                    return false
                } else {
                    Timber.d("Ignoring validation on LRS control message for LRS room")
                    return true
                }
            }

            // CRS metadata is only validated for State messages with a CRS room version
            if (update.roomVersion >= MIN_SUPPORTED_VERSION) {
                if (!update.hasGeneration()) {
                    Timber.e("State is missing generation, failed CRS validation")
                    return false
                }
                if (!update.hasRoomKey()) {
                    Timber.e("State is missing room key, failed CRS validation")
                    return false
                }

                // Just-created State operations and rooms that don't support CRS yet must be at the first generation
                val prevMemberOfConvo = convo.supportsCRS() && !update.justCreated
                if (!prevMemberOfConvo && update.generation != DEFAULT_GENERATION) {
                    Timber.e("State generation ${update.generation} does not match expected initial generation $DEFAULT_GENERATION")
                    return false
                } else if (prevMemberOfConvo && update.generation != (convo.generation + 1)) {
                    Timber.e("State generation ${update.generation} does not match expected next generation ${convo.generation + 1}")

                    // Mark the convo as in a "pending recovery" state, and attempt to recover the convo if the switchboard is synced
                    Timber.w("Marking convo as being out of sync")
                    convo.isSyncing = true
                    convoRepository.add(convo)

                    // When the switchboard is not yet synced, the syncEndEvents subscription in
                    // init recovers the room later through recoverOutOfSyncRooms.
                    if (switchboard.isSynced) {
                        Timber.i("Recovering room immediately because Switchboard is synced")
                        recoverRoomState(convo)
                    }

                    return false
                }

                // Now we know that the generation is correct, so we can check the room key.
                // We reuse the existing convo values for this, as the key will only match for the new generation.
                if (prevMemberOfConvo) {
                    val expectedRoomKey =
                        crsEncryptionUtil.ratchetRoomKey(convo.roomKey!!, convo.generation, update.generation)
                    if (!expectedRoomKey.contentEquals(update.roomKey.toByteArray())) {
                        Timber.e("State key does not match expected ratcheted key, failed CRS validation")
                        return false
                    }
                }
                Timber.d("CRS v2 validation passed")
            }
        } else {
            Timber.d("Unable to validate control message for CRS, there is no state. returning true")
            // If there is no state, then there is no CRS stuff to validate.
            return true
        }

        Timber.d("Control message passed CRS validation")
        return true
    }

    fun validateOutgoingControlMessage(control: MessageBody.Control): Boolean {
        if (control.hasUpdate()) {
            val update = control.update
            // Outgoing CRS payloads must carry a generation and key, and no active or added member
            // may be an LRS user.
            if (update.hasRoomVersion() && update.roomVersion >= MIN_SUPPORTED_VERSION) {
                // Validate outgoing members when sending a state message
                if (!update.hasGeneration()) {
                    Timber.e("Outgoing state message is missing CRS generation")
                    return false
                }
                if (!update.hasRoomKey()) {
                    Timber.e("Outgoing state message is missing CRS key")
                    return false
                }
                if (!supportsCRS(update.activeMembersList.map { SelrofenUser.getUserWithServerIDHash(it.idhash) })) {
                    Timber.e("Outgoing state message for CRS convo has an LRS user in the membership")
                    return false
                }
                if (update.addedMembersList.isNotEmpty()) {
                    if (!supportsCRS(update.addedMembersList.map { SelrofenUser.getUserWithServerIDHash(it) })) {
                        Timber.e("Outgoing state message is trying to add an LRS user to a CRS convo")
                        return false
                    }
                }
            }
        } else if (control.hasLeave()) {
            val leave = control.leave
            if (leave.hasRoomVersion() && leave.roomVersion >= MIN_SUPPORTED_VERSION) {
                if (!leave.hasGeneration()) {
                    Timber.e("Outgoing leave message is missing CRS generation")
                    return false
                }
                if (!leave.hasRoomKey()) {
                    Timber.e("Outgoing leave message is missing CRS key")
                    return false
                }
            }
        }

        return true
    }

    fun validateAndRestoreConvoBackups(convoBackups: List<SelrofenConvoBackup>) {
        // Convo backups matched by a CRS stub are removed from this map so the second loop handles
        // only the leftovers.
        val remainingConvosToRestore = convoBackups.associateBy { it.vgroupid }.toMutableMap()
        if (isFeatureEnabled) {
            // Fetch a backup from the server
            Timber.i("Fetching CRS backup")
            // On a network failure this returns an empty or partial list, and the unmatched convos
            // fall through to the legacy loop below.
            val roomStateBackup = getRoomStateBackupList()
                .associateBy { it.vGroupID }

            Timber.i("Restoring ${roomStateBackup.size} CRS room stubs")
            for (entry in roomStateBackup) {
                // Check if we have a convo backup for this CRS stub, if not, then this is a
                // case where we have CRS convo data but not local convo data.
                val matchingConvoBackup = remainingConvosToRestore.remove(entry.key)
                if (matchingConvoBackup != null) {
                    val returnCode = SelrofenConvo.restoreFromBackup(matchingConvoBackup, false)
                    if (returnCode != null) {
                        Timber.i("Restoring room state for ${returnCode.vGroupID} stub")
                        convoRepository.add(returnCode)

                        // Restore the metadata for the conversations restored from the state backup
                        recoverRoomState(returnCode)
                    } else {
                        Timber.e("Unable to restore convo backup for ${matchingConvoBackup.vgroupid}")
                    }
                } else {
                    // The server has state for a room with no local backup, so the key must be
                    // requested from other members.
                    Timber.i("Sending room recovery request for CRS stub that was not in convo backup: ${entry.value.vGroupID}")
                    sendRoomRecoveryRequest(entry.value.vGroupID)
                }
            }
        } else {
            Timber.i("CRS is not enabled, only restoring convo backups")
        }

        Timber.i("Restoring ${convoBackups.size} convo backups")
        for (convoBackup in remainingConvosToRestore.values) {
            val rt = SelrofenConvo.getRoomTypeForVGroupID(convoBackup.vgroupid)
            // Leftover non-private backups at version 2 or above are skipped because CRS already
            // restored every room it knows of.
            if (rt != SelrofenConvo.RoomType.PRIVATE_CHAT && convoBackup.version >= MIN_SUPPORTED_VERSION && isFeatureEnabled) {
                // At this point, all CRS stubs have been restored. Ignore any remaining conversations that are
                // flagged as CRS enabled and are not Private Chats.
                Timber.e("Ignoring leftover v${convoBackup.version} convo backup ${convoBackup.vgroupid} with type ${rt.name}")
                continue
            }
            val selrofenConvoInterface =
                SelrofenConvo.restoreFromBackup(convoBackup, false)
            if (selrofenConvoInterface != null) {
                convoRepository.add(selrofenConvoInterface)

                // Restore all private chats locally, and send out room recovery request to re-sync CRS state for
                // all secure rooms.
                if (rt != SelrofenConvo.RoomType.PRIVATE_CHAT) {
                    Timber.i("Sending room recovery request for v${convoBackup.version} convo from legacy backup ${selrofenConvoInterface.vGroupID}")
                    sendRoomRecoveryRequest(selrofenConvoInterface.vGroupID)
                }
            } else {
                Timber.e("Unable to restore v${convoBackup.version} convo backup ${convoBackup.vgroupid} with type ${rt.name} from stub")
            }
        }
    }

    /**
     * Recover a secure room by fetching its state from the CRS server and decrypting the metadata
     *
     * @param convo the local conversation object
     * @param refreshRoomKey whether or not to discard an existing room key and fetch the CRS backup from server
     */
    @JvmOverloads
    fun recoverRoomState(convo: SelrofenConvoInterface, refreshRoomKey: Boolean = false) =
        if (!convo.supportsCRS() || refreshRoomKey || convo.roomKey == null) {
            recoverRoomState(convo.vGroupID)
        } else {
            recoverRoomState(convo.vGroupID, convo.roomKey, convo.generation)
        }

    /**
     * Recover a secure room by fetching its state from the CRS server and decrypting the metadata
     *
     * @param vGroupID the convo's vGroupID
     * @return true if the recovery process was started, false if unable to start recovery process
     */
    fun recoverRoomState(vGroupID: String): Boolean =
        recoverRoomState(vGroupID, null, DEFAULT_GENERATION)

    /**
     * Recover a secure room by fetching its state from the CRS server and decrypting the metadata
     *
     * @param vGroupID the convo's vGroupID
     * @param roomKey the room key, used to decrypt the room state
     * @param keyGeneration the generation of the given room key, used to ratchet the key to the generation of the stored room state
     * @return true if the recovery process was started, false if unable to start recovery process
     */
    override fun recoverRoomState(vGroupID: String, roomKey: ByteArray?, keyGeneration: Long): Boolean {
        // Private Chats do not require CRS recovery
        val roomType = SelrofenConvo.getRoomTypeForVGroupID(vGroupID)
        // Returns true so callers treat private chats as recovered with nothing to do.
        if (roomType == SelrofenConvo.RoomType.PRIVATE_CHAT) return true

        val existingRoom = convoRepository.get(vGroupID)
        val stateStub: RoomState?

        if (roomKey == null) {
            Timber.i("Restoring room $vGroupID by requesting new room data")

            // If a room key is not provided, we must make sure that a room stub does not already exist.
            // If a stub already exists, then we must send a room recovery request instead.
            if (existingRoom != null) {
                Timber.i("Room $vGroupID exists already, sending new room recovery request")
                sendRoomRecoveryRequest(vGroupID)
                return true
            }

            // If the convo does not currently exist and a room key was not supplied, fetch the latest state from the server.
            // If the state doesn't exist, then we cannot restore the state correctly
            Timber.i("Requesting room state backup from the server")
            // The fetched state is cached so the keyed recovery that follows the sync request can
            // reuse it without a second network call.
            stateStub = getRoomStateBackup(vGroupID).also {
                if (it != null) {
                    // Cache the state in memory while the recovery request is waiting to be responded to
                    roomStateBackupMap[vGroupID] = it
                }
            }

            if (stateStub == null) {
                Timber.e("Server state is missing, unable to restore room. TODO 404 detection")
                return false
            }

            // Create a convo stub before requesting the room key
            Timber.i("Creating new convo stub before sending room key recovery requests")
            // The stub must exist before the sync request goes out so the answer has a convo to
            // apply to.
            convoRepository.add(SelrofenConvo.createSelrofenConvoStub(stateStub))

            // Send a room recovery request if we don't have the room key
            Timber.i("Sending room recovery requests for stubbed room $vGroupID")
            sendRoomRecoveryRequest(vGroupID)
        } else {
            Timber.i("Restoring room $vGroupID using provided key data")

            // Do not apply new keys to LRS convos
            if (existingRoom != null && existingRoom.roomVersion < MIN_SUPPORTED_VERSION) {
                Timber.e("Unable to apply a room key to a non-CRS room")
                return false
            }

            // Do not attempt to decrypt the metadata if we don't have a room key
            if (roomKey.isEmpty()) {
                Timber.e("Provided room key is empty")
                return false
            }

            // Use the cached server state if there is one, otherwise fetch it again.
            stateStub = roomStateBackupMap.remove(vGroupID) ?: run {
                Timber.i("Server state is not cached, requesting a new one")
                getRoomStateBackup(vGroupID)
                    ?: run {
                        Timber.e("Server state is missing, unable to restore room")
                        return false
                    }
            }

            // Generations start at DEFAULT_GENERATION (1), so a value below 1 means the server
            // returned no usable generation.
            if (stateStub.generation < 1) {
                Timber.e("Server state is missing generation")
                return false
            }
            if (stateStub.info.isEmpty()) {
                Timber.e("Server state is missing info")
                return false
            }
            if (stateStub.metadata.isEmpty()) {
                Timber.e("Server state is missing metadata")
                return false
            }

            // Create the stub if the convo does not exist yet
            val localConvo = existingRoom ?: run {
                Timber.i("Creating new convo stub before restoring state")
                SelrofenConvo.createSelrofenConvoStub(stateStub).also {
                    convoRepository.add(it)
                }
            }

            // Ratchet the provided key to the generation of the provided state stub.
            val roomKeyForState =
                crsEncryptionUtil.ratchetRoomKey(roomKey, keyGeneration, stateStub.generation)

            val decryptedMetadata =
                crsEncryptionUtil.decrypt(roomKeyForState, stateStub.metadata, stateStub.info)
            // A failed decrypt leaves isSyncing set, so recoverOutOfSyncRooms retries this convo
            // after the next switchboard sync.
            if (decryptedMetadata == null) {
                // The metadata can't be decrypted, so keep the convo marked as out of sync.
                Timber.e("Unable to decrypt room metadata, room is bricked: ${localConvo?.vGroupID}")
                localConvo.isSyncing = true
                convoRepository.add(localConvo)
                return false
            }

            Timber.d("Restoring room with decrypted server state")
            val decryptedState = Control.State.parseFrom(decryptedMetadata)

            // Apply the decrypted server state to the local convo.
            if (!localConvo.syncConvoState(decryptedState)) {
                Timber.e("Unable to sync room with decrypted state")
                return false
            }

            // isSyncing is cleared only after syncConvoState succeeds; any earlier return leaves
            // the flag as it was.
            localConvo.isSyncing = false
            convoRepository.add(localConvo)
        }
        return true
    }

    /**
     * Validate that the expected generation matches the local convo's user set generation
     *
     * @param convo the convo which is expected to be at a certain generation
     * @param expectedGeneration the expected local generation for the convo
     */
    fun validateGeneration(convo: SelrofenConvoInterface, expectedGeneration: Long) {
        // Only a local generation that is behind counts; an expected generation equal to or lower
        // than the local one is ignored.
        if (expectedGeneration > convo.generation) {
            Timber.e("Expected generation $expectedGeneration is newer than local generation ${convo.generation}")
            markConvoOutOfSync(convo)
        }
    }

    /**
     * Attempt to pull a convo's room state from the CRS if it is at an unknown state
     *
     * @param convo the convo to mark as out of sync
     */
    fun markConvoOutOfSync(convo: SelrofenConvoInterface) {
        if (!convo.supportsCRS()) return

        Timber.i("Marking CRS convo as out of sync and refreshing state")

        // The convo is saved only when the flag changes, avoiding a repository write on every
        // call.
        if (!convo.isSyncing) {
            convo.isSyncing = true
            convoRepository.add(convo)
        }

        // If the switchboard is synced, then request the state immediately. Otherwise, it will be attempted
        // after the switchboard finishes syncing.
        if (switchboard.isSynced) {
            recoverRoomState(convo)
        }
    }

    private fun recoverOutOfSyncRooms() {
        Timber.d("Checking for out of sync CRS convos")

        // Only CRS secure rooms and group conversations flagged isSyncing are retried; private
        // chats are not in these lists.
        val outOfSyncConvos = (convoRepository.secureRoomList + convoRepository.groupConversationsList)
            .filter { it.supportsCRS() && it.isSyncing }

        for (convo in outOfSyncConvos) {
            Timber.i("Attempting to recover out of sync convo: ${convo.vGroupID}")
            recoverRoomState(convo)
        }
    }

    private fun getRoomStateBackupList(): List<RoomStateStub> {
        val stateStubs = mutableListOf<RoomStateStub>()

        var page: String? = null
        try {
            // Fetch a backup from the server
            do {
                Timber.i("Fetching CRS backup with page: $page")
                // blockingGet blocks the calling thread, so this must not run on the main thread.
                val response = networkClient.selrofenRestAPI.getUserRoomStates(
                    GetRoomStateBackupRequest(page)
                ).blockingGet()

                // Add the backup pages to the existing list so we store all the backed up convos locally
                stateStubs.addAll(response.rooms)
                page = response.nextPage
            } while (page != null)

            Timber.i("Fetched ${stateStubs.size} CRS convo state backups")
        } catch (t: Exception) {
            t.logNetworkError()
        }

        return stateStubs
    }

    /**
     * Returns null both when the request fails and when the response has no room state.
     */
    private fun getRoomStateBackup(vGroupID: String): RoomState? {
        var ret: RoomState? = null
        try {
            Timber.i("Fetching CRS backup for $vGroupID")
            val response = networkClient.selrofenRestAPI.getRoomState(
                GetRoomStateRequest(vGroupID)
            ).blockingGet()

            ret = response.roomState
        } catch (t: Exception) {
            t.logNetworkError()
        }

        return ret
    }

    private fun sendRoomRecoveryRequest(vGroupID: String) {
        Timber.i("Queueing room recovery request for $vGroupID")
        processRoomOperationEvent(
            RoomOperation.Builder().setvGroupID(vGroupID).setOperation(Operation.SYNC_REQUEST)
                .build()
        )
    }

    private fun toRoomMember(roomMember: Control.RoomMember): RoomMember {
        return RoomMember.newBuilder().setUsernameHash(roomMember.idhash)
            .setModerator(roomMember.master)
            .build()
    }

    private fun stateStub(
        convo: SelrofenConvoInterface,
        removeSelf: Boolean = false
    ): Control.State {
        val state = Control.State.newBuilder()
        state.roomVersion = convo.roomVersion

        // Only CRS rooms get generation and key; a null key is left unset instead of failing.
        if (convo.roomVersion >= MIN_SUPPORTED_VERSION) {
            state.generation = convo.generation
            convo.roomKey?.let { roomKey -> state.roomKey = ByteString.copyFrom(roomKey) }
        }

        val curMembers = convo.allUsers
            .filterNot {
                // Leave out the self user if requested
                it.user.isSelf && removeSelf
            }
            .map { it.toRoomMember() }

        state.addAllActiveMembers(curMembers)

        state.settings = Control.Settings.newBuilder().setTitle(convo.name).setDesc(convo.description)
            .setTtl(convo.ttl).setBor(convo.burnOnRead).build()

        // A failed file vault lookup is suppressed and the stub is built without fileVaultInfo.
        suppress {
            fileVaultManager.getFileVault(convo.vGroupID).blockingGet().fileVaultInfo?.let {
                state.setFileVaultInfo(it)
            }
        }

        return state.build()
    }

    companion object {
        /**
         * Generation 1 is the first generation of a CRS room and the value accepted from
         * just-created or newly migrated rooms.
         */
        private const val DEFAULT_GENERATION = 1L
        const val DEFAULT_VERSION = 2L
        const val MIN_SUPPORTED_VERSION = 2L
    }

}

/**
 * Helper function to apply CRS properties on message that are being forwarded, for protobuff specific code
 *
 * @return Message that has been updated with CRS property
 */
fun MessageProto.MessageBody.Control.Builder.applyCRSProperties(
    manager: CentralizedRoomStateManager,
    convo: SelrofenConvoInterface
) = also { manager.applyCRSProperties(it, convo) }

/**
 * Helper function to apply CRS properties on message that are being forwarded, for protobuff specific code
 *
 * @return Message that has been updated with CRS property
 */
fun SwitchboardProto.SwitchboardMessage.SendMessage.Builder.applyCRSProperties(
    manager: CentralizedRoomStateManager,
    convo: SelrofenConvoInterface,
    message: MessageProto.MessageBodyOrBuilder
) =
    also { manager.applyCRSProperties(it, convo, message) }

/**
 * Checks whether the user's CRS version is at least the given version
 *
 * @return true if the user supports CRS of the given version
 */
fun SelrofenUserInterface.supportsCRS(version: Long = 2L) =
    crsVersion >= version
