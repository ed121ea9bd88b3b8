/*
 * Wraps the configuration help layout and checks that its seven required children exist. It works
 * the same way as the company-ID help binding, with one addition: an enterpriseUrl field that must
 * be a SelrofenTextButton. inflate creates the view tree and then hands it to bind. bind fills the
 * private constructor only if every lookup succeeds; otherwise it throws a NullPointerException
 * naming the first missing ID.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;

public final class FragmentRegistrationHelpConfigBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout dialogRoot;

  @NonNull
  public final Button dismissButton;

  /**
   * Required, so it is never null once bind returns.
   */
  @NonNull
  public final SelrofenTextButton enterpriseUrl;

  @NonNull
  public final LinearLayout explanationLayout;

  @NonNull
  public final ImageView helpImage;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final TextView titleText;

  private FragmentRegistrationHelpConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dialogRoot, @NonNull Button dismissButton,
      @NonNull SelrofenTextButton enterpriseUrl, @NonNull LinearLayout explanationLayout,
      @NonNull ImageView helpImage, @NonNull Guideline leftGuideline,
      @NonNull Guideline rightGuideline, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.dialogRoot = dialogRoot;
    this.dismissButton = dismissButton;
    this.enterpriseUrl = enterpriseUrl;
    this.explanationLayout = explanationLayout;
    this.helpImage = helpImage;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationHelpConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationHelpConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root, so the view cannot be added twice when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_registration_help_config, parent, false);
    // A null parent with attachToParent set to true ends in a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationHelpConfigBinding bind(@NonNull View rootView) {
    // A layout whose root is not a ConstraintLayout fails here with ClassCastException, before any
    // child lookup.
    ConstraintLayout dialogRoot = (ConstraintLayout) rootView;
    int id;
    // id always holds the ID of the most recent lookup. When the block is left by a break, that
    // lookup is the first required view that was not found.
    missingId: {
      id = com.selrofen.pro.R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.enterpriseUrl;
      // The lookup is cast to SelrofenTextButton, so a view of another type under this ID fails with
      // ClassCastException, not the missing-view error.
      SelrofenTextButton enterpriseUrl = ViewBindings.findChildViewById(rootView, id);
      if (enterpriseUrl == null) {
        break missingId;
      }

      id = R.id.explanationLayout;
      LinearLayout explanationLayout = ViewBindings.findChildViewById(rootView, id);
      if (explanationLayout == null) {
        break missingId;
      }

      id = R.id.helpImage;
      ImageView helpImage = ViewBindings.findChildViewById(rootView, id);
      if (helpImage == null) {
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

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null views.
      return new FragmentRegistrationHelpConfigBinding((ConstraintLayout) rootView, dialogRoot,
          dismissButton, enterpriseUrl, explanationLayout, helpImage, leftGuideline, rightGuideline,
          titleText);
    }
    // getResourceName turns the failing numeric ID into its package:id/name form. For example, a
    // layout without titleText gives "Missing required view with ID: " followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
