/*
 * Runs the error screen shown when some members could not be added to a room. It resolves two
 * lists of server ID hashes to user objects and keeps the valid users for creating a conversation.
 * It sends the failed users to the view. Both lookups run on the IO scheduler, but only the error
 * lookup is delivered on the main thread and shown; the valid list is only stored. attachView
 * tells the view whether the session is in guest mode, and returnToAddRoomMembers rebuilds the
 * member hash list from the room stored under vGroupID.
 */
package com.selrofen.enterprise.chat.rooms

import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.session.SessionManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class CRSRoomErrorPresenter constructor(private val vGroupID: String,
                                        private val convoRepository: ConvoRepository,
                                        private val sessionManager: SessionManager) : BasePresenter<CRSRoomErrorPresenter.View>()  {

    /**
     * setupUserLists replaces both lists whole; validUsersList stays empty until its lookup
     * completes, so an earlier createConvoWithValidMembers call passes an empty list.
     */
    private var validUsersList: List<SelrofenUserInterface> = ArrayList()
    private var errorUsersList: List<SelrofenUserInterface> = ArrayList()

    override fun attachView(view: View) {
        super.attachView(view)
        view.refreshMode(sessionManager.isGuestMode())
    }

    fun setupUserLists(validUserIds: ArrayList<String>, errorUserIds: ArrayList<String>){

        val validUsersDisposable = Observable.fromIterable(validUserIds)
                .subscribeOn(Schedulers.io())
                .map { SelrofenUser.getUserWithServerIDHash(it)}
                .toList()
                .subscribe({
                    validUsersList = it
                },{
                    Timber.e(it)
                })
        validUsersDisposable.disposeBy(activeUIBag)

        // This chain switches to the main thread before subscribing, because its result goes
        // straight to the view.
        val invalidUsersDisposable = Observable.fromIterable(errorUserIds)
                .subscribeOn(Schedulers.io())
                .map { SelrofenUser.getUserWithServerIDHash(it)}
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    errorUsersList = it
                    view?.setInvalidUserList(errorUsersList)
                },{
                    Timber.e(it)
                })
        invalidUsersDisposable.disposeBy(activeUIBag)
    }

    fun createConvoWithValidMembers(){
        view?.createConvoWithValidMembers(validUsersList)
    }

    fun returnToAddRoomMembers(){

        val updatedUserHashes = mutableListOf<String>()

        // If the repository has no room for vGroupID, the view still receives an empty list.
        convoRepository.get(vGroupID)?.let { room ->
            room.allUsers.forEach {
                updatedUserHashes.add(it.user.serverIdHash)
            }
        }

        // Copied into an ArrayList because the view method takes that type.
        view?.returnToAddRoomMembers(ArrayList(updatedUserHashes))
    }

    interface View : BaseView {
        fun createConvoWithValidMembers(validUsersList: List<SelrofenUserInterface>)
        fun refreshMode(isGuestMode: Boolean)
        fun returnToAddRoomMembers(userIds :ArrayList<String>)
        fun setInvalidUserList(errorUsersList: List<SelrofenUserInterface>)
    }
}
