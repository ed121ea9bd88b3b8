/*
 * Builds a fresh meetings dashboard fragment on every call, so callers never share an instance.
 */
package com.selrofen.enterprise.dashboard

import androidx.fragment.app.Fragment

import com.selrofen.enterprise.meetings.dashboard.MeetingsDashboardFragment

internal object MeetingsFragmentProvider : () -> Fragment {
    override fun invoke(): Fragment = MeetingsDashboardFragment()
}
