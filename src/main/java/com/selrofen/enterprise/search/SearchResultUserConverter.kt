/*
 * Resolves a search result to a user: a user already known by the result's server ID hash is
 * returned unchanged, otherwise a new user is built from the alias and given the result's
 * username, network ID and bot flag.
 */
package com.selrofen.enterprise.search

import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.search.Converter
import com.selrofen.search.SearchResult

class SearchResultUserConverter : Converter<SearchResult, SelrofenUserInterface?> {

    override fun convert(searchResult: SearchResult): SelrofenUserInterface? {
        // Unknown users are created locally from the search result's details
        var selrofenUserInterface: SelrofenUserInterface? = SelrofenUser.getUserWithServerIDHash(searchResult.serverIDHash)
        if (selrofenUserInterface == null) {
            // The cast to the concrete SelrofenUser lets the setters below be called on the new
            // user.
            selrofenUserInterface = SelrofenUser.createNewUserWithAlias(searchResult.alias) as SelrofenUser
            // A null username leaves the new user with whatever name it was created with.
            searchResult.username?.let {
                selrofenUserInterface.userName = it
            }
            // These fields are set only on newly created users; an existing user's network ID and
            // bot flag are never overwritten here.
            selrofenUserInterface.networkID = searchResult.networkID
            selrofenUserInterface.setIsBot(searchResult.isBot)
        }
        return selrofenUserInterface
    }
}
