/*
 * A recycler adapter that shows mixed lists of conversations, users, search results, contacts and
 * section headers by handing each item to a per-type delegate adapter. The constructor registers
 * the delegates under fixed view-type codes, and getViewType routes each item to one of them by
 * its runtime class. Because of this, the codes used in both places must stay in step, and an item
 * of any unlisted type cannot be shown.
 */
package com.selrofen.enterprise.util

import android.content.Context
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.contacts.Contact
import com.selrofen.enterprise.adapters.ContactClickListener
import com.selrofen.enterprise.adapters.ContactDelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.adapters.HeaderDelegateAdapter
import com.selrofen.enterprise.adapters.SearchResultClickListener
import com.selrofen.enterprise.adapters.SearchResultDelegateAdapter
import com.selrofen.enterprise.adapters.SelrofenConvoInterfaceClickListener
import com.selrofen.enterprise.adapters.SelrofenConvoInterfaceDelegateAdapter
import com.selrofen.enterprise.adapters.SelrofenUserInterfaceClickListener
import com.selrofen.enterprise.adapters.SelrofenUserInterfaceDelegateAdapter
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.search.SearchResult

private class TestAdapter(
    context: Context,
    profileClickHelper: UserProfileClickHelper,
    selrofenConvoInterfaceClickListener: SelrofenConvoInterfaceClickListener,
    selrofenUserInterfaceClickListener: SelrofenUserInterfaceClickListener,
    searchResultClickListener: SearchResultClickListener,
    contactClickListener: ContactClickListener
) : DelegateRecyclerAdapter() {

    /**
     * Each delegate receives this adapter; the convo, user and search delegates also share the
     * same context and profileClickHelper, while contacts get only their click listener.
     */
    init {
        addAdapter(
            VIEW_TYPE_SELROFEN_CONVO_INTERFACE,
            SelrofenConvoInterfaceDelegateAdapter(
                context,
                this,
                selrofenConvoInterfaceClickListener,
                profileClickHelper
            )
        )
        addAdapter(
            VIEW_TYPE_SELROFEN_USER_INTERFACE,
            SelrofenUserInterfaceDelegateAdapter(
                context,
                this,
                selrofenUserInterfaceClickListener,
                profileClickHelper
            )
        )
        addAdapter(
            VIEW_TYPE_SEARCH_RESULT,
            SearchResultDelegateAdapter(
                context,
                this,
                searchResultClickListener,
                profileClickHelper
            )
        )
        addAdapter(
            VIEW_TYPE_CONTACT,
            ContactDelegateAdapter(this, contactClickListener)
        )

        addAdapter(
            VIEW_TYPE_HEADER,
            HeaderDelegateAdapter(context, this)
        )
    }

    /**
     * The checks run in order, so an item that implements both SelrofenConvoInterface and
     * SelrofenUserInterface is shown as a conversation. Plain Strings become headers, and any
     * other type throws IllegalStateException.
     */
    override fun getViewType(item: Any): Int {
        return when (item) {
            is SelrofenConvoInterface -> VIEW_TYPE_SELROFEN_CONVO_INTERFACE
            is SelrofenUserInterface -> VIEW_TYPE_SELROFEN_USER_INTERFACE
            is SearchResult -> VIEW_TYPE_SEARCH_RESULT
            is Contact -> VIEW_TYPE_CONTACT
            is String -> VIEW_TYPE_HEADER
            else -> throw IllegalStateException("Unknown item")
        }
    }

    /**
     * Each code must be distinct, since the same values key both addAdapter and getViewType.
     */
    companion object {
        private const val VIEW_TYPE_SELROFEN_CONVO_INTERFACE = 1
        private const val VIEW_TYPE_SELROFEN_USER_INTERFACE = 2
        private const val VIEW_TYPE_SEARCH_RESULT = 3
        private const val VIEW_TYPE_CONTACT = 4
        private const val VIEW_TYPE_HEADER = 5
    }
}
