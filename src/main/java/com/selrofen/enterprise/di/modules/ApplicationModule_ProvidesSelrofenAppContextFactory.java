/*
 * Supplies the SelrofenAppContext that the clock, base URL and session manager factories take as
 * input; it needs no dependencies, so one factory instance is shared.
 */
package com.selrofen.enterprise.di.modules;

import com.selrofen.enterprise.di.SelrofenAppContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplicationModule_ProvidesSelrofenAppContextFactory implements Factory<SelrofenAppContext> {
  @Override
  public SelrofenAppContext get() {
    return providesSelrofenAppContext();
  }

  public static ApplicationModule_ProvidesSelrofenAppContextFactory create() {
    // The JVM initialises the holder class on first access, giving one lazily created instance
    // without explicit locking.
    return InstanceHolder.INSTANCE;
  }

  public static SelrofenAppContext providesSelrofenAppContext() {
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.providesSelrofenAppContext());
  }

  private static final class InstanceHolder {
    private static final ApplicationModule_ProvidesSelrofenAppContextFactory INSTANCE = new ApplicationModule_ProvidesSelrofenAppContextFactory();
  }
}
