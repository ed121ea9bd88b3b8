package com.selrofen.enterprise.search

import com.selrofen.enterprise.dashboard.SelrofenConvoModel

class RecentConvoLastOutgoingComparator : Comparator<SelrofenConvoModel> {
    override fun compare(p0: SelrofenConvoModel, p1: SelrofenConvoModel): Int {
        // Reversed order puts the most recently sent-to conversation first.
        return compareValues(p1.lastOutgoingMessageTimestamp, p0.lastOutgoingMessageTimestamp)
    }
}
