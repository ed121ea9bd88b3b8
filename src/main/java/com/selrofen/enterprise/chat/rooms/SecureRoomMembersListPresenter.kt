/*
 * Builds the member list for one room and keeps the attached View in step with it.
 * updateMembersList() asks the base class for the current room and takes its members through
 * getRoomMembers(), which sorts them by name and filters them by role, edit mode and search term
 * before capping them. It also works out the viewer's admin flags and pushes everything to
 * refreshList(). The editMode and searchTerm fields are shared state, and their setters rebuild
 * the list at once. Event-bus handlers either trigger the same rebuild or pass success or failure
 * events through to the View.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context

import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenContactMan
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.util.aliases
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.networking.requests.RefreshUserProfileService
import com.selrofen.session.SessionManager

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class SecureRoomMembersListPresenter(
    convoRepository: ConvoRepository,
    private val sessionManager: SessionManager,
    private val maxVisibleMembers: Int,
    private val showOnlyBots: Boolean,
    private val showOnlyAdmins: Boolean,
    val vGroupID: String
) : BaseRoomMemberPresenter<SecureRoomMembersListPresenter.View>(
    convoRepository, sessionManager, vGroupID
) {

    /**
     * Callbacks the presenter drives, including list refreshes, click results and forwarded
     * service events.
     */
    interface View : BaseRoomMemberView {

        fun onMembersDelete(convoUsers: List<SelrofenConvoUser>)
        fun refreshList(
            allMembers: List<SelrofenConvoUser>,
            isSecureRoom: Boolean,
            canDemote: Boolean,
            isRoomMaster: Boolean,
            isOnlyRoomMaster: Boolean
        )

        fun onMemberLongClicked(anchorView: android.view.View, convoUser: SelrofenConvoUser, showMenu: Boolean, isRoomMaster: Boolean, canDemote: Boolean, isOnlyRoomMaster: Boolean)
        fun onMemberClicked(convoUser: SelrofenConvoUser)
        fun onMemberRoleChange(convoUser: SelrofenConvoUser)
        fun onConfigChanged()
        fun onUploadMessageServiceEventFailed(event: UploadMessageService.Event)
        fun onSecureRoomServiceEvent(event: SecureRoomManager.Event, vGroupID: String, selfUser: SelrofenConvoUser)
        fun setMode(isGuestMode: Boolean)
        fun setOutOfNetworkLabel(convo: SelrofenConvoInterface, hideExternalInfo: Boolean)
    }

    /**
     * When true, the non-admin filter in getRoomMembers() keeps only certain members instead of
     * everyone.
     */
    private var editMode: Boolean = false
    /**
     * An empty value applies no search filter.
     */
    private var searchTerm: String = ""

    /**
     * Starts one profile refresh per listed user, so an empty list starts none.
     */
    fun startRefreshProfileService(context: Context, convoUserList: List<SelrofenConvoUser>) {
        convoUserList.forEach {
            val user = it.user
            RefreshUserProfileService.refreshUserProfile(context, user)
        }
    }

    /**
     * Sorts by lowercased primaryName, filters, then caps the result. A limit of 0 or less means
     * no cap: with 10 matches, a limit of 4 returns the first 4 names and a limit of 12 returns
     * all 10.
     */
    private fun getRoomMembers(secureRoom: SelrofenConvoInterface, limit: Int = 0): List<SelrofenConvoUser> {
        val allMembers = secureRoom.getAllUsers()
        if (allMembers.size > 1) {
            allMembers.sortBy { it.user.primaryName.toLowerCase() }
        }
        // With showOnlyAdmins set, only non-guest masters are kept, whatever editMode is.
        // Otherwise every member is kept outside edit mode, while in edit mode only non-masters of
        // secure rooms, masters of group conversations and guests stay.
        var memberList: List<SelrofenConvoUser> = allMembers.filter {
            if (showOnlyAdmins)
                it.isMaster && !it.user.isGuestUser
            else
                !editMode || (!it.isMaster && secureRoom.isSecureRoom) || (it.isMaster && secureRoom.isGroupConversation) || it.user.isGuestUser
        }
        // Runs after the role filter, so the limit cuts the searched list; the match is
        // case-insensitive against any alias.
        if (searchTerm.isNotEmpty()) {
            memberList = memberList.filter { member -> member.user.aliases().any { it.contains(searchTerm, true) } }
        }

        Timber.d("Generated list of ${memberList.size} members. bots only: $showOnlyBots limit: $limit")
        return if (limit > 0 && limit < memberList.size) memberList.subList(0, limit) else memberList
    }

    fun updateMembersList() {
        // If no room comes back, nothing is sent to the View.
        refreshSecureRoom()?.let { secureRoom ->
            view?.setOutOfNetworkLabel(secureRoom, sessionManager.isGuestMode())

            val selfUser = SelrofenUser.getSelfUser()
            val guestMode = selfUser.isGuestUser

            val allAdmins = getRoomMembers(secureRoom, maxVisibleMembers)
            // Counted over the whole room, not the shown rows (cut to maxVisibleMembers or a
            // search result).
            val adminCount = secureRoom.getAllUsers().count { it.isMaster && !it.user.isGuestUser }
            // A guest viewer, or one with no member record in the room, is never treated as admin.
            val selfAdmin = if (guestMode) false else secureRoom.getUser(selfUser.serverIdHash)?.isMaster ?: false
            // With self as the only admin, onlySelfAdmin is true and canDemote is false; with self
            // and one other admin in a non-group room, canDemote is true.
            val onlySelfAdmin = selfAdmin && adminCount == 1
            val canDemote = !secureRoom.isGroupConversation && selfAdmin && adminCount > 1
            val isSecureRoom = secureRoom.roomType == SelrofenConvo.RoomType.SECURE_ROOM

            view?.refreshList(allAdmins, isSecureRoom, canDemote, selfAdmin, onlySelfAdmin)
        }
    }

    /**
     * Both setters rebuild the list immediately with the new state.
     */
    fun setEditMode(editModeEnabled: Boolean) {
        this.editMode = editModeEnabled
        updateMembersList()
    }

    fun setSearchTerm(searchQuery: String) {
        this.searchTerm = searchQuery
        updateMembersList()
    }

    @Subscribe
    fun onConfigChanged(event: SelrofenConfig.Event) {
        // Failed config events are ignored.
        if (event.success) {
            view?.onConfigChanged()
        }
    }

    @Subscribe
    fun onContactBackEvent(event: SelrofenContactMan.ContactBackupEvent) {
        Timber.d("Received Contact Backup Event")
        updateMembersList()
    }

    @Subscribe
    fun onUploadMessageServiceEvent(event: UploadMessageService.Event) {
        // Only failed uploads reach the View.
        if (!event.success)
            view?.onUploadMessageServiceEventFailed(event)
    }

    /**
     * Sticky delivery also hands over an event posted before subscription. It is removed once
     * handled for this room, so it is not replayed, while events for other rooms stay sticky.
     */
    @Subscribe(sticky = true)
    fun onSecureRoomServiceEvent(event: SecureRoomManager.Event) {
        if (event.roomOperation.vGroupID == vGroupID) {
            view?.onSecureRoomServiceEvent(event, vGroupID, secureRoom!!.selfUser)
            App.removeStickyEvent(event)
        }
    }

    override fun attachView(view: View) {
        super.attachView(view)
        // Runs after the base attach so the View gets the guest-mode flag on every attach.
        view.setMode(sessionManager.isGuestMode())
    }
}
