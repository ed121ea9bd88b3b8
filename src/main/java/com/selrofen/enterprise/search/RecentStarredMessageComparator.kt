package com.selrofen.enterprise.search

import com.selrofen.enterprise.messages.model.MessageModel

class RecentStarredMessageComparator : Comparator<MessageModel> {

    override fun compare(p0: MessageModel, p1: MessageModel): Int {
        // Reversed arguments sort the newest message first.
        return compareValues(p1.timestamp, p0.timestamp)
    }
}
