/*
 * Holds typed references to the SSO migration explanation screen: a ConstraintLayout root and nine
 * child views, namely the continue button, two guidelines, four text views and two step layouts.
 * Either inflate overload inflates the layout and hands its root to bind, which can also be used
 * on a view inflated elsewhere. Every field is required: bind checks each lookup in field order
 * and stops at the first missing view with a NullPointerException that names it. A binding that is
 * returned therefore never holds a null field.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class FragmentRegistrationSsoMigrationExplanationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final TextView step1Explanation;

  @NonNull
  public final TextView step1Header;

  @NonNull
  public final LinearLayout step1Layout;

  @NonNull
  public final LinearLayout step2Layout;

  @NonNull
  public final TextView title2Text;

  @NonNull
  public final TextView titleText;

  /**
   * Private so that instances come only from bind, which has already null-checked every argument.
   */
  private FragmentRegistrationSsoMigrationExplanationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button continueButton, @NonNull Guideline leftGuideline,
      @NonNull Guideline rightGuideline, @NonNull TextView step1Explanation,
      @NonNull TextView step1Header, @NonNull LinearLayout step1Layout,
      @NonNull LinearLayout step2Layout, @NonNull TextView title2Text, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.step1Explanation = step1Explanation;
    this.step1Header = step1Header;
    this.step1Layout = step1Layout;
    this.step2Layout = step2Layout;
    this.title2Text = title2Text;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationSsoMigrationExplanationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and takes no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationSsoMigrationExplanationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from attaching; the attachToParent flag is handled by
    // the addView call below.
    View root = inflater.inflate(R.layout.fragment_registration_sso_migration_explanation, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, and the root is added before bind
      // validates it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationSsoMigrationExplanationBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required view can be named.
    int id;
    // Lookups run in field order, so if both continueButton and titleText were absent, the
    // exception would name only continueButton, because the block exits at the first null.
    missingId: {
      id = com.selrofen.pro.R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.step1Explanation;
      TextView step1Explanation = ViewBindings.findChildViewById(rootView, id);
      if (step1Explanation == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.step1Header;
      TextView step1Header = ViewBindings.findChildViewById(rootView, id);
      if (step1Header == null) {
        break missingId;
      }

      id = R.id.step1Layout;
      LinearLayout step1Layout = ViewBindings.findChildViewById(rootView, id);
      if (step1Layout == null) {
        break missingId;
      }

      id = R.id.step2Layout;
      LinearLayout step2Layout = ViewBindings.findChildViewById(rootView, id);
      if (step2Layout == null) {
        break missingId;
      }

      id = R.id.title2Text;
      TextView title2Text = ViewBindings.findChildViewById(rootView, id);
      if (title2Text == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout; a different root type throws
      // ClassCastException even after all lookups succeed.
      return new FragmentRegistrationSsoMigrationExplanationBinding((ConstraintLayout) rootView,
          continueButton, leftGuideline, rightGuideline, step1Explanation, step1Header, step1Layout,
          step2Layout, title2Text, titleText);
    }
    // The resource name of the failed ID becomes part of the exception text, which helps show
    // which layout variant lacks the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
