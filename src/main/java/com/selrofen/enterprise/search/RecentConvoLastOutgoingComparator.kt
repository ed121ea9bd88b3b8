/*
 * Sorts conversation models by last outgoing message timestamp, descending: with 200 and 100, the
 * 200 model comes first.
 */
package com.selrofen.enterprise.search

import com.selrofen.enterprise.dashboard.SelrofenConvoModel

class RecentConvoLastOutgoingComparator : Comparator<SelrofenConvoModel> {
    override fun compare(first: SelrofenConvoModel, second: SelrofenConvoModel): Int {
        return compareValues(second.lastOutgoingMessageTimestamp, first.lastOutgoingMessageTimestamp)
    }
}
