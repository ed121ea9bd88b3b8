/*
 * While the search action is expanded, shows the gray overlay over the fragment's view, hides the
 * debug menu item and listens to the search field's text with a two-second debounce. Each settled
 * text starts a user search only if the adapter holds no data. Collapsing hides the loading view,
 * disposes that subscription, clears the query without submitting it and dismisses the search.
 */
package com.selrofen.enterprise.contacts

import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import com.jakewharton.rxbinding4.widget.textChanges
import com.selrofen.enterprise.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import timber.log.Timber

class ContactsSearchExpandListener(private val searchView: SearchView?, private val fragment: ContactsFragment) :
        MenuItem.OnActionExpandListener {

    val searchInput : EditText? = searchView?.findViewById(R.id.search_src_text)
    private var searchSubscription: Disposable? = null

    /**
     * The text must stay unchanged this long before a value is emitted.
     */
    private val debounceTimeMillis: Long = 2000

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        Timber.i("Expanded search")
        fragment.view!!.findViewById<View>(R.id.graySearchOverlay).visibility = View.VISIBLE

        fragment.debugShowBlockedMenuItem?.isVisible = false

        val searchObservable = searchInput?.textChanges()
                ?.debounce(debounceTimeMillis, TimeUnit.MILLISECONDS)
                ?.observeOn(AndroidSchedulers.mainThread())

        // With no search field there is no subscription, and returning false keeps the item from
        // expanding.
        searchSubscription = searchObservable?.subscribe { it: CharSequence ->
            if (fragment.adapter.data.isEmpty()) {
                fragment.showLoadingView(true)
                fragment.searchForUser(it.toString(), sendInvite = false)
            } else {
                fragment.showLoadingView(false)
            }
        } ?: return false

        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        Timber.i("Collapsed search")
        fragment.showLoadingView(false)
        searchSubscription?.dispose()
        searchView?.setQuery("", false)
        fragment.dismissSearch()
        return true
    }
}
