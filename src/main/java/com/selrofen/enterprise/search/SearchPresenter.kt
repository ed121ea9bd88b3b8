/*
 * Drives search results by reusing the message-list presenter with no bound group, and it forces
 * date and sender display on. Starred-message searches and clears are sent as MessageUpdate items
 * into the inherited messageUpdates stream. A tapped result is routed through the view to its
 * convo. The presenter is registered through App.subscribe between attachView and detachView, so
 * its @Subscribe handlers receive events only during that window and mostly pass them to the base
 * class.
 */
package com.selrofen.enterprise.search

import android.content.Context

import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.messaging.MessageDownloadManager
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.pending.PendingActionUpdateEvent
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.repository.ConvoRepository
import com.selrofen.enterprise.App
import com.selrofen.enterprise.chat.MessageListPresenter
import com.selrofen.enterprise.messages.adapter.MessageInteractor
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.messaging.TranslationInterface
import com.selrofen.networking.websockets.SwitchboardConnection
import com.selrofen.repository.MessageRepository
import com.selrofen.session.SessionManager
import com.selrofen.util.SelrofenAppClock

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * Presenter designed to handle search behavior.
 */
class SearchPresenter(
    context: Context, appClock: SelrofenAppClock,
    conversationRepository: ConvoRepository,
    messageRepository: MessageRepository,
    secureRoomManager: SecureRoomManager,
    switchboard: SwitchboardConnection,
    sessionManager: SessionManager,
    translationInterface: TranslationInterface
) : MessageListPresenter<SearchPresenter.SearchView>(
    null, context, appClock, conversationRepository, messageRepository,
    secureRoomManager, switchboard, sessionManager, translationInterface
), MessageInteractor {

    /**
     * No single group is bound here, so each result finds its convo through its own vGroupID in
     * selectSearchedMessage.
     */
    override val vGroupID: String? = null
    override val alwaysShowMessageDate = true
    override val alwaysShowMessageSender = true

    interface SearchView : MessageListView {
        /**
         * Routes to a given message
         *
         * @param convo   The convo the message was in
         * @param message The message
         */
        fun routeToMessage(convo: SelrofenConvoInterface?, message: MessageModel?)
    }

    /**
     * The convo is looked up by group ID through the repository's get operator, and the result is
     * null when no convo matches.
     */
    private fun getConvo(vGroupID: String): SelrofenConvoInterface? = conversationRepository[vGroupID]

    /**
     * The view is attached first and the presenter is then subscribed; any exception from
     * subscribing is swallowed, so attaching still completes.
     */
    override fun attachView(view: SearchView) {
        super.attachView(view)
        try {
            App.subscribe(this)
        } catch (ex: Exception) {
            // squelch
        }

    }

    /**
     * This mirrors attachView: after the base detach it unsubscribes and ignores any exception, so
     * detaching still completes.
     */
    override fun detachView() {
        super.detachView()
        try {
            App.unsubscribe(this)
        } catch (ex: Exception) {
            // squelch
        }

    }

    /**
     * Nothing happens when the message's convo is not in the repository or no view is attached;
     * otherwise the view routes to that message inside its convo.
     */
    override fun selectSearchedMessage(messageModel: MessageModel) {
        getConvo(messageModel.vGroupID)?.also {
            view?.routeToMessage(it, messageModel)
        }

    }

    /**
     * Search for starred messages with the search term
     *
     * @param searchTerm The term to search
     */
    fun searchStarredMessages(searchTerm: String) {
        Timber.d("Searching for \"$searchTerm\"")

        // The view is told a page is loading before the search update is queued.
        view?.onStartLoadingPage()

        // A Starred update carrying the search term is pushed into the inherited messageUpdates
        // stream.
        messageUpdates.onNext(
            MessageListPresenter.MessageUpdate(
                MessageUpdate.UpdateAction.Starred,
                searchTerm,
                ""
            )
        )
    }

    /**
     * The results are emptied by pushing a ClearMessages update through the same stream that the
     * searches use.
     */
    fun clearSearch() {
        messageUpdates.onNext(
            MessageListPresenter.MessageUpdate(MessageUpdate.UpdateAction.ClearMessages)
        )
    }

    @Suppress("unused")
    @Subscribe
    override fun handleSelrofenConfigEvent(event: SelrofenConfig.Event) {
        super.handleSelrofenConfigEvent(event)
    }

    @Suppress("unused")
    @Subscribe
    override fun handleDownloadMessageServiceEvent(event: MessageDownloadManager.Event) {
        super.handleDownloadMessageServiceEvent(event)
    }

    @Suppress("unused")
    @Subscribe
    override fun handleUploadMessageServiceEvent(event: UploadMessageService.Event) {
        super.handleUploadMessageServiceEvent(event)
    }

    @Suppress("unused")
    @Subscribe
    override fun handleSecureRoomManagerEvent(event: SecureRoomManager.Event) {
        super.handleSecureRoomManagerEvent(event)
        // After the base handling, any progress dialog the view is showing is also dismissed.
        view?.dismissProgressDialog()
    }

    @Suppress("unused")
    @Subscribe
    override fun handlePendingActionUpdateEvent(event: PendingActionUpdateEvent) {
        super.handlePendingActionUpdateEvent(event)
    }
}
