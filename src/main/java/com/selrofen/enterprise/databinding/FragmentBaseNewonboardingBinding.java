/*
 * Holds typed references to the views of a screen rooted in a ConstraintLayout: an app bar with a
 * toolbar, a nested scroll area, a main button frame, two guidelines and a toolbar title. Both
 * inflate overloads end in bind, which looks up each child from the root in a fixed order. Four
 * children (app bar, scroll view, button frame, toolbar) are required, and the first one missing
 * ends the lookup with an exception naming it. The guidelines and title are passed to the
 * constructor even when the lookup returns null.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.selrofen.enterprise.R;

public final class FragmentBaseNewonboardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final NestedScrollView contentScrollView;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final FrameLayout mainButtonFrame;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Null whenever the inflated layout has no view with this id, so callers must check it before
   * use.
   */
  @Nullable
  public final TextView toolbarTitleTextView;

  private FragmentBaseNewonboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull NestedScrollView contentScrollView,
      @NonNull Guideline endGuideline, @NonNull FrameLayout mainButtonFrame,
      @NonNull Guideline startGuideline, @NonNull MaterialToolbar toolbar,
      @Nullable TextView toolbarTitleTextView) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.contentScrollView = contentScrollView;
    this.endGuideline = endGuideline;
    this.mainButtonFrame = mainButtonFrame;
    this.startGuideline = startGuideline;
    this.toolbar = toolbar;
    this.toolbarTitleTextView = toolbarTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaseNewonboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseNewonboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false lets the root take layout params from parent
    // without being added; the addView below does the attaching when requested.
    View root = inflater.inflate(R.layout.fragment_base_newonboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseNewonboardingBinding bind(@NonNull View rootView) {
    int id;
    // Every required lookup that returns null breaks out of this labelled block, and since id
    // still holds the id just tried, the exception after the block names exactly that view.
    missingId: {
      id = com.selrofen.pro.R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.contentScrollView;
      NestedScrollView contentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      // The guidelines and the toolbar title are optional in this layout
      id = R.id.endGuideline;
      // A null result here is not checked and is stored as is.
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.mainButtonFrame;
      FrameLayout mainButtonFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainButtonFrame == null) {
        break missingId;
      }

      id = R.id.startGuideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.toolbarTitleTextView;
      TextView toolbarTitleTextView = ViewBindings.findChildViewById(rootView, id);

      // The root cast runs only after all lookups pass, and throws ClassCastException if the view
      // given to bind is not a ConstraintLayout.
      return new FragmentBaseNewonboardingBinding((ConstraintLayout) rootView, appbar,
          contentScrollView, endGuideline, mainButtonFrame, startGuideline, toolbar,
          toolbarTitleTextView);
    }
    // getResourceName converts the numeric id into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
