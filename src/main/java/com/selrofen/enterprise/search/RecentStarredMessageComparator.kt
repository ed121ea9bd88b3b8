/*
 * Orders starred message models newest first: timestamp 200 sorts ahead of 100.
 */
package com.selrofen.enterprise.search

import com.selrofen.enterprise.messages.model.MessageModel

class RecentStarredMessageComparator : Comparator<MessageModel> {

    override fun compare(first: MessageModel, second: MessageModel): Int {
        return compareValues(second.timestamp, first.timestamp)
    }
}
