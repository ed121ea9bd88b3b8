package com.selrofen.enterprise.search

import com.selrofen.enterprise.dashboard.SelrofenConvoModel

class QueryConvoTimestampComparator : Comparator<SelrofenConvoModel> {

    override fun compare(p0: SelrofenConvoModel, p1: SelrofenConvoModel): Int {
        // Arguments are swapped so newer timestamps sort first.
        return compareValues(p1.timestamp, p0.timestamp)
    }
}
