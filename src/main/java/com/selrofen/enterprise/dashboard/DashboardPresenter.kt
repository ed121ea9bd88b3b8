/*
 * Opens conversations on the dashboard view and forwards room-creation and flow-closing requests
 * to it. The user-based showConversation makes sure a private chat exists through
 * CreateConvoObservable, then calls the id-based overload on the main thread. The id-based
 * overload is the gate: it drops the request silently when the repository has no such
 * conversation, when it is syncing, or when it is a private chat with the user's own account.
 * Every view call uses a safe call, so nothing happens while no view is attached.
 */
package com.selrofen.enterprise.dashboard

import android.content.Context
import android.net.Uri
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.util.CreateConvoObservable
import com.selrofen.enterprise.util.disposeBy
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import timber.log.Timber

class DashboardPresenter constructor(private val context: Context, private val convoRepository: ConvoRepository) :
    BasePresenter<DashboardPresenter.View>() {

    interface View : BaseView {
        fun showConversation(
            vGroupId: String,
            messageId: String? = null,
            sharedText: String? = null,
            sharedUri: Uri? = null,
            newConvo: Boolean = false
        )

        fun startRoomCreateFlow(roomType: SelrofenConvo.RoomType, showContactScreen: Boolean)

        fun closeConversation()

        fun getShownConversationId(): String?

        fun closeCreateConversationFlow()
    }

    fun showConversation(user: SelrofenUserInterface) {
        // Callers must pass a SelrofenUser; any other implementation of the interface makes this
        // cast throw.
        val user = user as SelrofenUser
        val vgroupId = SelrofenConvo.getVGroupIDForUser(user, SelrofenConvo.RoomType.PRIVATE_CHAT)
        // This runs before the create call, so newConvo is true only when the repository lacked
        // the chat beforehand.
        val isConversationCreated = convoRepository.get(vgroupId) != null
        val disposable = CreateConvoObservable(context, convoRepository).create(user)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showConversation(vgroupId, newConvo = !isConversationCreated) }
        // The subscription is handed to App.appBag instead of to this presenter.
        disposable.disposeBy(App.appBag)
    }

    @JvmOverloads
    fun showConversation(vGroupId: String, messageId: String? = null, newConvo: Boolean = false) {
        val conversation = convoRepository.get(vGroupId)
        conversation ?: return
        if (conversation.isSyncing) {
            return
        }
        if (conversation.isPrivateChat && conversation.oneToOneUser.user.isSelf) {
            return
        }
        Timber.d("Going into a conversation: $vGroupId")
        // sharedText and sharedUri keep their null defaults on this path.
        view?.showConversation(vGroupId, messageId, newConvo = newConvo)
    }

    fun startRoomCreateFlow(roomType: SelrofenConvo.RoomType, showContactScreen: Boolean) {
        view?.startRoomCreateFlow(roomType, showContactScreen)
    }

    /**
     * Returns null when no view is attached.
     */
    fun getShownConversationId(): String? {
        return view?.getShownConversationId()
    }

    fun closeCreateConversationFlow() {
        view?.closeCreateConversationFlow()
    }
}
