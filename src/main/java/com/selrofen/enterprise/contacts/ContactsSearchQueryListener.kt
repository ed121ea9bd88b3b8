/*
 * Reacts to typing and submission in the SearchView. Each change passes the term to the adapter. A
 * non-empty term turns headers off, goes to the presenter and hides the gray overlay. An empty
 * term turns headers on, calls refreshContactListByTab and shows the overlay. Submitting drops
 * focus, shows the loading view and searches for the raw query.
 */
package com.selrofen.enterprise.contacts

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.SearchView
import com.selrofen.enterprise.R
import timber.log.Timber
import kotlin.text.Regex

class ContactsSearchQueryListener(private val searchView: SearchView, private val fragment: ContactsFragment) :
        SearchView.OnQueryTextListener {

    override fun onQueryTextSubmit(query: String): Boolean {
        searchView.clearFocus()
        // Removes every run of whitespace, so "ann lee" is logged as "annlee".
        val trimmedQuery = Regex("\\s+").replace(query, "")
        Timber.d("Searching for $trimmedQuery")
        fragment.showLoadingView(true)
        fragment.searchForUser(query, sendInvite = false)
        return true
    }

    override fun onQueryTextChange(searchTerm: String): Boolean {
        Timber.d("Search query changed to: %s", searchTerm)
        fragment.adapter.setSearchTerm(searchTerm)
        fragment.adapter.setHeadersEnabled(TextUtils.isEmpty(searchTerm))
        if (TextUtils.isEmpty(searchTerm)) {
            fragment.refreshContactListByTab()
            fragment.view!!.findViewById<View>(R.id.graySearchOverlay).visibility = View.VISIBLE
        } else {
            fragment.adapter.onPageRequestedListener = { }
            fragment.presenter.onQueryEntered(searchTerm)
            fragment.view!!.findViewById<View>(R.id.graySearchOverlay).visibility = View.GONE
        }
        return true
    }

}
