/*
 * Drives a screen that picks people to add to one room. It works in one of two modes fixed at
 * construction: room members who can be made moderators, or contacts found through a local cache
 * and a server search. Each query goes from onQueryEntered into searchProcessor. attachView builds
 * the Rx chain that reads it on an io thread and hands results to the View on the main thread, and
 * detachView disposes that chain. Picks are kept in maps keyed by serverIDHash, and contactList,
 * filled by the contacts chain, lets onContactUpdated patch one row without a new search.
 * attachView must run before queries are sent, since a PublishProcessor drops values sent while it
 * has no subscriber.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.networking.requests.SearchContactService
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.search.CacheSearchResultRepository
import com.lanbetro.search.ServerSearchResultRepository
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.aliases
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.networking.NetworkStatusMonitor
import com.selrofen.search.Converter
import com.selrofen.search.SearchResult
import com.selrofen.search.SearchResultMixer
import com.selrofen.session.SessionManager

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.processors.PublishProcessor
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Locale

import timber.log.Timber

/**
 * vGroupID is the key used to load the room from convoRepository; moderatorsMode picks which of
 * the two chains prepareSearchProcessor builds, and it cannot change afterwards.
 */
class AddRoomMembersPresenter(
    private val context: Context,
    private val networkMonitor: NetworkStatusMonitor,
    private val cacheRepo: CacheSearchResultRepository,
    private val serverRepo: ServerSearchResultRepository,
    private val convoRepository: ConvoRepository,
    private val sessionManager: SessionManager,
    private val vGroupID: String,
    private val moderatorsMode: Boolean
) : BasePresenter<AddRoomMembersPresenter.View>(),
    Converter<SearchResult, SelrofenUserInterface>, ServerSearchResultRepository.Callback {

    /**
     * The search chains call these on the main thread; every call in this class goes through
     * view?., so none happen while no view is attached.
     */
    interface View : BaseView {
        fun setSelrofenContacts(contacts: List<SearchResult>)
        fun setFavoriteContacts(favoriteContacts: List<SearchResult>)
        fun setSearchResults(
            selrofenContacts: List<SearchResult>,
            networkContacts: List<SearchResult>,
            globalSelrofenContact: SearchResult?
        )

        fun refreshContactList(searchResult: SearchResult)
        fun refreshFavoriteContact(searchResult: SearchResult)
        fun removeSelectedContact(searchResult: SearchResult)
        fun addSelectedContact(searchResult: SearchResult)
        fun setNonModerators(nonModerators: List<SelrofenConvoUser>)
        fun removeSelectedRoomMember(convoUser: SelrofenConvoUser)
        fun addSelectedRoomMember(convoUser: SelrofenConvoUser, indexOfRoomMember: Int)
        fun showNetworkError()
        fun loadingEnded()
        fun scrollToTop()
        fun removePageListener()
        fun refreshBlockUser(finalRefreshedContact: SearchResult)
        fun refreshMode(isGuestMode: Boolean)
    }

    private val searchResultMixer = SearchResultMixer()
    private var searchDisposable: Disposable? = null
    private var secureRoom: SelrofenConvoInterface? = null
    private val searchProcessor: PublishProcessor<String> = PublishProcessor.create()
    /**
     * Only the contacts chain fills this, with the latest local results, so in moderators mode it
     * stays empty and onContactUpdated returns early.
     */
    private var contactList = ArrayList<SearchResult>()
    /**
     * Rebuilt on each empty query in moderators mode; a non-empty query only filters it, so it
     * must already hold members from an earlier empty query or the result is empty.
     */
    private var roomMembersList = ArrayList<SelrofenConvoUser>()
    /**
     * Keyed by serverIDHash, so selecting the same person twice leaves one entry, the latest.
     */
    private var selectedContactList = HashMap<String, SearchResult>()
    private var selectedRoomMemberList = HashMap<String, SelrofenConvoUser>()
    /**
     * Server ID hashes of people picked earlier; filterResult keeps them out of every result list
     * and favorites.
     */
    private var previouslySelectedContacts = ArrayList<String>()
    private var lastQueryEnter = ""

    /** The last query entered, as the search is shown for it. */
    val lastQuery: String
        /**
         * JvmName keeps this getter from clashing on the JVM with getLastQuery, which returns the
         * same field; the two size properties below do the same for their get methods.
         */
        @JvmName("lastQueryProperty") get() = lastQueryEnter

    val selectedContacts: Collection<SearchResult>
        get() = selectedContactList.values

    val selectedModerators: Collection<SelrofenConvoUser>
        get() = selectedRoomMemberList.values

    val selectedContactsSize: Int
        @JvmName("selectedContactsSizeProperty") get() = selectedContactList.size

    val selectedModeratorsSize: Int
        @JvmName("selectedModeratorsSizeProperty") get() = selectedRoomMemberList.size

    private val selfUser: SelrofenUserInterface by lazy {
        SelrofenUser.getSelfUser()
    }

    /**
     * Orders higher priority first, then by username, or alias when username is null, ignoring
     * case; e.g. priority 1 sorts before 0, and at equal priority "alice" sorts before "Bob".
     */
    private val searchResultComparator: Comparator<SearchResult> by lazy {
        Comparator { x, y ->
            if (x.priority > y.priority) {
                -1
            } else if (x.priority < y.priority) {
                1
            } else {
                val usernameX = x.username ?: x.alias
                val usernameY = y.username ?: y.alias
                usernameX.compareTo(usernameY, true)
            }
        }
    }

    /**
     * Once this runs, the subscription has ended, so later queries go unhandled until attachView
     * builds a new chain.
     */
    private val onErrorConsumer: Consumer<Throwable> by lazy {
        Consumer<Throwable> { error ->
            Timber.e(error)
            SelrofenBugReporter.report(error, Severity.WARNING)
        }
    }

    /**
     * Nothing in this class sets it to true, so filterResult drops every blocked result.
     */
    private var enableBlockedResults: Boolean = false

    init {
        // Registers for onSearchStarted and onSearchEnded, both of which do nothing here.
        serverRepo.setCallback(this)
    }

    fun refreshSecureRoom() {
        secureRoom = convoRepository.get(vGroupID)
    }

    override fun attachView(view: View) {
        super.attachView(view)
        view.refreshMode(sessionManager.isGuestMode())
        // The room is loaded before the chain exists; if convoRepository finds none, secureRoom
        // stays null and an empty query in moderators mode lists no one.
        refreshSecureRoom()
        prepareSearchProcessor()
    }

    override fun detachView() {
        super.detachView()
        searchDisposable?.dispose()
    }

    private data class SearchResults(
        val query: String,
        val localUsers: List<SearchResult>,
        val serverUsers: List<SearchResult>,
        val favoriteUsers: List<SearchResult>,
        val globalSelrofenContact: SearchResult?
    )


    private fun prepareSearchProcessor() {
        if (moderatorsMode) { // Search Secure Room Members
            searchDisposable = searchProcessor
                .observeOn(Schedulers.io())
                .onBackpressureLatest()
                .toObservable()
                .flatMap { query ->
                    Timber.d("Searching for $query")
                    // An empty query reloads the members from the room; a typed query only narrows
                    // the list loaded then.
                    val localUsers = if (query.isEmpty()) {
                        secureRoom?.let { secureRoomInternal ->
                            roomMembersList = ArrayList(
                                secureRoomInternal.allUsers.filter {
                                    // Leaves out the master and guest users, so neither can be
                                    // picked as moderator.
                                    !it.isMaster && !it.user.isGuestUser
                                }
                            )
                            Observable.just(roomMembersList)
                        } ?: Observable.just(arrayListOf())
                    } else {
                        // Case-insensitive substring match on the primary name, e.g. "ann" matches
                        // "Joanna".
                        val userResult = ArrayList(roomMembersList.filter {
                            it.user.getPrimaryName().contains(query, true)
                        })
                        Observable.just(userResult)
                    }
                    localUsers
                }
                .filter {
                    // Drops results that arrive after the view has been detached.
                    view != null
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ results ->
                    Timber.d("Processing results")
                    view?.setNonModerators(results)
                    view?.scrollToTop()
                }, onErrorConsumer)
        } else {  // Search Contacts
            searchDisposable = searchProcessor
                .observeOn(Schedulers.io())
                .onBackpressureLatest()
                .toObservable()
                .switchMap { query ->
                    Timber.d("Searching for $query")
                    // combineLatest emits only after both sources have emitted once, then again
                    // each time either emits, so a late server reply produces a second, fuller
                    // update for the same query.
                    Observable.combineLatest(
                        listOf(
                            cacheRepo.submitQuery(query),
                            if (networkMonitor.isConnected && !BuildUtils.isMessengerBuild()) {
                                serverRepo.submitQuery(query)
                            } else {
                                // Offline or in a messenger build the server side is a single
                                // empty list, so combineLatest still emits; cast gives both
                                // sources one element type.
                                Observable.just(java.util.ArrayList())
                            }.cast(List::class.java)
                        )
                    ) {
                        val local = it[0] as List<SearchResult>
                        val network = it[1] as List<SearchResult>
                        Timber.i("Found %d local, %d server", local.size, network.size)
                        Pair(query, Pair(local, network))
                    }
                }
                // cache the local contact list
                .doOnEach {
                    // Only next notifications carry a value; complete and error pass through
                    // untouched. The list change is posted to the main thread, not made on the io
                    // thread.
                    it.value?.let { result ->
                        Timber.i("Updating contact list with ${result.second.first.size} contacts")
                        AndroidSchedulers.mainThread().scheduleDirect {
                            contactList.apply {
                                clear()
                                addAll(result.second.first)
                            }
                        }
                    }
                }
                .map { result ->
                    val query = result.first
                    val local = result.second.first
                    val network = result.second.second
                    val matchingContact =
                        network.firstOrNull { searchResult -> searchResult.username == query }
                    val uniqueResults = LinkedHashMap<String, SearchResult>()
                    // Server results go in first and local ones after, so for a shared hash the
                    // local entry wins, yet keeps the position the server entry had, since
                    // LinkedHashMap keeps the first insertion order.
                    val refreshedNetworkResults = network.map { cacheRepo.refreshSearchResult(it) }
                    refreshedNetworkResults.forEach { networkResult ->
                        uniqueResults[networkResult.serverIDHash] = networkResult
                    }

                    local.forEach { localResult ->
                        uniqueResults[localResult.serverIDHash] = localResult
                    }
                    // Exact-match removal; filterResult also drops the self user when the hash
                    // differs only in case.
                    uniqueResults.remove(selfUser.serverIdHash)
                    // The exact username match from the server is taken out of the lists because
                    // it is passed separately as globalSelrofenContact. This keeps it from showing
                    // twice.
                    matchingContact?.let { uniqueResults.remove(it.serverIDHash) }
                    val allResults = uniqueResults.values.filter(::filterResult)

                    // Priority 1 becomes the sorted local list and priority 0 the unsorted server
                    // list; a result with any other priority shows in neither, though it can still
                    // appear in favorites.
                    val localData =
                        allResults.filter { it.priority == 1 }
                            .sortedWith(searchResultComparator)
                    val networkData = allResults.filter {
                        it.priority == 0
                    }
                    val favoritesData =
                        allResults.filter { it.favorite && isNotPreviouslySelected(it) }
                            .sortedWith(searchResultComparator)

                    SearchResults(query, localData, networkData, favoritesData, matchingContact)
                }
                .filter {
                    view != null
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ results ->
                    Timber.d("Processing results")
                    // An empty query shows the full contact list with favorites; a typed query
                    // shows split search results and clears favorites.
                    if (results.query.isEmpty()) {
                        Timber.i(
                            "Updating UI with %d fav, %d total users",
                            results.favoriteUsers.size,
                            results.localUsers.size
                        )
                        view?.apply {
                            setSelrofenContacts(results.localUsers)
                            setFavoriteContacts(results.favoriteUsers)
                        }
                    } else {
                        view?.apply {
                            Timber.i("Updating UI with search results")
                            setSearchResults(
                                results.localUsers,
                                results.serverUsers,
                                results.globalSelrofenContact
                            )
                            setFavoriteContacts(listOf())
                        }
                    }

                    view?.scrollToTop()
                }, onErrorConsumer)
        }
    }

    private fun isNotPreviouslySelected(contact: SearchResult): Boolean {
        return !previouslySelectedContacts.contains(contact.serverIDHash)
    }

    private fun filterResult(result: SearchResult): Boolean {
        return when {
            // Blocked results are dropped while enableBlockedResults is false; `and` evaluates
            // both sides, which makes no difference for plain booleans.
            !enableBlockedResults and result.blocked -> false
            previouslySelectedContacts.contains(result.serverIDHash) -> false
            // do not show self user in search results
            result.serverIDHash.equals(selfUser.serverIdHash, true) -> false
            else -> true
        }
    }

    override fun onSearchStarted() {
    }

    override fun onSearchEnded() {
    }


    /**
     * Reuses the known user for the hash; otherwise creates one from the alias and copies username
     * (when non-null), network ID and bot flag onto it.
     */
    override fun convert(searchResult: SearchResult): SelrofenUserInterface {
        return with(searchResult) {
            SelrofenUser.getUserWithServerIDHash(serverIDHash) ?: SelrofenUser.createNewUserWithAlias(
                alias
            ).also { newUser ->
                username?.let { newUser.userName = it }
                newUser.setNetworkID(networkID)
                newUser.setIsBot(isBot)
            }
        }
    }

    fun convertSearchResults(results: List<SearchResult>): List<SelrofenUserInterface> {
        return searchResultMixer.convertResults(results, this)
    }

    fun onQueryEntered(query: String) {
        // A query equal to one of the self user's aliases is ignored and lastQueryEnter is not
        // updated, so refresh repeats the query before it.
        if (selfUser.aliases().any { it == query }) {
            // Do not search for self user
            return
        }
        lastQueryEnter = query
        searchProcessor.onNext(query)
    }

    fun getLastQuery(): String {
        return lastQueryEnter
    }

    fun onSearchSubmitted(query: String): Boolean {
        if (selfUser.aliases().any { it == query }) {
            // Do not search for self user
            return false
        }
        // The query is lowercased with the device locale before it goes to SearchContactService.
        SearchContactService.findContact(context, query.lowercase(Locale.getDefault()), false)
        return true
    }

    fun onContactUpdated(serverIdHash: String) {
        // Finds the contact by hash among the loaded local results.
        val contactToRemoveIndex = contactList.indexOfFirst { it.serverIDHash == serverIdHash }
        if (contactToRemoveIndex == -1) {
            // This contact hasn't been loaded in the
            // recycler view, so the UI needs no update.
            return
        }
        // The refreshed result replaces the old one at the same index, so list order is unchanged.
        val updatedContact = cacheRepo.refreshSearchResult(contactList[contactToRemoveIndex])
        contactList.removeAt(contactToRemoveIndex)
        contactList.add(contactToRemoveIndex, updatedContact)
        val currentState = contactList.filter { filterResult(it) }
        val favorites = currentState.filter { it.favorite }

        view?.apply {
            if (updatedContact.blocked) {
                refreshBlockUser(updatedContact)
            }
            // If the contact still passes filterResult, only its rows are refreshed; otherwise,
            // for example when it became blocked, the whole list and favorites are reset so it
            // drops out.
            if (currentState.contains(updatedContact)) {
                refreshContactList(updatedContact)
                refreshFavoriteContact(updatedContact)
            } else {
                setSelrofenContacts(currentState)
                setFavoriteContacts(favorites)
            }
        }
    }

    fun refresh() {
        onQueryEntered(lastQueryEnter)
    }

    /**
     * The view calls are crossed: removing from the selection calls the view's addSelectedContact,
     * and addSelectedContact below calls the view's removeSelectedContact.
     */
    fun removeSelectedContact(selectedContact: SearchResult) {
        selectedContactList.remove(selectedContact.serverIDHash)
        view?.apply {
            addSelectedContact(selectedContact)
            refreshFavoriteContact(selectedContact)
        }
    }

    fun addSelectedContact(user: SearchResult) {
        selectedContactList[user.serverIDHash] = user
        view?.apply {
            removeSelectedContact(user)
            refreshFavoriteContact(user)
        }
    }

    fun removeSelectedRoomMember(selectedRoomMember: SelrofenConvoUser) {
        // Example: members [M1, M2, M3] with M1 and M3 selected; removing M3 leaves [M2, M3]
        // unselected, so index 1 is passed to the view.
        selectedRoomMemberList.remove(selectedRoomMember.serverIDHash)
        view?.apply {
            // The index is taken from roomMembersList filtered to the members not selected,
            // after this member has been removed from selectedRoomMemberList. The member therefore
            // is in that list, at its place among the unselected members.
            val roomMembers =
                roomMembersList.filter { !selectedRoomMemberList.containsValue(it) }
            addSelectedRoomMember(selectedRoomMember, roomMembers.indexOf(selectedRoomMember))
        }
    }

    /**
     * No index is passed here, because the view is only told to take the member out.
     */
    fun addSelectedRoomMember(user: SelrofenConvoUser) {
        selectedRoomMemberList[user.serverIDHash] = user
        view?.apply {
            removeSelectedRoomMember(user)
        }
    }

    /**
     * The list is stored as passed and used from the next search result on; nothing is re-run
     * here, so call refresh to apply it to what is shown.
     */
    fun setPreviouslySelectedContacts(selectedContacts: ArrayList<String>) {
        previouslySelectedContacts = selectedContacts
    }

    /**
     * Returns a copy, while the selectedContacts property gives the live values of the map.
     */
    fun getSelectedContacts(): List<SearchResult> {
        return selectedContactList.values.toList()
    }

    fun getSelectedContactsSize(): Int {
        return selectedContactList.values.size
    }

    fun getSelectedModerators(): List<SelrofenConvoUser> {
        return selectedRoomMemberList.values.toList()
    }

    fun getSelectedModeratorsSize(): Int {
        return selectedRoomMemberList.values.size
    }
}
