/*
 * Constructs MeetingsDashboardViewModel from five dependencies: a meetings manager, an app clock,
 * a base URL provider, a network client and build utilities. The factory keeps one Provider per
 * dependency, and get() resolves all five at call time, in constructor order, before passing them
 * to newInstance. Nothing is cached, so every get() yields a new view model.
 */
package com.selrofen.enterprise.meetings.dashboard;

import com.lanbetro.interfaces.ChimeBaseUrlProvider;
import com.selrofen.enterprise.util.SelrofenBuildUtils;
import com.selrofen.meetings.ChimeMeetingsManager;
import com.selrofen.networking.meetings.ChimeNetworkClient;
import com.selrofen.util.SelrofenAppClock;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MeetingsDashboardViewModel_Factory implements Factory<MeetingsDashboardViewModel> {
  private final Provider<ChimeMeetingsManager> chimeMeetingsManagerProvider;

  private final Provider<SelrofenAppClock> appClockProvider;

  private final Provider<ChimeBaseUrlProvider> baseUrlProvider;

  private final Provider<ChimeNetworkClient> chimeNetworkClientProvider;

  private final Provider<SelrofenBuildUtils> buildUtilsProvider;

  public MeetingsDashboardViewModel_Factory(
      Provider<ChimeMeetingsManager> chimeMeetingsManagerProvider,
      Provider<SelrofenAppClock> appClockProvider,
      Provider<ChimeBaseUrlProvider> baseUrlProvider,
      Provider<ChimeNetworkClient> chimeNetworkClientProvider,
      Provider<SelrofenBuildUtils> buildUtilsProvider) {
    this.chimeMeetingsManagerProvider = chimeMeetingsManagerProvider;
    this.appClockProvider = appClockProvider;
    this.baseUrlProvider = baseUrlProvider;
    this.chimeNetworkClientProvider = chimeNetworkClientProvider;
    this.buildUtilsProvider = buildUtilsProvider;
  }

  @Override
  public MeetingsDashboardViewModel get() {
    // Arguments must follow newInstance's parameter order; unlike the module factories no null
    // check is applied, since a constructor call cannot return null.
    return newInstance(chimeMeetingsManagerProvider.get(), appClockProvider.get(), baseUrlProvider.get(), chimeNetworkClientProvider.get(), buildUtilsProvider.get());
  }

  public static MeetingsDashboardViewModel_Factory create(
      Provider<ChimeMeetingsManager> chimeMeetingsManagerProvider,
      Provider<SelrofenAppClock> appClockProvider,
      Provider<ChimeBaseUrlProvider> baseUrlProvider,
      Provider<ChimeNetworkClient> chimeNetworkClientProvider,
      Provider<SelrofenBuildUtils> buildUtilsProvider) {
    // Returns a new factory each call; the five providers are stored as given, without validation.
    return new MeetingsDashboardViewModel_Factory(chimeMeetingsManagerProvider, appClockProvider, baseUrlProvider, chimeNetworkClientProvider, buildUtilsProvider);
  }

  // Lets callers build the view model directly from already resolved instances, bypassing
  // providers; argument order mirrors the MeetingsDashboardViewModel constructor.
  public static MeetingsDashboardViewModel newInstance(ChimeMeetingsManager chimeMeetingsManager,
      SelrofenAppClock appClock, ChimeBaseUrlProvider baseUrlProvider,
      ChimeNetworkClient chimeNetworkClient, SelrofenBuildUtils buildUtils) {
    return new MeetingsDashboardViewModel(chimeMeetingsManager, appClock, baseUrlProvider, chimeNetworkClient, buildUtils);
  }
}
