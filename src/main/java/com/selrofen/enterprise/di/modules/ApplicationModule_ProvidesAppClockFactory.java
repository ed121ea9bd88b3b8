/*
 * Supplies a SelrofenAppClock built by ApplicationModule.INSTANCE from the SelrofenAppContext,
 * which get() fetches from its provider on every call; nothing is cached here, so any sharing of
 * one clock depends on the module or on scoping outside this factory.
 */
package com.selrofen.enterprise.di.modules;

import com.selrofen.enterprise.di.SelrofenAppContext;
import com.selrofen.util.SelrofenAppClock;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplicationModule_ProvidesAppClockFactory implements Factory<SelrofenAppClock> {
  private final Provider<SelrofenAppContext> selrofenAppContextProvider;

  public ApplicationModule_ProvidesAppClockFactory(
      Provider<SelrofenAppContext> selrofenAppContextProvider) {
    this.selrofenAppContextProvider = selrofenAppContextProvider;
  }

  @Override
  public SelrofenAppClock get() {
    return providesAppClock(selrofenAppContextProvider.get());
  }

  public static ApplicationModule_ProvidesAppClockFactory create(
      Provider<SelrofenAppContext> selrofenAppContextProvider) {
    return new ApplicationModule_ProvidesAppClockFactory(selrofenAppContextProvider);
  }

  // Static entry lets other code build the clock from an existing context without a factory; a
  // null from the module fails with NullPointerException.
  public static SelrofenAppClock providesAppClock(SelrofenAppContext selrofenAppContext) {
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.providesAppClock(selrofenAppContext));
  }
}
