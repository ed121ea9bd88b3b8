/*
 * Holds one named group of search results and whether its list is expanded.
 */
package com.selrofen.enterprise.contacts

import com.selrofen.search.SearchResult

class GroupContactsModel(
    var groupName: String,
    var isExpanded: Boolean,
    var contactList: List<SearchResult>
)
