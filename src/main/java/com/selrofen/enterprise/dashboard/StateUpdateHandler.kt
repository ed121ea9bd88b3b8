/*
 * Forwards each Int state update to the activity's onStateUpdateChange through delegation.
 */
package com.selrofen.enterprise.dashboard

internal class StateUpdateHandler(activity: DashboardListActivity) : (Int) -> Unit by (activity::onStateUpdateChange)
