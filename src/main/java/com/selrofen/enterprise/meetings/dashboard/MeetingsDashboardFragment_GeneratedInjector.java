/*
 * Declares the single method that injects a MeetingsDashboardFragment instance.
 */
package com.selrofen.enterprise.meetings.dashboard;

public interface MeetingsDashboardFragment_GeneratedInjector {
  void injectMeetingsDashboardFragment(MeetingsDashboardFragment meetingsDashboardFragment);
}
