/*
 * Turns the SelrofenAppContext into a BaseUrlProvider by delegating to ApplicationModule.INSTANCE;
 * get() resolves the context first, then calls the static providesBaseUrlProvider, which
 * null-checks the module's result.
 */
package com.selrofen.enterprise.di.modules;

import com.lanbetro.interfaces.BaseUrlProvider;
import com.selrofen.enterprise.di.SelrofenAppContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplicationModule_ProvidesBaseUrlProviderFactory implements Factory<BaseUrlProvider> {
  // Held as a Provider so the context is fetched lazily, once per get() call.
  private final Provider<SelrofenAppContext> selrofenAppContextProvider;

  public ApplicationModule_ProvidesBaseUrlProviderFactory(
      Provider<SelrofenAppContext> selrofenAppContextProvider) {
    this.selrofenAppContextProvider = selrofenAppContextProvider;
  }

  @Override
  public BaseUrlProvider get() {
    return providesBaseUrlProvider(selrofenAppContextProvider.get());
  }

  // Returns a fresh factory each call; unlike the no-argument factories there is no shared
  // instance, because each one wraps its own provider.
  public static ApplicationModule_ProvidesBaseUrlProviderFactory create(
      Provider<SelrofenAppContext> selrofenAppContextProvider) {
    return new ApplicationModule_ProvidesBaseUrlProviderFactory(selrofenAppContextProvider);
  }

  public static BaseUrlProvider providesBaseUrlProvider(SelrofenAppContext selrofenAppContext) {
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.providesBaseUrlProvider(selrofenAppContext));
  }
}
