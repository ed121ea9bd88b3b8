/*
 * Keeps conversation models whose title contains the query without regard to case: query "ab"
 * matches title "LAB notes".
 */
package com.selrofen.enterprise.search

import com.selrofen.enterprise.dashboard.SelrofenConvoModel

private class QueryTitleContainsFilter(private val query: String) : (SelrofenConvoModel) -> Boolean {

    override fun invoke(convoModel: SelrofenConvoModel): Boolean {
        return convoModel.title.contains(query, true)
    }
}
