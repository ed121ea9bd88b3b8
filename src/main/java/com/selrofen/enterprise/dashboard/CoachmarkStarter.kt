/*
 * Clicks the chat tab, then after 200 ms on the view pager passes the activity's chat FAB
 * reference to the given consumer.
 */
package com.selrofen.enterprise.dashboard

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.selrofen.enterprise.R
import java.lang.ref.WeakReference

internal class CoachmarkStarter(private val chatTab: View, private val activity: DashboardListActivity)
    : ((WeakReference<View>) -> Unit) -> Unit {
    override fun invoke(fabReferenceConsumer: (WeakReference<View>) -> Unit) {
        chatTab.performClick()
        activity.findViewById<ViewPager2>(R.id.viewpager).postDelayed(
                {
                    // The reference is read when the posted task runs, not when invoke is called.
                    fabReferenceConsumer(activity.chatFABReference)
                }, 200
        )
    }
}
