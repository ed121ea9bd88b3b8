/*
 * Builds a ChimeNetworkClient for the Session returned by activeSessionProvider, delegating
 * construction to ApplicationModule.INSTANCE and rejecting a null result. It takes the same
 * Session input as the meetings-manager factory.
 */
package com.selrofen.enterprise.di.modules;

import com.selrofen.networking.meetings.ChimeNetworkClient;
import com.selrofen.session.Session;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplicationModule_ProvidesChimeNetworkClientFactory implements Factory<ChimeNetworkClient> {
  private final Provider<Session> activeSessionProvider;

  public ApplicationModule_ProvidesChimeNetworkClientFactory(
      Provider<Session> activeSessionProvider) {
    this.activeSessionProvider = activeSessionProvider;
  }

  @Override
  public ChimeNetworkClient get() {
    // Resolving the Session inside get() rather than in the constructor defers it until a client
    // is actually requested.
    return providesChimeNetworkClient(activeSessionProvider.get());
  }

  public static ApplicationModule_ProvidesChimeNetworkClientFactory create(
      Provider<Session> activeSessionProvider) {
    return new ApplicationModule_ProvidesChimeNetworkClientFactory(activeSessionProvider);
  }

  public static ChimeNetworkClient providesChimeNetworkClient(Session activeSession) {
    // Throws NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.providesChimeNetworkClient(activeSession));
  }
}
