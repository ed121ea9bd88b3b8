/*
 * Supplies the current Session: get() pulls a SessionManager from its provider and passes it to
 * ApplicationModule.INSTANCE.providesActiveSession, whose result is null-checked before it is
 * returned.
 */
package com.selrofen.enterprise.di.modules;

import com.selrofen.session.Session;
import com.selrofen.session.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplicationModule_ProvidesActiveSessionFactory implements Factory<Session> {
  // Resolved on each get(), not at construction, so the SessionManager is only requested when a
  // Session is.
  private final Provider<SessionManager> sessionManagerProvider;

  public ApplicationModule_ProvidesActiveSessionFactory(
      Provider<SessionManager> sessionManagerProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public Session get() {
    return providesActiveSession(sessionManagerProvider.get());
  }

  public static ApplicationModule_ProvidesActiveSessionFactory create(
      Provider<SessionManager> sessionManagerProvider) {
    return new ApplicationModule_ProvidesActiveSessionFactory(sessionManagerProvider);
  }

  public static Session providesActiveSession(SessionManager sessionManager) {
    // Throws NullPointerException if the module returns null, so callers never receive a null
    // Session.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.providesActiveSession(sessionManager));
  }
}
