/*
 * Shows SearchQuery items as text rows. A tap on a row passes that row's query string to the
 * SearchResultInteractor.
 */
package com.selrofen.enterprise.search.adapter.delegates

import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.search.SearchResultInteractor
import com.selrofen.enterprise.search.adapter.ConsolidatedSearchAdapter
import com.selrofen.enterprise.search.viewholder.SearchQueryViewHolder
import com.selrofen.enterprise.util.inflate
import com.selrofen.search.SearchQuery

class SearchQueryAdapter(searchAdapter: ConsolidatedSearchAdapter, private val searchResultInteractor: SearchResultInteractor) : DelegateAdapter<SearchQueryViewHolder, SearchQuery>(searchAdapter) {

    override fun onCreateViewHolder(parent: ViewGroup): SearchQueryViewHolder {
        return SearchQueryViewHolder(parent.inflate(R.layout.layout_search_query_item))
    }

    override fun onBindViewHolder(holder: SearchQueryViewHolder, item: SearchQuery, payload: List<Any>) {
        holder.queryText?.text = item.query

        // A new listener is set on every bind and replaces the one from the holder's previous
        // item. A reused row therefore always reports the query it currently displays.
        holder.itemView.setOnClickListener {
            searchResultInteractor.selectSearchQuery(item.query)
        }
    }
}
