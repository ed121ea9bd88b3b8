/*
 * A divider marker with no data: every instance equals every other, and all share one hash taken
 * from the class name.
 */
package com.selrofen.enterprise.dashboard.adapter

class DashboardDividerModel {
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is DashboardDividerModel) return false

        return true
    }

    override fun hashCode(): Int {
        return DashboardDividerModel::class.simpleName.hashCode()
    }
}
