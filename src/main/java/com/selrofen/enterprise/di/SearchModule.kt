/*
 * Gives the search screen its presenter. build combines the shared context, clock, convo and
 * message repositories and session manager, and wraps the result in an anonymous context. Each
 * build makes a new presenter.
 */
package com.selrofen.enterprise.di

import com.selrofen.enterprise.search.ConsolidatedSearchPresenter

/**
 * What ConsolidatedSearchFragment reads from the graph.
 */
interface SearchContext {
    val consolidatedSearchPresenter: ConsolidatedSearchPresenter
}

/**
 * Builds the search screen's presenter over the app's repositories.
 */
class SearchModule : ContextModule<SearchContext> {

    override fun build(appContext: SelrofenAppContext): SearchContext {
        val presenter = ConsolidatedSearchPresenter(
            appContext.context,
            appContext.appClock,
            appContext.convoRepository,
            appContext.messageRepository,
            appContext.sessionManager
        )
        return object : SearchContext {
            // Holds the presenter made in this build, so every read returns that same instance.
            override val consolidatedSearchPresenter = presenter
        }
    }

    companion object {
        fun create(appContext: SelrofenAppContext) = SearchModule()
    }
}
