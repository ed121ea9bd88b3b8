/*
 * Presenter behind a room or group-conversation info screen. It keeps unsaved edits to expiration
 * (TTL), burn-on-read (BOR), name and description in nullable fields, where null means no change,
 * and turns them into SecureRoomManager.RoomOperation requests for the active session's
 * roomStateManager when applyRoomOperations is called. Results come back through the EventBus:
 * onSecureRoomServiceEvent either sends an operation that was held back or closes the progress
 * dialog and redraws everything through updateConvoValues. Notification mode, membership and role
 * changes skip the save step and take effect at once. Config change events reload the room off the
 * main thread and redraw the timers.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import com.google.protobuf.InvalidProtocolBufferException
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.util.CoreUtils
import com.lanbetro.selrofen.NotificationMode
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvo.RoomType
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.SelrofenUserValidator.UserValidatorResult
import com.selrofen.enterprise.App
import com.selrofen.enterprise.util.EXPIRATION_CUSTOM
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.session.SessionManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import kotlin.math.max

/**
 * The room itself, secureRoom, is read and reloaded through the base presenter. Most methods that
 * use it with !! rely on it having been loaded, while the edit methods return early when it is
 * null.
 */
class SecureRoomInfoPresenter(private val context: Context, private val convoRepository: ConvoRepository,
    private val sessionManager: SessionManager, val vGroupID: String) : BaseRoomMemberPresenter<SecureRoomInfoPresenter.View>(convoRepository,
    sessionManager, vGroupID) {

    /**
     * Callbacks the presenter drives. Each vGroupID argument is the room being shown.
     */
    interface View : BaseRoomMemberView {
        fun onConfigChanged()
        fun refresh()
        fun setExpirationValue(ttl: Long)
        fun setBorValue(bor: Long)
        fun setExpirationBorValue(ttl: Long, bor: Long)
        fun setExpirationUnavailableAndBorValue(bor: Long)
        fun updateRoomNameAndDescription(name: String, description: String)
        fun updateRoomMasterFeatures(isRoomMaster: Boolean)
        fun viewAllMembers(vGroupID: String)
        fun viewAllBots(vGroupID: String)
        fun setMembersSize(size: Int)
        fun setBotSize(size: Int)
        fun setModeratorsSize(size: Int)
        fun setupBotListPreview(vGroupID: String)
        fun setupModeratorsListPreview(vGroupID: String)
        fun setLeaveAndDeleteButtons(isSecureRoom: Boolean, isRoomMaster: Boolean, numOfMasters: Int)
        fun showOutOfNetworkUserDescription(show: Boolean)
        fun showBotMemberLayout(visible: Boolean)
        fun showViewAllMembersButton(vGroupID: String)
        fun showViewAllModeratorsButton(vGroupID: String)
        fun showViewAllBotsButton(vGroupID: String)
        fun hideViewAllMembersButton()
        fun hideViewAllModeratorsButton()
        fun hideViewAllBotsButton()
        fun addModerators(vGroupID: String, userIds: ArrayList<String>)
        fun addRoomMembers(vGroupID: String, userIds: ArrayList<String>, shouldPopBackstack: Boolean)
        fun inviteMembers(vGroupID: String, userIds: ArrayList<String>, roomType: RoomType)
        fun showEditPurposeDialog(description: String)
        fun showEditNameDialog(name: String)
        fun askToLeaveRoom(vGroupID: String, isGroupConvo: Boolean)
        fun askToDeleteRoom(vGroupID: String)
        fun hideSaveSettingsButton()
        fun showSaveSettingsButton()
        fun showContactSelectedErrorDialog(result: UserValidatorResult, roomType: RoomType)
        fun showCRSRoomErrorModal(vGroupID: String, validUserIds: ArrayList<String>, invalidUserIds: ArrayList<String>)
        fun showInvalidTTLDialog()
        fun showInvalidBORDialog()
        fun showLegacyRoomLabel(show: Boolean)
        fun setOutOfNetworkLabel(convo: SelrofenConvoInterface, hideExternalInfo: Boolean)
        fun showCRSInfo(room: SelrofenConvoInterface)
        fun setRoomUI()
        fun setGroupConvoUI()
        fun setNotificationSelection(notificationMode: NotificationMode)
        fun showCustomTTLDialog(minimumTTLValue: Long, maximumTTLValue: Long)
        fun showCustomBORDialog(minimumBORValue: Long, maximumBORValue: Long)
    }

    /**
     * Pending TTL; null when the user has not picked one or has picked the room's stored value
     * again.
     */
    private var selectedTTL: Long? = null
    /**
     * Pending BOR, with the same null rule as selectedTTL.
     */
    private var selectedBOR: Long? = null
    /**
     * Set both when the user picks a mode and when updateConvoValues redraws it. It overrides the
     * room's value in getCurrentNotificationMode.
     */
    private var selectedNotificationMode: NotificationMode? = null
    private var newRoomName: String? = null
    private var newRoomDescription: String? = null
    /**
     * TTL/BOR operation held back in group conversations while a name/description operation goes
     * first. It is sent by onSecureRoomServiceEvent when that first result arrives.
     */
    private var pendingRoomOperation: SecureRoomManager.RoomOperation.Builder? = null
    /**
     * Ids of users to invite to the room's ongoing call once the membership change reports
     * success.
     */
    private var inviteToActiveCall: List<String>? = null

    /**
     * Sends all pending edits and clears them. The progress dialog stays up until
     * onSecureRoomServiceEvent finds nothing left to send.
     */
    fun applyRoomOperations() {
        if (secureRoom == null) {
            return
        }

        // Group conversations split the work into up to two operations. TTL/BOR carries the self
        // user as its only recipient, and name/description carries no recipients.
        if (secureRoom!!.isGroupConversation) {
            view?.showProgressDialog()

            if (selectedTTL != null || selectedBOR != null) {
                pendingRoomOperation = SecureRoomManager.RoomOperation.Builder()
                    .setvGroupID(secureRoom?.vGroupID)
                    .setOperation(SecureRoomManager.Operation.CHANGE_PROPERTIES)
                    .setRecipients(listOf(secureRoom?.selfUser))

                selectedTTL?.let {
                    pendingRoomOperation?.setTtl(it)
                }

                selectedBOR?.let {
                    pendingRoomOperation?.setBor(it)
                }
            }

            // When a name or description changed, only that operation is sent now.
            // pendingRoomOperation is left set so the TTL/BOR change follows once the result event
            // arrives.
            if (newRoomName != null || newRoomDescription != null) {
                val newProperties = SecureRoomManager.RoomOperation.Builder()
                        .setvGroupID(secureRoom?.vGroupID)
                        .setOperation(SecureRoomManager.Operation.CHANGE_PROPERTIES)

                if (newRoomName != null) {
                    newProperties.setName(newRoomName!!)
                }

                if (newRoomDescription != null) {
                    newProperties.setDescription(newRoomDescription!!)
                }

                sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(newProperties.build())
            } else if (pendingRoomOperation != null) {
                sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(pendingRoomOperation!!.build())
                pendingRoomOperation = null
            }

            // The pending fields are cleared right after sending, so reverting an edit before the
            // result arrives compares against the room's stored values.
            resetRoomOperations()

        } else {
            // Send all changes in a single operation
            view?.showProgressDialog()

            // Outside group conversations, one CHANGE_PROPERTIES operation carries whichever of
            // the four values are non-null.
            val operation = createRoomOperation(selectedTTL, selectedBOR, newRoomName, newRoomDescription)
            sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(operation.build())
            resetRoomOperations()
        }
    }

    /**
     * Clears the edit fields but not pendingRoomOperation, which a split group save may still
     * need.
     */
    fun resetRoomOperations() {
        selectedTTL = null
        selectedBOR = null
        newRoomName = null
        newRoomDescription = null
        view?.hideSaveSettingsButton()
    }

    /**
     * Only non-null arguments are set on the builder, so untouched properties are left out of the
     * operation.
     */
    private fun createRoomOperation(ttl: Long?, bor: Long?, roomName: String?, roomDescription: String?): SecureRoomManager.RoomOperation.Builder {
        val operation = SecureRoomManager.RoomOperation.Builder()
                .setvGroupID(secureRoom?.vGroupID)
                .setOperation(SecureRoomManager.Operation.CHANGE_PROPERTIES)

        ttl?.let { operation.setTtl(it) }
        bor?.let { operation.setBor(it) }
        roomName?.let { operation.setName(roomName) }
        roomDescription?.let { operation.setDescription(roomDescription) }

        return operation
    }

    /**
     * Builds and sends the held operation exactly once, then clears it so the next result event
     * dismisses the dialog instead.
     */
    private fun processPendingRoomOperation() {
        if (pendingRoomOperation != null) {
            sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(pendingRoomOperation!!.build())
            pendingRoomOperation = null
        }
    }

    /**
     * The save button is shown only while at least one of TTL, BOR, name or description differs
     * from the stored room.
     */
    fun refreshSaveButton() {
        if (hasChangesPending()) {
            view?.showSaveSettingsButton()
        } else {
            view?.hideSaveSettingsButton()
        }
    }

    fun hasChangesPending(): Boolean {
        return (selectedTTL != null || selectedBOR != null || newRoomName != null || newRoomDescription != null)
    }

    /**
     * Writes the mode to the room object and stores it through convoRepository right away, outside
     * the save button flow.
     */
    fun setNotificationMode(notificationMode: NotificationMode) {
        if (secureRoom != null) {
            secureRoom!!.notificationMode = notificationMode
            convoRepository.add(secureRoom!!)
        }
        selectedNotificationMode = notificationMode
    }

    /**
     * Reloads the room and redraws every field. If the room cannot be loaded, it returns without
     * changing the view. If the self user is no longer a member, the screen is closed.
     */
    fun updateConvoValues() {

        val secureRoom = refreshSecureRoom() ?: return

        val selfUser = secureRoom.getUser(SelrofenUser.getSelfUser().serverIdHash)
        if (selfUser == null) {
            view?.finish()
            return
        }

        // Guest users never get master features or master-only buttons, even when their role is
        // master.
        val guestUser = selfUser.user.isGuestUser

        if (secureRoom.roomType == RoomType.GROUP_CONVERSATION) {
            view?.setGroupConvoUI()
        } else {
            view?.setRoomUI()
        }

        if (secureRoom.roomType == RoomType.GROUP_CONVERSATION) {
            // A group conversation without a name gets one generated from its members. It is
            // assigned to the room object only and is not saved here.
            if (secureRoom.name.isEmpty()) {
                secureRoom.name = SelrofenConvo.generateConversationName(secureRoom.allUsers)
            }
        }

        // Update name and description fields
        view?.updateRoomNameAndDescription(getCurrentRoomName(), getCurrentRoomDescription())

        // A stored TTL of zero or less shows expiration as unavailable, even if a pending TTL
        // exists.
        if (secureRoom.ttl <= 0) {
            view?.setExpirationUnavailableAndBorValue(getCurrentBor())
        } else {
            view?.setExpirationBorValue(getCurrentExpiration(), getCurrentBor())
        }

        // Guest masters are left out of the master count passed to setLeaveAndDeleteButtons and of
        // the moderator count.
        val masters = secureRoom.masters.filter { !it.user.isGuestUser }

        val notificationMode = secureRoom.notificationMode
        setRoomNotificationMode(notificationMode)

        // Update user role values
        view?.setLeaveAndDeleteButtons(secureRoom.isSecureRoom, selfUser.isMaster && !guestUser, masters.size)
        view?.updateRoomMasterFeatures(selfUser.isMaster && !guestUser)

        view?.setOutOfNetworkLabel(secureRoom, guestUser)

        // The member count and the view-all button appear only above the preview size. For
        // example, with a preview size of 5, 6 members show the button and 5 hide it.
        if (secureRoom.allUsers.size > SecureRoomInfoFragment.ROOM_MEMBERS_PREVIEW_SIZE) {
            view?.setMembersSize(secureRoom.allUsers.size)
            view?.showViewAllMembersButton(secureRoom.vGroupID)
        }
        else {
            view?.hideViewAllMembersButton()
        }

        view?.showOutOfNetworkUserDescription(false)
        if (masters.size > SecureRoomInfoFragment.ROOM_MEMBERS_PREVIEW_SIZE) {
            view?.setModeratorsSize(masters.size)
            view?.showViewAllModeratorsButton(secureRoom.vGroupID)
        }
        else {
            view?.hideViewAllModeratorsButton()
        }

        // Bot sections are always hidden on this screen.
        view?.showBotMemberLayout(false)
        view?.hideViewAllBotsButton()
    }

    /**
     * Sends a single TTL or BOR change at once, without the pending fields or the save button. In
     * group conversations the self user is the only recipient, as in applyRoomOperations.
     */
    fun updateConvoExpiration(value: Long, burnOnRead: Boolean) {
        val roomOperation = SecureRoomManager.RoomOperation.Builder()
                .setvGroupID(secureRoom?.vGroupID)
                .setOperation(SecureRoomManager.Operation.CHANGE_PROPERTIES)

        if (burnOnRead) {
            roomOperation.setBor(value)
        } else {
            roomOperation.setTtl(value)
        }

        if (secureRoom!!.isGroupConversation) {
            roomOperation.setRecipients(arrayOf(secureRoom?.selfUser).asList())
        }

        view?.showProgressDialog()
        sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(roomOperation.build())
    }

    /**
     * Picking the stored value clears the pending TTL. For example, with a stored TTL of 3600,
     * picking 7200 sets selectedTTL to 7200 and shows save, and picking 3600 again sets it back to
     * null. The view still displays whatever was picked.
     */
    fun editRoomExpiration(ttl: Long) {

        if (secureRoom == null) {
            return
        }

        selectedTTL = if (ttl == secureRoom!!.ttl) {
            null
        } else {
            ttl
        }

        view?.setExpirationValue(ttl)

        refreshSaveButton()
    }

    /**
     * Same revert rule as editRoomExpiration, compared against the room's stored burnOnRead.
     */
    fun editRoomBor(bor: Long) {

        if (secureRoom == null) {
            return
        }

        selectedBOR = if (bor == secureRoom!!.burnOnRead) {
            null
        } else {
            bor
        }

        view?.setBorValue(bor)

        refreshSaveButton()
    }

    private fun setRoomNotificationMode(notificationMode: NotificationMode) {
        selectedNotificationMode = notificationMode
        view?.setNotificationSelection(notificationMode)
    }

    /**
     * A name equal to the stored name counts as no change, so save may hide again.
     */
    fun editRoomName(name: String) {
        if (secureRoom == null) {
            return
        }

        newRoomName = if (name == secureRoom!!.name) {
            null
        } else {
            name
        }

        refreshSaveButton()
    }

    fun editRoomDescription(description: String) {
        if (secureRoom == null) {
            return
        }

        newRoomDescription = if (description == secureRoom!!.description) {
            null
        } else {
            description
        }

        refreshSaveButton()
    }

    fun askToLeaveRoom() {
        if (secureRoom == null) {
            return
        }

        view?.askToLeaveRoom(secureRoom!!.vGroupID, secureRoom!!.isGroupConversation)
    }

    fun askToDeleteRoom() {
        if (secureRoom == null) {
            return
        }

        view?.askToDeleteRoom(secureRoom!!.vGroupID)
    }

    /**
     * TTL must be at least 60 and at least the current BOR. For example, BOR 300 gives 300, and
     * BOR 0 gives 60.
     */
    private fun getMinimumTTLValue(): Long {
        return max(60L, getCurrentBor())
    }

    private fun getMaximumTTLValue(): Long {
        return SelrofenConfig.getMaxEnvelopeTTL()
    }

    /**
     * The BOR lower bound is 1 when the configured default BOR TTL is non-zero, and 0 otherwise.
     */
    private fun getMinimumBORValue(): Long {
        return if (SelrofenConfig.getDefaultBurnOnReadTTL() != 0L) 1 else 0
    }

    /**
     * BOR may not exceed the current expiration. A configured BOR maximum of 0 adds no further
     * cap. For example, expiration 86400 with maximum 3600 gives 3600, and with maximum 0 gives
     * 86400.
     */
    private fun getMaximumBORValue(): Long {
        val expiration = getCurrentExpiration()

        val maxBORValue = SelrofenConfig.getMaxBurnOnReadTTL()
        return if (maxBORValue != 0L) {
            return kotlin.math.min(expiration, maxBORValue)
        } else {
            expiration
        }
    }

    /**
     * EXPIRATION_CUSTOM opens a bounded custom dialog instead of applying a value. Otherwise, a
     * TTL at or below a non-zero BOR is rejected. With BOR 300, a TTL of 300 is refused and 600 is
     * accepted. With BOR 0, any value passes.
     */
    fun ttlMessageTimerselected(selectedTTL: Long) {
        if (selectedTTL == EXPIRATION_CUSTOM) {
            view?.showCustomTTLDialog(getMinimumTTLValue(), getMaximumTTLValue())
        } else {
            val bor = getCurrentBor()
            if (bor > 0 && selectedTTL <= bor) {
                view?.showInvalidTTLDialog()
            } else {
                editRoomExpiration(selectedTTL)
            }
        }
    }

    /**
     * EXPIRATION_CUSTOM opens the custom dialog. Otherwise, a non-zero BOR at or above a positive
     * TTL is rejected. With TTL 3600, a BOR of 3600 is refused and 600 passes. A BOR of 0, or any
     * BOR when TTL is 0, is always accepted.
     */
    fun borMessageTimerselected(selectedBOR: Long) {
        if (selectedBOR == EXPIRATION_CUSTOM) {
            view?.showCustomBORDialog(getMinimumBORValue(), getMaximumBORValue())
        } else {
            val ttl = getCurrentExpiration()
            if (ttl > 0 && selectedBOR != 0L && selectedBOR >= ttl) {
                view?.showInvalidBORDialog()
            } else {
                editRoomBor(selectedBOR)
            }
        }
    }

    fun getCurrentNotificationMode(): NotificationMode {
        return selectedNotificationMode?: secureRoom!!.notificationMode
    }

    /**
     * Uses the pending TTL if set, else the stored one. The value goes through
     * CoreUtils.getAdjustedTTL with the configured envelope maximum.
     */
    fun getCurrentExpiration(): Long {
        return CoreUtils.getAdjustedTTL(selectedTTL ?: secureRoom!!.ttl, SelrofenConfig.getMaxEnvelopeTTL())
    }

    /**
     * Same as getCurrentExpiration, using BOR and the configured BOR maximum.
     */
    fun getCurrentBor(): Long {
        return CoreUtils.getAdjustedTTL(selectedBOR ?: secureRoom!!.burnOnRead, SelrofenConfig.getMaxBurnOnReadTTL())
    }

    private fun getCurrentRoomName(): String {
        return newRoomName ?: secureRoom!!.name
    }

    private fun getCurrentRoomDescription(): String {
        return newRoomDescription ?: secureRoom!!.description
    }

    fun viewAllMembers() {
        view?.viewAllMembers(secureRoom!!.vGroupID)
    }

    fun viewAllBots() {
        view?.viewAllBots(secureRoom!!.vGroupID)
    }

    /**
     * Collects the ids of current members so the picker can tell who is already in the room.
     */
    fun addRoomMembers() {
        if (secureRoom == null) {
            return
        }

        val userList = ArrayList<String>()
        secureRoom!!.allUsers.forEach {
            userList.add(it.user.serverIdHash)
        }

        view?.addRoomMembers(secureRoom!!.vGroupID, userList, false)
    }

    fun inviteMembers() {
        if (secureRoom == null) {
            return
        }

        val userList = ArrayList<String>()
        secureRoom!!.allUsers.forEach {
            userList.add(it.user.serverIdHash)
        }

        view?.inviteMembers(secureRoom!!.vGroupID, userList, secureRoom!!.roomType)
    }

    /**
     * Only users with the master role are passed as the current moderators.
     */
    fun addModerators() {
        if (secureRoom == null) {
            return
        }

        val userList = ArrayList<String>()
        secureRoom!!.allUsers.filter { it.isMaster }.forEach {
            userList.add(it.user.serverIdHash)
        }

        view?.addModerators(secureRoom!!.vGroupID, userList)
    }

    /**
     * Checks that keys can be fetched for every selected user. Members are added only if all of
     * them pass; otherwise the failing result is shown.
     */
    fun onSelectedContactList(contactList: Collection<SelrofenUserInterface>) {
        val validation = SelrofenEnterpriseUtil.fetchUserKeys(contactList.toList())
        if (validation.isSuccess) {
            addValidRoomMembers(contactList)
        } else {
            view?.showContactSelectedErrorDialog(validation, secureRoom!!.roomType)
        }
    }

    /**
     * Each user is reloaded from the database before its signing key is read. Added users become
     * masters in group conversations and members elsewhere.
     */
    fun addValidRoomMembers(contactList: Collection<SelrofenUserInterface>) {
        val validContactList = ArrayList<SelrofenConvoUser>()
        for (wui in contactList) {
            wui.refreshFromDB()
            validContactList.add(
                SelrofenConvoUser(wui.serverIdHash, secureRoom!!.vGroupID,
                    if (secureRoom!!.isGroupConversation) SelrofenConvoUser.Role.MASTER else SelrofenConvoUser.Role.MEMBER,
                    wui.userSigningKey))

        }

        val operation = SecureRoomManager.RoomOperation.Builder()
            .setvGroupID(secureRoom?.vGroupID)
            .setOperation(SecureRoomManager.Operation.CHANGE_MEMBERSHIP)
            .setAddedUsers(validContactList).build()

        view?.showProgressDialog()

        // If the room has an ongoing call, the selected ids are kept so they are invited after the
        // membership change succeeds.
        if (convoRepository.get(vGroupID)?.hasOngoingCall() == true) {
            inviteToActiveCall = contactList.map { it.serverIdHash }
        }

        sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(operation)
    }

    /**
     * The role change is sent at once, with no progress dialog. The result event still triggers a
     * redraw.
     */
    fun onSelectedModeratorList(moderatorList: ArrayList<SelrofenConvoUser>) {
        if (secureRoom == null) {
            return
        }

        val operation = SecureRoomManager.RoomOperation.Builder()
            .setvGroupID(secureRoom?.vGroupID)
            .setOperation(SecureRoomManager.Operation.CHANGE_ROLES)
            .setUsers(moderatorList).build()

        sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(operation)
    }

    fun showEditPurposeDialog() {
        view?.showEditPurposeDialog(secureRoom!!.description)
    }

    fun showEditNameDialog() {
        view?.showEditNameDialog(secureRoom!!.name)
    }

    /**
     * On a successful config change, the room is reloaded on the io scheduler and its TTL is
     * emitted, or -1 if it could not be loaded. On the main thread, any negative value closes the
     * screen; otherwise the timers are redrawn. The subscription is tied to activeUIBag.
     */
    @Subscribe
    fun onConfigChanged(event: SelrofenConfig.Event) {
        if (event.success) {
            Single.just(vGroupID).subscribeOn(Schedulers.io())
                    .map {
                        val updatedSecureRoom = refreshSecureRoom()
                        updatedSecureRoom?.ttl
                                ?: -1
                    }
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        view?.onConfigChanged()
                        Timber.d("Updating secure room BOR/TTL due to network config change: $vGroupID")
                        if (it < 0) {
                            view?.finish()
                        } else {
                            view?.setExpirationBorValue(getCurrentExpiration(), getCurrentBor())
                        }
                    },
                    {
                        Timber.e(it)
                    }).disposeBy(activeUIBag)
        }
    }

    /**
     * Sticky, so the last posted event for this room is also delivered when the presenter
     * subscribes. Events for other rooms are ignored.
     */
    @Subscribe(sticky = true)
    @Throws(InvalidProtocolBufferException::class)
    fun onSecureRoomServiceEvent(event: SecureRoomManager.Event) {
        if (event.roomOperation.vGroupID == vGroupID) {
            // Call invites are sent only after a successful membership change, and the list is
            // cleared so they go out once.
            if (event.success && event.roomOperation.operation == SecureRoomManager.Operation.CHANGE_MEMBERSHIP) {
                val listOfInvitedToCall = inviteToActiveCall
                if (listOfInvitedToCall != null) {
                    App.appContext.sessionManager.activeSession
                        ?.callManager?.inviteUsersToConversationCall(listOfInvitedToCall, vGroupID)
                    inviteToActiveCall = null
                }
            }
            // Runs for both successful and failed results. A held operation is sent first, and the
            // dialog stays up until its own result arrives; otherwise the dialog closes and the
            // screen is rebuilt from the room.
            runOnUiThread {
                if (pendingRoomOperation != null) {
                    processPendingRoomOperation()
                }
                else {
                    view?.dismissProgressDialog()
                    updateConvoValues()
                }
            }
        }
    }
}
