/*
 * Turns the SelrofenAppContext into a SessionManager through ApplicationModule.INSTANCE; the
 * active-session factory takes a SessionManager as its only input, so this is one step in the
 * chain from context to Session.
 */
package com.selrofen.enterprise.di.modules;

import com.selrofen.enterprise.di.SelrofenAppContext;
import com.selrofen.session.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplicationModule_ProvidesSessionManagerFactory implements Factory<SessionManager> {
  private final Provider<SelrofenAppContext> selrofenAppContextProvider;

  public ApplicationModule_ProvidesSessionManagerFactory(
      Provider<SelrofenAppContext> selrofenAppContextProvider) {
    this.selrofenAppContextProvider = selrofenAppContextProvider;
  }

  @Override
  public SessionManager get() {
    // No caching here: each get() resolves the context and calls the module again, so whether
    // callers share one manager depends on the module or on a scoped wrapper.
    return providesSessionManager(selrofenAppContextProvider.get());
  }

  public static ApplicationModule_ProvidesSessionManagerFactory create(
      Provider<SelrofenAppContext> selrofenAppContextProvider) {
    return new ApplicationModule_ProvidesSessionManagerFactory(selrofenAppContextProvider);
  }

  public static SessionManager providesSessionManager(SelrofenAppContext selrofenAppContext) {
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.providesSessionManager(selrofenAppContext));
  }
}
