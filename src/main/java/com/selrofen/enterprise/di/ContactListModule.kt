/*
 * Gives the contacts screen its presenter. build combines the shared context, network client,
 * monitor and session manager with a cache search repository and a server search repository made
 * for this presenter alone. The result is then wrapped in an anonymous context.
 */
package com.selrofen.enterprise.di

import com.lanbetro.search.CacheSearchResultRepository
import com.lanbetro.search.ServerSearchResultRepository
import com.selrofen.enterprise.contacts.ContactsPresenter

/**
 * What ContactsFragment reads from the graph.
 */
interface ContactListContext {
    val contactsPresenter: ContactsPresenter
}

/**
 * Builds the contact list's presenter, with its own local and server search repositories.
 */
class ContactListModule : ContextModule<ContactListContext> {

    override fun build(appContext: SelrofenAppContext): ContactListContext {
        val presenter = ContactsPresenter(
            appContext.context,
            appContext.networkClient,
            appContext.networkMonitor,
            CacheSearchResultRepository(),
            ServerSearchResultRepository(appContext.networkClient, appContext.sessionManager),
            appContext.sessionManager
        )
        // The presenter is built once per build call, and this property returns that instance on
        // every read.
        return object : ContactListContext {
            override val contactsPresenter = presenter
        }
    }

    companion object {
        fun create(appContext: SelrofenAppContext) = ContactListModule()
    }
}
