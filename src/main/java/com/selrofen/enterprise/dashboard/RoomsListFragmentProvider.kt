/*
 * Creates a new dashboard list fragment limited to the ROOMS list type on each call.
 */
package com.selrofen.enterprise.dashboard

import androidx.fragment.app.Fragment

internal object RoomsListFragmentProvider : () -> Fragment {
    override fun invoke(): Fragment = DashboardListFragment.newInstance(arrayOf(DashboardListPresenter.ListType.ROOMS))
}
