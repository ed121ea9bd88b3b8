/*
 * Feeds ViewPager2 one page per enabled bottom navigation item, delegating every controller member
 * to the given controller and building each page's fragment fresh from its factory.
 */
package com.selrofen.enterprise.dashboard

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class DashboardFragmentAdapter(
    fragmentActivity: FragmentActivity,
    controller: BottomNavDashboardController
) : FragmentStateAdapter(fragmentActivity), BottomNavDashboardController by controller {

    override fun getItemCount(): Int = enabledBottomNavItems.size

    override fun createFragment(position: Int): Fragment {
        return enabledBottomNavItems[position].fragmentFactory()
    }
}
