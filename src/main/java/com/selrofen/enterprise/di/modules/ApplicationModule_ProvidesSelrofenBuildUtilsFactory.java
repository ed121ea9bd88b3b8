/*
 * Supplies SelrofenBuildUtils from ApplicationModule.INSTANCE with no inputs; get() and the static
 * providesSelrofenBuildUtils both end in the same null-checked module call.
 */
package com.selrofen.enterprise.di.modules;

import com.selrofen.enterprise.util.SelrofenBuildUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplicationModule_ProvidesSelrofenBuildUtilsFactory implements Factory<SelrofenBuildUtils> {
  @Override
  public SelrofenBuildUtils get() {
    return providesSelrofenBuildUtils();
  }

  public static ApplicationModule_ProvidesSelrofenBuildUtilsFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SelrofenBuildUtils providesSelrofenBuildUtils() {
    // A null from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.providesSelrofenBuildUtils());
  }

  private static final class InstanceHolder {
    /**
     * Created when InstanceHolder is first touched through create(), so every create() returns
     * this same object.
     */
    private static final ApplicationModule_ProvidesSelrofenBuildUtilsFactory INSTANCE = new ApplicationModule_ProvidesSelrofenBuildUtilsFactory();
  }
}
