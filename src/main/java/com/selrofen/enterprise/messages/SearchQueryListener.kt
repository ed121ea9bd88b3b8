/*
 * Forwards search text changes to the fragment, and drops keyboard focus when the query is
 * submitted.
 */
package com.selrofen.enterprise.messages

import androidx.appcompat.widget.SearchView

internal class SearchQueryListener(private val searchView: SearchView,
                                   private val fragment: MessageListFragment<*, *>) : SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String?): Boolean {
        searchView.clearFocus()
        // Returning false in both callbacks leaves the default handling of the event to the
        // SearchView.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        fragment.onQueryChange(newText)
        return false
    }
}
