/*
 * Supplies the view-model key string from KeyModule.provide, null-checked, through a shared
 * no-argument factory instance.
 */
package com.selrofen.enterprise.meetings.dashboard;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MeetingsDashboardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MeetingsDashboardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns the holder's single instance, created when InstanceHolder is first
    // loaded.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // The string is a constant, so this null check can only fail if provide() is changed.
    return Preconditions.checkNotNullFromProvides(MeetingsDashboardViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final MeetingsDashboardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MeetingsDashboardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
