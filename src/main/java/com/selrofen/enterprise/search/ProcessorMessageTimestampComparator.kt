package com.selrofen.enterprise.search

import com.selrofen.enterprise.messages.model.MessageModel

class ProcessorMessageTimestampComparator : Comparator<MessageModel> {

    override fun compare(p0: MessageModel, p1: MessageModel): Int {
        // Swapped arguments give newest-first order.
        return compareValues(p1.timestamp, p0.timestamp)
    }
}
