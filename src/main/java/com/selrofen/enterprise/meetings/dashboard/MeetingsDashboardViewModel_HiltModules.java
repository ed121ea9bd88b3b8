/*
 * Registers MeetingsDashboardViewModel with Hilt's view-model multibindings: BindsModule adds the
 * instance to a map under its fully qualified class name, and KeyModule adds that same name to a
 * set of strings. Both strings must match exactly, so a rename or package move has to update both.
 */
package com.selrofen.enterprise.meetings.dashboard;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class MeetingsDashboardViewModel_HiltModules {
  private MeetingsDashboardViewModel_HiltModules() {
  }

  @Module
  @SuppressWarnings({"unchecked", "rawtypes"})
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.selrofen.enterprise.meetings.dashboard.MeetingsDashboardViewModel")
    public abstract ViewModel binds(MeetingsDashboardViewModel vm);
  }

  @Module
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.selrofen.enterprise.meetings.dashboard.MeetingsDashboardViewModel";
    }
  }
}
