/*
 * Rewrites a conversation model's title through StringUtils.highlightText, using the query and the
 * presenter's context, self user and highlight colour, so matches in the title can be marked.
 */
package com.selrofen.enterprise.search

import com.selrofen.enterprise.dashboard.SelrofenConvoModel
import com.selrofen.enterprise.util.StringUtils

private class ProcessorHighlightedConvoModel(private val presenter: ConsolidatedSearchPresenter, private val query: String) : (SelrofenConvoModel) -> SelrofenConvoModel {

    override fun invoke(convoModel: SelrofenConvoModel): SelrofenConvoModel {
        // Because copy builds a new instance, only the title differs and the incoming model stays
        // unchanged.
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
