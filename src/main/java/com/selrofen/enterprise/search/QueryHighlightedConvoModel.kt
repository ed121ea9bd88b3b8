/*
 * Returns a copy of a conversation model whose title has gone through StringUtils.highlightText
 * with the query plus the presenter's context, self user and highlight colour.
 */
package com.selrofen.enterprise.search

import com.selrofen.enterprise.dashboard.SelrofenConvoModel
import com.selrofen.enterprise.util.StringUtils

private class QueryHighlightedConvoModel(private val presenter: ConsolidatedSearchPresenter, private val query: String) : (SelrofenConvoModel) -> SelrofenConvoModel {

    override fun invoke(convoModel: SelrofenConvoModel): SelrofenConvoModel {
        // copy leaves every field except the title as it was and does not alter the input model.
        return convoModel.copy(
                title = StringUtils.highlightText(
                        convoModel.title,
                        presenter.context,
                        presenter.selfSelrofenUser,
                        presenter.highlightColor,
                        listOf(),
                        query
                )
        )
    }
}
