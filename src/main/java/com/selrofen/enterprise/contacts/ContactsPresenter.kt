/*
 * Drives contact search and selection for a view. Each query pushed into a processor is run
 * against the cache repository, the server repository (only when connected and not a messenger
 * build) and the in-memory native contact list. The results are merged by server ID hash, filtered
 * against the self user, blocked users and selections, split into groups and delivered to the view
 * on the main thread. Directory users are paged separately through a REST call, with counters that
 * pick the next page and decide when to stop. attachView must run before queries are entered,
 * because it subscribes the processor; detachView disposes that subscription.
 */
package com.selrofen.enterprise.contacts

import android.content.Context
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.networking.requests.SearchContactService
import com.lanbetro.search.CacheSearchResultRepository
import com.lanbetro.search.ServerSearchResultRepository
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.SelrofenUserVerificationStatus
import com.lanbetro.selrofen.contacts.Contact
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.aliases
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.NetworkStatusMonitor
import com.selrofen.networking.model.DirectoryIndexRequest
import com.selrofen.networking.model.DirectoryIndexResponse
import com.selrofen.networking.model.DirectoryUser
import com.selrofen.search.Converter
import com.selrofen.search.SearchResult
import com.selrofen.search.SearchResultMixer
import com.selrofen.session.SessionManager
import com.selrofen.util.logNetworkError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function3
import io.reactivex.rxjava3.processors.PublishProcessor
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber
import java.util.Locale

/**
 * ContactsPresenter is responsible for contact search and selection. It combines the local search result
 * repository, the server search result repository, the phone's native contacts and the directory index, and
 * updates the UI with the results of the query entered by the user.
 *
 * @param context, to launch SearchContactService to query server for contact when user enter a query
 * @param networkClient, for interact with Server to get directory index and network user
 * @param networkMonitor, for monitor network status
 * @param cacheRepo, for accessing local search result repository
 * @param serverRepo, for accessing server search result repository
 * @param sessionManager, for retrieving current active session information
 */
class ContactsPresenter(
    private val context: Context,
    private val networkClient: NetworkClient,
    private val networkMonitor: NetworkStatusMonitor,
    private val cacheRepo: CacheSearchResultRepository,
    private val serverRepo: ServerSearchResultRepository,
    private val sessionManager: SessionManager
) : BasePresenter<ContactsPresenter.View>(), Converter<SearchResult, SelrofenUserInterface>, ServerSearchResultRepository.Callback {

    companion object {
        /**
         * Directory page size; the page index is the fetched count divided by this, so 60 fetched
         * users request page 2.
         */
        const val PAGE_SIZE = 30
    }

    /**
     * Result of one search pass, built on an io thread in the map step and read on the main
     * thread.
     */
    internal data class SearchResults(
        val query: String,
        val localUsers: List<SearchResult>,
        val serverUsers: List<SearchResult>,
        val newUsers: List<SearchResult>,
        val favoriteUsers: List<SearchResult>,
        val nativeContacts: List<Contact>,
        val globalSelrofenContact: SearchResult?  // null when no server-only user matches the query exactly
    )

    /**
     * Interface that will notifies the UI to update the things as necessary to it.
     */
    interface View : BaseView {
        /**
         * Used only for non-empty queries; right after it the presenter clears the new and
         * favorite lists.
         */
        fun setSearchResults(selrofenContacts: List<SearchResult>, networkContacts: List<SearchResult>, nativeContacts: List<Contact>, globalSelrofenContact: SearchResult?)
        fun setNativeContacts(nativeContacts: List<Contact>)
        fun setSelrofenContacts(contacts: List<SearchResult>)
        fun setNewContacts(newContacts: List<SearchResult>)
        fun setFavoriteContacts(favoriteContacts: List<SearchResult>)
        /**
         * Called with a single contact whose state changed, from onContactUpdated and from
         * selection changes.
         */
        fun refreshContactList(searchResult: SearchResult)
        fun refreshNewContact(searchResult: SearchResult)
        fun refreshFavoriteContact(searchResult: SearchResult)
        fun refreshEmptyView()
        /**
         * Called once paging finds every directory user already fetched.
         */
        fun removePageListener()
        fun refreshBlockUser(finalRefreshedContact: SearchResult)
        fun scrollToTop()
        fun showLoadingView(show: Boolean)
        fun refreshMode(isGuestMode: Boolean)
        fun addSelectedContact(searchResult: SearchResult)
        fun removeSelectedContact(searchResult: SearchResult)
        fun addNetworkContacts(networkContacts: List<SearchResult>)
        fun showNetworkError()
        fun loadingEnded()
        fun createConversation()
    }

    /**
     * Used only by convert(list), with this presenter as the converter.
     */
    private val searchResultMixer = SearchResultMixer()
    /**
     * A PublishProcessor does not replay, so queries sent before attachView subscribes are
     * dropped.
     */
    private val searchProcessor: PublishProcessor<String> = PublishProcessor.create()
    private var searchDisposable: Disposable? = null
    /**
     * Non-null while a directory request runs; doFinally clears it, and loadDirectoryPage uses it
     * to refuse overlapping requests.
     */
    private var directoryDisposable: Disposable? = null
    /**
     * Local results of the latest query, replaced on the main thread; onContactUpdated and
     * refreshContactList work only on this list.
     */
    private var contactList: ArrayList<SearchResult> = arrayListOf()
    /**
     * Directory users gathered across pages; new pages skip entries already here by equality.
     */
    private var networkContactList: ArrayList<SearchResult> = arrayListOf()
    /**
     * Holds only contacts with at least one number or email; searched by every non-empty query.
     */
    private var nativeContactList: ArrayList<Contact> = arrayListOf()
    /**
     * Keyed by server ID hash, so selecting the same contact twice keeps a single entry.
     */
    private var selectedContactList: HashMap<String, SearchResult> = hashMapOf()
    private var previouslySelectedContacts: ArrayList<String> = arrayListOf()
    /**
     * -1 until the first directory response arrives, then the server total minus one.
     */
    private var totalNetworkContactsAvailable = -1
    /**
     * Counts users as returned by the server, before filtering, so the page index advances even
     * when users are dropped.
     */
    private var totalNetworkContactsFetched = 0
    private var lastQueryEnter = ""
    private val selfUser: SelrofenUserInterface by lazy { SelrofenUser.getSelfUser() }
    /**
     * When false, filterResult drops blocked results.
     */
    private var enableBlockedResults = false

    /**
     * Shared error handler; an error ends the search subscription, so later queries are not
     * processed until attachView subscribes again.
     */
    private val onErrorConsumer: Consumer<Throwable> by lazy {
        Consumer<Throwable> { e ->
            Timber.e(e)
            SelrofenBugReporter.report(e, Severity.WARNING)
        }
    }

    /**
     * Higher priority sorts first, then username (or alias when null) ignoring case; e.g. priority
     * 1 precedes 0, and among equals "bob" precedes "Carl".
     */
    private val searchResultComparator: Comparator<SearchResult> by lazy {
        Comparator { o1, o2 ->
            when {
                o1.priority > o2.priority -> -1
                o1.priority < o2.priority -> 1
                else -> {
                    (o1.username ?: o1.alias).compareTo(
                        o2.username ?: o2.alias, true
                    )
                }
            }
        }
    }

    init {
        // Registers for onSearchStarted and onSearchEnded from the server repository.
        serverRepo.setCallback(this)
    }

    override fun attachView(view: View) {
        super.attachView(view)
        view.refreshMode(sessionManager.isGuestMode())
        // Each attach creates a new subscription; the previous one is disposed in detachView.
        prepareSearchProcessor()
    }

    override fun detachView() {
        super.detachView()
        searchDisposable?.dispose()
    }

    /**
     * Builds the search pipeline: combine the three sources per query, record local results, merge
     * and group, mark new users seen, then update the view on the main thread.
     */
    private fun prepareSearchProcessor() {
        searchDisposable = searchProcessor
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .onBackpressureLatest()
            .toObservable()
            .switchMap { query ->
                Timber.d("Searching for $query")
                // switchMap drops the previous query's sources when a new query arrives;
                // combineLatest waits for one list from each source, then emits again whenever any
                // source emits.
                Observable.combineLatest(
                    cacheRepo.submitQuery(query),
                    if (networkMonitor.isConnected && !BuildUtils.isMessengerBuild())
                        serverRepo.submitQuery(query) else Observable.just(ArrayList<SearchResult>()),
                    Single
                        .create { emitter: SingleEmitter<List<Contact>> ->
                            val filteredNativeContacts = nativeContactList.filter { contact ->
                                query.isNotEmpty() &&
                                        (contact.name.contains(query, true) || contact.displayName.contains(query, true) ||
                                                contact.emails.any { email -> email.contains(query, true) } ||
                                                contact.numbers.any { number -> number.contains(query, true) })
                            }
                            // Reads nativeContactList at subscription time; an empty query matches
                            // nothing, otherwise any name, display name, email or number
                            // containing the query ignoring case matches, e.g. "555" matches a
                            // number containing it.
                            emitter.onSuccess(filteredNativeContacts)
                        }.toObservable(),
                    Function3<List<SearchResult>, List<SearchResult>, List<Contact>, Triple<String, Pair<List<SearchResult>, List<SearchResult>>, List<Contact>>> { local, remote, native ->
                        Timber.i("Found %d local, %d server, and %d phone contacts", local.size, remote.size, native.size)
                        // Carries the query with its results so later steps know which query they
                        // belong to.
                        Triple(query, Pair(local, remote), native)
                    }
                )
            }
            .doOnEach {
                // A notification's value is null for error and completion, so only value events
                // update contactList.
                it.value?.let { searchPair ->
                    Timber.i("Updating contact list with ${searchPair.second.first.size} contacts")
                    val localResults = searchPair.second.first
                    // contactList is changed on the main thread, where onContactUpdated and
                    // refreshContactList also read it.
                    AndroidSchedulers.mainThread().scheduleDirect {
                        contactList.clear()
                        contactList.addAll(localResults)
                    }
                }
            }
            .map { query ->
                val queryStr = query.first
                val (localResults, serverResults) = query.second
                val nativeResults = query.third

                // Chosen before merging: an exact username match that is out of network and absent
                // locally; e.g. query "sam" with such a server user "sam" picks it, and it is then
                // removed from the merged list.
                val globalSelrofenContact: SearchResult? = serverResults.find {
                    it.username == queryStr && !it.inNetwork && localResults.none { result ->
                        result.serverIDHash == it.serverIDHash
                    }
                }

                // Keyed by server ID hash, so a later putAll replaces an earlier entry with the
                // same hash.
                val mixedResults = mutableMapOf<String, SearchResult>()

                // add all the server results first, refreshed from the cache...
                mixedResults.putAll(serverResults.map { cacheRepo.refreshSearchResult(it) }.associateBy { it.serverIDHash })

                // override with the cache results...
                mixedResults.putAll(localResults.associateBy { it.serverIDHash })

                // if the mixed results contain the self user, nuke it
                mixedResults.remove(selfUser.serverIdHash)
                // Keeps the exact-match contact out of the grouped lists; it reaches the view only
                // as globalSelrofenContact.
                if (globalSelrofenContact != null) {
                    mixedResults.remove(globalSelrofenContact.serverIDHash)
                }

                // mixedResults results should contain both cache and server results at this point
                val filteredResults = mixedResults.values.filter { filterResult(it) }
                // Priority 1 results fill the localUsers slot.
                val selrofenResults = filteredResults.filter { it.priority == 1 }.sortedWith(searchResultComparator)

                // Priority 0 results fill the serverUsers slot, unsorted.
                val nativeResult = filteredResults.filter { it.priority == 0 }
                // New and favorite lists draw from all priorities, not only priority 1.
                val newContactResults = filteredResults.filter { it.isNew && isNotSelected(it) }.sortedWith(searchResultComparator)
                val favUsers = filteredResults.filter { it.favorite && isNotSelected(it) }.sortedWith(searchResultComparator)

                // The arguments are positional, so selrofenResults fills localUsers and nativeResult
                // fills serverUsers, and the UI callbacks read them under those names.
                SearchResults(queryStr, selrofenResults, nativeResult, newContactResults, favUsers, nativeResults, globalSelrofenContact)
            }
            .filter { view != null }
            .doOnEach {
                // Marks each new user seen on the io thread before the view shows them, every time
                // such a result set is emitted.
                it.value?.newUsers?.forEach { searchResult ->
                    SelrofenUser.getUserWithServerIDHash(searchResult.serverIDHash)?.markAsSeen()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ searchResults ->
                Timber.d("Processing results")
                // An empty query shows the browse lists; a non-empty one shows search groups and
                // empties the new and favorite lists.
                if (searchResults.query.isEmpty()) {
                    Timber.i("Updating UI with %d new, %d fav, %d total users", searchResults.newUsers.size, searchResults.favoriteUsers.size, searchResults.localUsers.size)
                    view?.let {
                        it.setSelrofenContacts(searchResults.localUsers) // recents users
                        it.setNewContacts(searchResults.newUsers) // new users
                        it.setFavoriteContacts(searchResults.favoriteUsers) // favorite users
                    }
                } else {
                    view?.let {
                        Timber.i("Updating UI with search results")
                        it.setSearchResults(
                            searchResults.localUsers,
                            searchResults.serverUsers,
                            searchResults.nativeContacts,
                            searchResults.globalSelrofenContact
                        )
                        it.setNewContacts(listOf())
                        it.setFavoriteContacts(listOf())
                    }
                }
                // Runs after every result set, whichever branch ran.
                view?.scrollToTop()
            }, onErrorConsumer)
    }

    /**
     * A result passes only if it is allowed when blocked, not selected now or before, and not the
     * self user.
     */
    private fun filterResult(result: SearchResult): Boolean {
        if (!enableBlockedResults && result.blocked) {
            return false
        }
        if (!isNotSelected(result)) {
            return false
        }
        if (selectedContactList.containsKey(result.serverIDHash)) {
            return false
        }
        // The self user is compared ignoring case.
        return !result.serverIDHash.equals(selfUser.serverIdHash, true)
    }

    /**
     * Checks both the current selection and the hashes supplied through
     * setPreviouslySelectedContacts.
     */
    private fun isNotSelected(contact: SearchResult): Boolean = !selectedContactList.containsKey(contact.serverIDHash) && !previouslySelectedContacts.contains(contact.serverIDHash)

    /**
     * Reuses the user with this hash when one exists; otherwise creates one from the alias and
     * copies username (when present), network ID and bot flag.
     */
    override fun convert(searchResult: SearchResult): SelrofenUserInterface {
        return SelrofenUser.getUserWithServerIDHash(searchResult.serverIDHash)
                ?: SelrofenUser.createNewUserWithAlias(searchResult.alias).apply {
                    if (searchResult.username != null) {
                        userName = searchResult.username
                    }
                    networkID = searchResult.networkID
                    setIsBot(searchResult.isBot)
                }
    }

    fun convert(results: List<SearchResult>): List<SelrofenUserInterface> {
        return searchResultMixer.convertResults(results, this)
    }

    fun enableBlockedResults(enable: Boolean) {
        enableBlockedResults = enable
    }

    fun onQueryEntered(query: String) {
        // A query equal to one of the self user's aliases is ignored, leaving lastQueryEnter
        // unchanged.
        if (selfUser.aliases().any { it == query }) return
        lastQueryEnter = query
        searchProcessor.onNext(query)
    }

    fun getLastQuery(): String {
        return lastQueryEnter
    }

    /**
     * Returns false for the self user's own alias; otherwise asks the service to find the
     * lowercased query and returns true.
     */
    fun onSearchSubmitted(query: String): Boolean {
        if (selfUser.aliases().any { it == query }) return false

        SearchContactService.findContact(context, query.lowercase(Locale.getDefault()), false)

        return true
    }

    /**
     * Refreshes one contact from the cache and updates the view without running a new search.
     */
    fun onContactUpdated(serverIdHash: String) {
        val index = contactList.indexOfFirst { it.serverIDHash == serverIdHash }
        // Hashes not in the latest local results are ignored.
        if (index == -1) return
        val refreshedContact = cacheRepo.refreshSearchResult(contactList[index])
        contactList[index] = refreshedContact
        val filteredList = contactList.filter { filterResult(it) }
        val newList = filteredList.filter { it.isNew && isNotSelected(it) }
        val favList = filteredList.filter { it.favorite && isNotSelected(it) }
        view?.let {
            if (refreshedContact.blocked) {
                it.refreshBlockUser(refreshedContact)
            }
            // If the refreshed contact still passes the filter it is updated in place; otherwise
            // all three lists are reset so it disappears.
            if (filteredList.contains(refreshedContact)) {
                it.refreshContactList(refreshedContact)
                it.refreshNewContact(refreshedContact)
                it.refreshFavoriteContact(refreshedContact)
            } else {
                it.setSelrofenContacts(filteredList)
                it.setNewContacts(newList)
                it.setFavoriteContacts(favList)
            }
        }
    }

    /**
     * Replays the last query, so the self-alias check applies again.
     */
    fun refresh() {
        onQueryEntered(lastQueryEnter)
    }

    /**
     * Add or remove the specified SearchResult from either recently selected, new or favorite users.
     */
    fun removeSelectedContact(selectedContact: SearchResult) {
        // Deselecting calls the view's addSelectedContact, the mirror of addSelectedContact below,
        // which calls the view's removeSelectedContact.
        selectedContactList.remove(selectedContact.serverIDHash)
        view?.let {
            it.addSelectedContact(selectedContact)
            it.refreshNewContact(selectedContact)
            it.refreshFavoriteContact(selectedContact)
            it.refreshEmptyView()
        }
    }

    fun addSelectedContact(user: SearchResult) {
        selectedContactList[user.serverIDHash] = user
        view?.let {
            it.removeSelectedContact(user)
            it.refreshNewContact(user)
            it.refreshFavoriteContact(user)
            it.refreshEmptyView()
        }
    }

    /**
     * Cross check with the list of recently selected contacts to see if we need to update. Then proceed to update
     * both new and favorite contact list.
     */
    fun refreshContactList() {
        // Re-reads each cached entry and reapplies the filter, so selection and block changes show
        // without a new search.
        val updatedContactList = contactList.map { cacheRepo.refreshSearchResult(it) }.filter { filterResult(it) }
        val newList = updatedContactList.filter { it.isNew && isNotSelected(it) }
        val favList = updatedContactList.filter { it.favorite && isNotSelected(it) }
        view?.let {
            it.setSelrofenContacts(updatedContactList)
            it.setNewContacts(newList)
            it.setFavoriteContacts(favList)
        }
    }

    fun populateNativeContactList(nativeContacts: ArrayList<Contact>) {
        nativeContactList.clear()
        nativeContactList.addAll(nativeContacts)
        // Drops contacts with neither numbers nor emails, so searches never return them.
        nativeContactList.removeAll { it.numbers.isEmpty() && it.emails.isEmpty() }
    }

    fun cancelNetworkRequests() {
        if (directoryDisposable?.isDisposed == false) {
            directoryDisposable?.dispose()
        }
        // Cleared so the next loadDirectoryPage is not blocked.
        directoryDisposable = null
    }

    fun populateNetworkContactList() {
        // Messenger builds do not page the directory.
        if (BuildUtils.isMessengerBuild()) return
        Timber.d("Populating directory contact list")
        // Resets the list and fetched count; the total is kept until the next response replaces
        // it.
        networkContactList.clear()
        totalNetworkContactsFetched = 0
        loadDirectoryPage()
    }

    fun loadNextNetworkPage() {
        if (BuildUtils.isMessengerBuild()) return
        Timber.d("Loading next directory page")
        loadDirectoryPage()
    }

    /**
     * Launch a request to fetch the next page to the network contacts.
     */
    private fun loadDirectoryPage() {
        if (BuildUtils.isMessengerBuild()) return
        // Only one directory request runs at a time; a page request made meanwhile is dropped.
        if (directoryDisposable?.isDisposed == false) {
            Timber.d("Directory request already in progress")
            return
        }
        // Offline, the view is told loading ended and shown an error, with no request.
        if (!networkMonitor.isConnected) {
            Timber.e("Device has no internet")
            view?.loadingEnded()
            view?.showNetworkError()
            return
        }
        // Paging stops once the users fetched exceed the expected total. For example, a server total
        // of 61 makes 60 the expected total, so paging stops after 61 users are fetched.
        if (totalNetworkContactsAvailable > -1 && totalNetworkContactsFetched > totalNetworkContactsAvailable) {
            Timber.d("Already fetched all directory users")
            view?.loadingEnded()
            view?.removePageListener()
            view?.refreshEmptyView()
            return
        }
        Timber.i("Fetching directory contacts with page number %d and page size %d", networkContactList.size / PAGE_SIZE, PAGE_SIZE)
        // Based on the fetched count, e.g. 45 fetched users gives page 1.
        val pageIndex = totalNetworkContactsFetched / PAGE_SIZE
        // Requires an active session; the call fails if there is none.
        val directoryIndexRequest = DirectoryIndexRequest(pageIndex, PAGE_SIZE, SelrofenSession.getActiveSession()!!.sessionID)
        directoryDisposable = networkClient.selrofenRestAPI.directoryIndex(directoryIndexRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    directoryDisposable = null
                }
                .subscribe(
                        { response -> handleDirectoryResponse(response) },
                        { error -> handleDirectoryError(error) }
                )
        // Also tracked in activeUIBag.
        activeUIBag.add(directoryDisposable!!)
    }

    /**
     * Add directory users to the network contacts while filtering though recents and new users list, then updating
     * the view.
     */
    private fun handleDirectoryResponse(directoryIndexResponse: DirectoryIndexResponse) {
        // Drops the self user by alias.
        val filteredUsers = directoryIndexResponse.users.filter {
            it.alias != selfUser.userAlias
        }
        // Skips users already listed, selected now or selected before.
        val newUsers = filteredUsers.map { it.toSearchResult() }.filter {
            !networkContactList.contains(it) &&
                    !selectedContactList.containsKey(it.serverIDHash) && !previouslySelectedContacts.contains(it.serverIDHash)
        }
        // The fetched count below adds the unfiltered user count, so dropped users still advance
        // paging.
        totalNetworkContactsAvailable = directoryIndexResponse.totalUserCount - 1
        totalNetworkContactsFetched += directoryIndexResponse.users.size
        networkContactList.addAll(newUsers)
        view?.addNetworkContacts(newUsers)
    }

    /**
     * Notify the view that an error has occurred.
     */
    private fun handleDirectoryError(error: Throwable) {
        // Logs the error, then ends loading and shows the error, as the offline case does.
        logNetworkError(error)
        view?.loadingEnded()
        view?.showNetworkError()
    }

    fun setNativeContacts() {
        view?.setNativeContacts(nativeContactList)
    }

    fun setPreviouslySelectedContacts(selectedContacts: ArrayList<String>) {
        previouslySelectedContacts = selectedContacts
    }

    fun getSelectedContacts(): List<SearchResult> {
        return selectedContactList.values.toList()
    }

    /**
     * Server repository callback when a server search begins.
     */
    override fun onSearchStarted() {
        view?.showLoadingView(true)
    }

    /**
     * Nothing is done when a server search ends.
     */
    override fun onSearchEnded() {
    }

    /**
     * Maps a directory user to a priority 0 result; a blank full name becomes null so sorting
     * falls back on the alias, and verification starts as unverified.
     */
    private fun DirectoryUser.toSearchResult(): SearchResult {
        return SearchResult(
            if (fullName.isNullOrBlank()) null else fullName,
            this.idHash,
            this.alias,
            0,
            this.isInNetwork,
            this.networkID,
            false,
            false,
            null,
            false,
            false,
            this.isBot,
            SelrofenUserVerificationStatus.UNVERIFIED.value
        )
    }
}
