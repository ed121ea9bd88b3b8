/*
 * Builds a ChimeMeetingsManager for a Session: get() asks activeSessionProvider for the Session at
 * call time and passes it to ApplicationModule.INSTANCE.providesChimeMeetingManager, whose result
 * is null-checked.
 */
package com.selrofen.enterprise.di.modules;

import com.selrofen.meetings.ChimeMeetingsManager;
import com.selrofen.session.Session;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplicationModule_ProvidesChimeMeetingManagerFactory implements Factory<ChimeMeetingsManager> {
  private final Provider<Session> activeSessionProvider;

  public ApplicationModule_ProvidesChimeMeetingManagerFactory(
      Provider<Session> activeSessionProvider) {
    this.activeSessionProvider = activeSessionProvider;
  }

  @Override
  public ChimeMeetingsManager get() {
    // The Session is read on every call, so a manager built later gets whatever Session the
    // provider returns at that moment.
    return providesChimeMeetingManager(activeSessionProvider.get());
  }

  public static ApplicationModule_ProvidesChimeMeetingManagerFactory create(
      Provider<Session> activeSessionProvider) {
    return new ApplicationModule_ProvidesChimeMeetingManagerFactory(activeSessionProvider);
  }

  public static ChimeMeetingsManager providesChimeMeetingManager(Session activeSession) {
    // A null result from the module throws NullPointerException instead of reaching the caller.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.providesChimeMeetingManager(activeSession));
  }
}
