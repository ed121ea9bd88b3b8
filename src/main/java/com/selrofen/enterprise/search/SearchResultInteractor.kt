package com.selrofen.enterprise.search

import com.selrofen.enterprise.dashboard.SelrofenConvoModel
import com.selrofen.enterprise.messages.model.MessageModel

/**
 * Interactor used to handle clicks on search results
 */
interface SearchResultInteractor {
    /**
     * Set the query to a Prev query that was tapped in search
     *
     * @param searchQuery The search query to reuse
     */
    fun selectSearchQuery(searchQuery: String)

    /**
     * Set the conversation of a Prev convo that was tapped in search
     *
     * @param selrofenConvoModel The Prev convo to route to
     */
    fun selectSearchedConvo(selrofenConvoModel: SelrofenConvoModel)

    /**
     * Set the message of a search message that was clicked
     *
     * @param messageModel The searched message to route to
     */
    fun selectSearchedMessage(messageModel: MessageModel)
}
