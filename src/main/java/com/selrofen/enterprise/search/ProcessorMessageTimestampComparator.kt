/*
 * Sorts message models newest first: swapping the arguments in compareValues puts timestamp 200
 * ahead of 100.
 */
package com.selrofen.enterprise.search

import com.selrofen.enterprise.messages.model.MessageModel

class ProcessorMessageTimestampComparator : Comparator<MessageModel> {

    override fun compare(first: MessageModel, second: MessageModel): Int {
        return compareValues(second.timestamp, first.timestamp)
    }
}
