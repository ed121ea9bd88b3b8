/*
 * Shows a searchable list of users for a view-all screen, and the only mode is message upload
 * errors, which picks the matching data source. submitQuery emits a loading State at once, keeping
 * the previous items, then pushes the query into a debounced processor. The processor loads the
 * title and users off the main thread and emits a finished State on the main thread. attachView
 * must subscribe before queries can produce results, and when logged in it loads the arguments and
 * resubmits the last query.
 */
package com.selrofen.enterprise.viewall

import android.content.Context
import android.os.Bundle
import com.lanbetro.repository.ConvoRepository
import com.selrofen.enterprise.base.BasePresenter
import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.util.isGuestMode
import com.selrofen.enterprise.viewall.datasources.MessageErrorUserDataSource
import com.selrofen.enterprise.viewall.datasources.ViewAllUserDataSource
import com.selrofen.enterprise.viewall.datasources.ViewAllUserModel
import com.selrofen.repository.MessageRepository
import com.selrofen.session.SessionManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.processors.PublishProcessor
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

class ViewAllUserPresenter(
    private val context: Context,
    private val mode: ViewAllUserMode,
    private val arguments: Bundle,
    private val sessionManager: SessionManager,
    private val messageRepository: MessageRepository,
    private val convoRepository: ConvoRepository
) : BasePresenter<ViewAllUserPresenter.View>() {

    enum class ViewAllUserMode {
        MESSAGE_UPLOAD_ERROR
    }

    /**
     * The when is exhaustive over the enum, so a new mode constant needs its own data source
     * branch here.
     */
    private val dataSource: ViewAllUserDataSource = when (mode) {
        ViewAllUserMode.MESSAGE_UPLOAD_ERROR ->
            MessageErrorUserDataSource(context, messageRepository, convoRepository, sessionManager)
    }

    interface View : BaseView {
        fun updateState(state: State, isGuestMode: Boolean)
        fun finish()
    }

    /**
     * A PublishProcessor does not buffer, so queries sent before attachView subscribes are
     * dropped.
     */
    private val queryPublisher = PublishProcessor.create<String>()

    override fun attachView(view: View) {
        super.attachView(view)

        // Only the last query of a burst is loaded: "a" then "ab" typed 100 ms apart loads only
        // "ab", 300 ms after the last keystroke.
        val queryResult = queryPublisher
            .debounce(300L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .map { query ->
                Triple(query, dataSource.getTitle(context), dataSource.loadUsers(query))
            }
            .observeOn(AndroidSchedulers.mainThread())

        // Results always carry showProgressBar false, which replaces the loading state set by
        // submitQuery.
        queryResult.subscribe({ (query, title, items) ->
            emitNewState(
                query,
                title,
                items,
                false
            )
        }, { error: Throwable ->
            Timber.e(error)
            // An error ends the subscription, so the screen is closed rather than left without a
            // working search.
            view.finish()
        }).addTo(activeUIBag)

        // Arguments are loaded before the first query so the data source has them when loadUsers
        // runs.
        if (sessionManager.isLoggedIn) {
            refreshUI()
        }
    }

    // the most recently submitted query, used to avoid searching for the same query again
    private var lastQuery = ""

    private fun emitNewState(query: String, title: String, items: List<ViewAllUserModel>, loading: Boolean) {
        lastEmittedState = State(query, title, items, loading)
        view?.updateState(lastEmittedState, sessionManager.isGuestMode())
    }

    /**
     * Its empty query is what refreshUI submits on the first attach.
     */
    private var lastEmittedState: State = State("", "", emptyList())

    data class State(val query: String, val title: String, val items: List<ViewAllUserModel>, val showProgressBar: Boolean = false)

    private fun refreshUI() {
        dataSource.loadArguments(arguments)
        submitQuery(lastEmittedState.query)
    }

    fun submitQuery(query: String) {
        // when query is empty, that means that we are in the initial state and the user hasnt entered in a query
        if (query.isEmpty() && lastEmittedState.query == query && lastEmittedState.items.isNotEmpty()) {
            Timber.d("Ignoring query since we already showing initial state")
            view?.updateState(lastEmittedState, sessionManager.isGuestMode())
            return
        }
        // if the query isnt empty, then it is skipped when it was already submitted
        if (query.isNotEmpty() && lastQuery == query) {
            Timber.d("Ignoring query since we already searching or showing query result")
            view?.updateState(lastEmittedState, sessionManager.isGuestMode())
            return
        }
        Timber.d("Starting new search query: $query")
        lastQuery = query
        emitNewState(
            query,
            dataSource.getTitle(context),
            lastEmittedState.items,
            true
        )
        queryPublisher.onNext(query)
    }
}
