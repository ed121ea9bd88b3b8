/*
 * Callbacks for expanding or collapsing one group item in search results.
 */
package com.selrofen.enterprise.search

import com.selrofen.enterprise.search.model.GroupSearchModel

interface ExpandableGroupsListener {

    fun expandGroup(groupItem: GroupSearchModel)
    fun collapseGroup(groupItem: GroupSearchModel)

}
