/*
 * Attaching a view, typing a term and toggling star mode all go through refresh, which cancels any
 * running load, builds a Results on an IO thread and, back on the main thread, stores its five
 * lists in the public result fields before choosing one view setter. The stored lists then serve
 * later calls: showFileResults, the group expands and the matching-conversation check in
 * updateSearchQueries read them and do not query again. The term and the star mode are the only
 * inputs to a load, and both are copied before the background work starts. Taps on results come
 * back through the interactor methods, which look up the conversation by group id and route only
 * if it is found.
 */
package com.selrofen.enterprise.search

import android.content.Context
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.networking.requests.SearchContactService
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenDBAdapter
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.dashboard.SelrofenConvoModel
import com.selrofen.enterprise.messages.adapter.MessageInteractor
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.toModels
import com.selrofen.enterprise.search.model.GroupSearchModel
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.getShownName
import com.selrofen.enterprise.util.isVisible
import com.selrofen.markdown.MarkdownRenderer
import com.selrofen.repository.MessageRepository
import com.selrofen.search.SearchQuery
import com.selrofen.search.SearchResult
import com.selrofen.search.SelrofenSearchManager
import com.selrofen.session.SessionManager
import com.selrofen.util.SelrofenAppClock
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 * Presenter of the consolidated search screen: with a typed term it finds conversations by title,
 * messages and files by text (only starred ones in star mode); without one it shows the recent
 * conversations, files, starred messages and saved searches. A submitted term is saved as a recent
 * search and, when no conversation matches it, looked up in the directory.
 */
class ConsolidatedSearchPresenter(
    val context: Context,
    private val appClock: SelrofenAppClock,
    private val convoRepository: ConvoRepository,
    private val messageRepository: MessageRepository,
    private val sessionManager: SessionManager,
    private val markdownRenderer: MarkdownRenderer? = null
) : BasePresenter<ConsolidatedSearchPresenter.ConsolidatedSearchView>(), MessageInteractor, SearchResultInteractor {

    companion object {
        // Rows a group shows before it is expanded
        const val GROUP_PREVIEW_SIZE = 5
        // Saved searches kept
        private const val MAX_SAVED_QUERIES = 10
    }

    interface ConsolidatedSearchView : BaseView {
        fun searchQueryClicked(searchQuery: String)
        fun routeToMessage(convo: SelrofenConvoInterface, message: MessageModel)
        fun routeToConvo(convo: SelrofenConvoInterface)
        fun clearSearchAdapter()
        fun setSearchResults(messageResults: ArrayList<MessageModel>, fileResults: ArrayList<MessageModel>, convoResults: ArrayList<SelrofenConvoModel>)
        fun setQueryConvoResults(convoResults: ArrayList<SelrofenConvoModel>)
        fun setQueryMessageResults(messageResults: ArrayList<MessageModel>)
        fun setQueryFileResults(fileResults: ArrayList<MessageModel>)
        fun setRecentResults(filesResults: ArrayList<MessageModel>, convoResults: ArrayList<SelrofenConvoModel>, starredResults: ArrayList<MessageModel>, searchQueries: ArrayList<SearchQuery>)
        fun setRecentConvoResults(convoResults: ArrayList<SelrofenConvoModel>)
        fun setRecentFileResults(fileResults: ArrayList<MessageModel>)
        fun setRecentStarredResults(starredResults: ArrayList<MessageModel>)
        fun setRecentSearchQueryResults(searchQueryResults: ArrayList<SearchQuery>)
        fun setStarredResults(starredResults: ArrayList<MessageModel>)
        fun setFileResults(fileResults: ArrayList<MessageModel>)
        fun removeExpiredMessages(cleanedMessageModels: ArrayList<MessageModel>, cleanedFileModels: ArrayList<MessageModel>, cleanedStarredModels: ArrayList<MessageModel>)
        fun showLoadingIndicator()
        fun expandMessageGroup(isLastGroup: Boolean, fileResults: ArrayList<MessageModel>, groupItem: GroupSearchModel, expandIndex: Int)
    }

    /**
     * One load's output, passed from the IO thread to show(); messages stays empty for the recent
     * lists, and starred stays empty for a search made outside star mode.
     */
    private class Results(
        val convos: ArrayList<SelrofenConvoModel>,
        val messages: ArrayList<MessageModel>,
        val files: ArrayList<MessageModel>,
        val starred: ArrayList<MessageModel>,
        val queries: ArrayList<SearchQuery>
    )

    /**
     * Last fallback sender for conversation models that have neither a one-to-one user nor a
     * user-typed last sender; built on first use.
     */
    val selfSelrofenUser: SelrofenUser by lazy { SelfSelrofenUserSupplier() }

    /**
     * Resolved once from the context's theme, on first read.
     */
    val highlightColor: Int by lazy { ViewUtil.getAttributeColor(context, R.attr.search_highlight_color) }

    /**
     * Lists of the last finished load; show() replaces each list rather than changing it, so a
     * list the view received earlier keeps its contents.
     */
    var convoResults = ArrayList<SelrofenConvoModel>()
        private set
    var messageResults = ArrayList<MessageModel>()
        private set
    var fileResults = ArrayList<MessageModel>()
        private set
    var starredResults = ArrayList<MessageModel>()
        private set
    var searchQueryResults = ArrayList<SearchQuery>()
        private set

    /**
     * All five are set to true together by the first finished load and never set back to false, so
     * they tell only whether any load has finished.
     */
    var convosLoaded = false
        private set
    var messagesLoaded = false
        private set
    var filesLoaded = false
        private set
    var starredMessagesLoaded = false
        private set
    var queriesLoaded = false
        private set

    /**
     * The term and mode of the latest request; refresh copies them, so a load already running is
     * not affected by later changes.
     */
    private var query = ""
    private var starMode = false
    /**
     * The load in flight, if any; disposing it on a new refresh or on detach keeps its result from
     * reaching show().
     */
    private var searchDisposable: Disposable? = null

    override fun attachView(view: ConsolidatedSearchView) {
        super.attachView(view)
        // Each attach starts a new load, so a reattached view gets current lists rather than the
        // ones stored earlier.
        refresh()
    }

    override fun detachView() {
        // Cancelled before the view goes, so no result arrives for a detached view.
        searchDisposable?.dispose()
        super.detachView()
    }

    /**
     * Runs the search for a newly typed term; an empty term shows the recent lists instead.
     */
    fun onQueryEntered(newQuery: String) {
        // Trimmed, so "  report " searches for "report" and a term of only spaces shows the recent
        // lists.
        query = newQuery.trim()
        refresh()
    }

    fun updateStarMode(starred: Boolean) {
        starMode = starred
        refresh()
    }

    fun showFileResults() {
        // With an empty term, fileResults holds the user's own recent files rather than starred
        // ones, so star mode filters the starred list down to files.
        view?.setFileResults(if (starMode) ArrayList(starredResults.filter { it.isFile() }) else fileResults)
    }

    /**
     * Saves a submitted term as the newest recent search (once, at most [MAX_SAVED_QUERIES] kept)
     * and looks it up in the directory when no conversation matches it.
     */
    fun updateSearchQueries(submitted: String) {
        val term = submitted.trim()
        // A blank submission is neither saved nor looked up.
        if (term.isEmpty()) return
        // A failing database read or write is logged and skipped; the directory lookup below still
        // runs.
        try {
            val manager = SelrofenSearchManager(SelrofenDBAdapter.getDatabase())
            // Drops any earlier entry for this term and keeps the first nine in the comparator's
            // order, so with the new entry in front at most ten remain; for example, ten saved
            // terms without "budget" become "budget" plus nine of them.
            val kept = manager.searchResults
                .filter { SearchQueryTextFunction(it) != term }
                .sortedWith(SavedSearchQueryTimestampDescendingComparator<SearchQuery>())
                .take(MAX_SAVED_QUERIES - 1)
            manager.searchResults = listOf(SearchQuery(term, appClock.currentTime)) + kept
        } catch (e: Exception) {
            Timber.e(e)
        }
        // Compared case-insensitively with the conversation titles of the last finished load,
        // which for a non-empty term are that term's matches; the progress dialog is shown before
        // the lookup starts.
        if (convoResults.none { it.title.contains(term, true) }) {
            view?.showProgressDialog()
            SearchContactService.findContact(context, term, false)
        }
    }

    /**
     * A directory result as a user: the known local user, or a new one built from the result.
     */
    fun convertResult(result: SearchResult): SelrofenUserInterface =
        SearchResultUserConverter().convert(result)!!

    fun expandMessageResults(isLast: Boolean, groupItem: GroupSearchModel, index: Int) {
        // Passes a new list holding only the non-file messages, so the view's group does not share
        // messageResults.
        view?.expandMessageGroup(isLast, ArrayList(messageResults.filterNot { it.isFile() }), groupItem, index)
    }

    fun expandFileResults(isLast: Boolean, groupItem: GroupSearchModel, index: Int) {
        // Unlike the message expand, this passes the stored list itself.
        view?.expandMessageGroup(isLast, fileResults, groupItem, index)
    }

    fun cancelGroupExpand() {
        // Expanding uses results already loaded, so nothing is pending to stop.
    }

    fun toSelrofenConvoModel(wci: SelrofenConvoInterface): SelrofenConvoModel {
        val lastMessage = wci.lastUserVisibleMessage
        val oneToOneUser = if (wci.isPrivateChat) wci.oneToOneUser?.user else null
        // Sender falls back in order: the one-to-one partner, then the last message's sender when
        // it is a user object, then the local user.
        val sender: SelrofenUserInterface = oneToOneUser
            ?: (lastMessage?.sender as? SelrofenUserInterface)
            ?: selfSelrofenUser
        // If building the name throws, the error is logged and the conversation's own name is
        // used, or an empty string when it has none.
        val title: CharSequence = try {
            oneToOneUser?.getShownName(context) ?: wci.name
        } catch (e: Exception) {
            Timber.e(e)
            wci.name ?: ""
        }
        // Stays null when there is no last message or when formatting its date throws.
        val lastMessageDate = lastMessage?.let {
            try { SelrofenMessage.getDateForLastMessage(context, it, true) } catch (e: Exception) { null }
        }
        return SelrofenConvoModel(
            vGroupID = wci.vGroupID,
            roomType = wci.roomType,
            title = title,
            oneToOneUser = oneToOneUser,
            sender = sender,
            senderName = sender.primaryName,
            senderImage = null,
            userCount = wci.allUsers.size,
            lastMessage = lastMessage,
            lastMessageDate = lastMessageDate,
            lastMessageText = lastMessage?.cachedText,
            unreadMessageCount = wci.unreadMessageCount,
            timestamp = wci.lastUpdateTimestamp,
            allUsers = wci.allUsers,
            lastOutgoingMessageTimestamp = wci.lastOutgoingMessageTimestamp
        )
    }

    // SearchResultInteractor

    override fun selectSearchQuery(searchQuery: String) {
        view?.searchQueryClicked(searchQuery)
    }

    override fun selectSearchedConvo(selrofenConvoModel: SelrofenConvoModel) {
        // Routes only if the conversation is still in the repository; otherwise the tap does
        // nothing.
        convoRepository.get(selrofenConvoModel.vGroupID)?.let { view?.routeToConvo(it) }
    }

    override fun selectSearchedMessage(messageModel: MessageModel) {
        convoRepository.get(messageModel.vGroupID)?.let { view?.routeToMessage(it, messageModel) }
    }

    /**
     * Loads what the current term and star mode ask for off the main thread and hands it to the
     * view; a newer call replaces a search still running.
     */
    private fun refresh() {
        // Copied before the background work, so show() gets the term and mode this load used even
        // if the fields change meanwhile.
        val term = query
        val starred = starMode
        // Disposed first: a slower earlier load could otherwise finish after this one and
        // overwrite its results.
        searchDisposable?.dispose()
        view?.showLoadingIndicator()
        // load() runs on an IO thread and show() on the main thread; an error is only logged, and
        // the stored lists and flags keep their earlier values.
        searchDisposable = Single.fromCallable { load(term, starred) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ results -> show(term, starred, results) }, { Timber.e(it) })
        searchDisposable?.disposeBy(activeUIBag)
    }

    private fun load(term: String, starred: Boolean): Results {
        // Both branches start from secure rooms, group conversations and private chats taken
        // together.
        val convos = allConvos()
        return if (term.isEmpty()) {
            // A recent conversation is visible, not syncing and has a last outgoing message
            // timestamp above zero.
            val recentConvos = convos.filter(::isRecentConvo).map(::toSelrofenConvoModel)
                .sortedWith(RecentConvoLastOutgoingComparator())
            // Files from searchFileMessages called with empty arguments, kept only when the local
            // user sent them; blockingIterable waits on this IO thread for the repository's stream
            // to finish.
            val recentFiles = toModels(messageRepository.searchFileMessages("", "", false)
                .blockingIterable().filter { it.sender.isSelf })
                .sortedWith(ProcessorMessageTimestampComparator())
            val starredMessages = toModels(messageRepository.searchMessages("", "", true, true).blockingIterable().toList())
                .sortedWith(RecentStarredMessageComparator())
            // A failed read of the saved searches gives an empty list rather than failing the
            // whole load.
            val queries = try {
                SelrofenSearchManager(SelrofenDBAdapter.getDatabase()).searchResults.sortedWith(RecentSearchQueryComparator())
            } catch (e: Exception) {
                Timber.e(e)
                emptyList()
            }
            // No message list in this mode: the messages field is empty.
            Results(ArrayList(recentConvos), ArrayList(), ArrayList(recentFiles), ArrayList(starredMessages), ArrayList(queries))
        } else {
            // Titles come from toSelrofenConvoModel, so a private chat matches on the partner's
            // shown name; the match ignores case.
            val foundConvos = convos.filter { it.isVisible() && !it.isSyncing }
                .map(::toSelrofenConvoModel)
                .filter { it.title.contains(term, true) }
                .sortedWith(QueryConvoTimestampComparator())
            // Files are left out here because the file search below returns them as their own
            // list.
            val messages = toModels(messageRepository.searchMessages("", term, starred, false).blockingIterable().toList())
                .filterNot { it.isFile() }
                .sortedWith(ProcessorMessageTimestampComparator())
            val files = toModels(messageRepository.searchFileMessages("", term, starred).blockingIterable().toList())
                .sortedWith(ProcessorMessageTimestampComparator())
            // In star mode the starred list is the matches and files merged and sorted again;
            // outside it, the list is empty.
            val starredMessages = if (starred) (messages + files).sortedWith(ProcessorMessageTimestampComparator()) else emptyList()
            // A search keeps the saved-search list from earlier loads unchanged.
            Results(ArrayList(foundConvos), ArrayList(messages), ArrayList(files), ArrayList(starredMessages), searchQueryResults)
        }
    }

    private fun show(term: String, starred: Boolean, results: Results) {
        convoResults = results.convos
        messageResults = results.messages
        fileResults = results.files
        starredResults = results.starred
        searchQueryResults = results.queries
        convosLoaded = true
        messagesLoaded = true
        filesLoaded = true
        starredMessagesLoaded = true
        queriesLoaded = true

        // The lists are stored even with no view attached, so the later calls that read them still
        // see this load.
        val view = view ?: return
        // Star mode wins over the term: with an empty term it shows the recent starred messages,
        // with a term the starred matches.
        when {
            starred -> view.setStarredResults(starredResults)
            term.isEmpty() -> view.setRecentResults(fileResults, convoResults, starredResults, searchQueryResults)
            else -> view.setSearchResults(messageResults, fileResults, convoResults)
        }
    }

    private fun allConvos(): List<SelrofenConvoInterface> =
        convoRepository.secureRoomList + convoRepository.groupConversationsList + convoRepository.privateChatList

    /**
     * A conversation with a timestamp of zero or less is left out of the recent list.
     */
    private fun isRecentConvo(wci: SelrofenConvoInterface): Boolean =
        wci.isVisible() && !wci.isSyncing && wci.lastOutgoingMessageTimestamp > 0

    /**
     * Search rows always show the date and the sender.
     */
    private fun toModels(messages: List<SelrofenMessageInterface>): List<MessageModel> =
        toModels(context, convoRepository, messageRepository, appClock, messages, markdownRenderer,
            alwaysShowDate = true, alwaysShowSender = true, sessionManager = sessionManager)

    /**
     * A message counts as a file only by its message class; this splits messages from files in the
     * loads and expands.
     */
    private fun MessageModel.isFile() = messageClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE
}
