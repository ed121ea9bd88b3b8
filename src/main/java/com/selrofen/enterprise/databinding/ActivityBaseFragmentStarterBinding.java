/*
 * Wraps the activity_base_fragment_starter layout, whose root FrameLayout also serves as
 * fragmentContainer, so bind needs no id lookups.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.selrofen.enterprise.R;

public final class ActivityBaseFragmentStarterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityBaseFragmentStarterBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseFragmentStarterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseFragmentStarterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied through addView, not the inflater, and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_base_fragment_starter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseFragmentStarterBinding bind(@NonNull View rootView) {
    // No lookup would catch a null view here, so a null is rejected explicitly before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // fragmentContainer and rootView end up as the same object; a root that is not a FrameLayout
    // makes this cast throw.
    FrameLayout fragmentContainer = (FrameLayout) rootView;

    return new ActivityBaseFragmentStarterBinding((FrameLayout) rootView, fragmentContainer);
  }
}
