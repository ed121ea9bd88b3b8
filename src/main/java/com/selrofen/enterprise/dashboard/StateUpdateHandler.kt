package com.selrofen.enterprise.dashboard

/**
 * Forwards each state value to the activity's onStateUpdateChange.
 */
private class StateUpdateHandler(activity: DashboardListActivity) : (Int) -> Unit by (activity::onStateUpdateChange)
