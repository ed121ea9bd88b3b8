/*
 * Shared presenter logic for screens that show and manage a secure room's members. Attaching a
 * view loads the room by vGroupID from the repository, finishes the view if the room is missing,
 * and subscribes the presenter to App. Detaching unsubscribes. The leave, delete, role-change and
 * member-removal actions each build a RoomOperation for the cached room and hand it to the active
 * session's room state manager, doing nothing when no room is cached.
 */
package com.selrofen.enterprise.chat.rooms

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenConvoUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.session.SessionManager

open class BaseRoomMemberPresenter<T : BaseRoomMemberPresenter.BaseRoomMemberView>(
    private val convoRepository: ConvoRepository,
    private val sessionManager: SessionManager,
    private val vGroupID: String
) : BasePresenter<T>() {

    /**
     * This is the cached result of the last refreshSecureRoom. Its private setter means callers
     * refresh it rather than assign it.
     */
    var secureRoom: SelrofenConvoInterface? = null
        private set

    /**
     * Re-reads the room by indexed lookup on the repository. With finishIfNull, the view is closed
     * when the room is gone, and null is still returned.
     */
    fun refreshSecureRoom(finishIfNull: Boolean = false): SelrofenConvoInterface? {
        secureRoom = convoRepository[vGroupID]
        if (secureRoom == null && finishIfNull) view?.finish()
        return secureRoom
    }

    override fun attachView(view: T) {
        super.attachView(view)
        // Passing true finishes a view that is attached for a room the repository no longer holds.
        refreshSecureRoom(true)
        App.subscribe(this)
    }

    override fun detachView() {
        super.detachView()
        App.unsubscribe(this)
    }

    fun leaveRoom() {
        // Returns early without a cached room, so no operation is built and no dialog is shown.
        secureRoom ?: return
        val operation = SecureRoomManager.RoomOperation.Builder()
            .setvGroupID(secureRoom?.vGroupID)
            .setOperation(SecureRoomManager.Operation.LEAVE_ROOM)
            .build()
        // Only leave and delete show a progress dialog. Role and membership changes dispatch
        // without one.
        view?.showProgressDialog()
        // The ?. chain skips dispatch when there is no active session or room state manager.
        sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(operation)
    }

    fun deleteRoom() {
        secureRoom ?: return
        val operation = SecureRoomManager.RoomOperation.Builder()
            .setvGroupID(secureRoom?.vGroupID)
            .setOperation(SecureRoomManager.Operation.DELETE_ROOM)
            .build()
        view?.showProgressDialog()
        sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(operation)
    }

    fun onMemberRoleChange(convoUser: SelrofenConvoUser) {
        secureRoom ?: return
        val operation = SecureRoomManager.RoomOperation.Builder()
            .setvGroupID(secureRoom?.vGroupID)
            .setOperation(SecureRoomManager.Operation.CHANGE_ROLES)
            .setUsers(listOf(convoUser))
            .build()
        sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(operation)
    }

    /**
     * An empty list still builds and dispatches an operation; only a missing room stops it.
     */
    fun onMembersDelete(convoUsers: List<SelrofenConvoUser>) {
        secureRoom ?: return
        val operation = SecureRoomManager.RoomOperation.Builder()
            .setvGroupID(secureRoom?.vGroupID)
            .setOperation(SecureRoomManager.Operation.CHANGE_MEMBERSHIP)
            .setRemovedUsers(convoUsers)
            .build()
        sessionManager.activeSession?.roomStateManager?.processRoomOperationEvent(operation)
    }

    /**
     * finish is what refreshSecureRoom calls on the view when the room is missing.
     */
    interface BaseRoomMemberView : BaseView {
        fun finish()
    }

}
