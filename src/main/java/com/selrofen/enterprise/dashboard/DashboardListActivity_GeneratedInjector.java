/*
 * Declares one method that takes a DashboardListActivity, for implementers to inject it.
 */
package com.selrofen.enterprise.dashboard;

public interface DashboardListActivity_GeneratedInjector {
  void injectDashboardListActivity(DashboardListActivity dashboardListActivity);
}
