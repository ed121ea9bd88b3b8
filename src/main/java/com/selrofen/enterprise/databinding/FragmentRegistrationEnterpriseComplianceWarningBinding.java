/*
 * Binds the views of the enterprise compliance warning registration layout, where four views are
 * required and eight are optional. inflate creates the root without attaching it, adds it to the
 * parent on request, and then passes it to bind. bind treats agreeContinueButton, complianceLabel,
 * complianceMessage and welcomeText as required: a missing one stops the method and is named in
 * the exception. The remaining eight lookups store whatever they return, null included, so those
 * fields must be checked before use.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class FragmentRegistrationEnterpriseComplianceWarningBinding implements ViewBinding {
  /**
   * Non-null root returned by getRoot. bind casts it to ConstraintLayout, so any other root type
   * fails there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button agreeContinueButton;

  /**
   * Nullable: bind keeps the lookup result as is, so this field is null whenever the layout lacks
   * the view.
   */
  @Nullable
  public final ImageView backButton;

  @Nullable
  public final View backgroundCover;

  @NonNull
  public final TextView complianceLabel;

  @NonNull
  public final TextView complianceMessage;

  @Nullable
  public final View divider;

  @Nullable
  public final TextView errorText;

  @Nullable
  public final TextView headerText;

  @Nullable
  public final Guideline leftGuideline;

  @Nullable
  public final Guideline rightGuideline;

  @Nullable
  public final Guideline topGuideline;

  @NonNull
  public final TextView welcomeText;

  /**
   * Private, so instances come only from bind. There the four required arguments are known to be
   * non-null, and the eight optional ones may be null.
   */
  private FragmentRegistrationEnterpriseComplianceWarningBinding(
      @NonNull ConstraintLayout rootView, @NonNull Button agreeContinueButton,
      @Nullable ImageView backButton, @Nullable View backgroundCover,
      @NonNull TextView complianceLabel, @NonNull TextView complianceMessage,
      @Nullable View divider, @Nullable TextView errorText, @Nullable TextView headerText,
      @Nullable Guideline leftGuideline, @Nullable Guideline rightGuideline,
      @Nullable Guideline topGuideline, @NonNull TextView welcomeText) {
    this.rootView = rootView;
    this.agreeContinueButton = agreeContinueButton;
    this.backButton = backButton;
    this.backgroundCover = backgroundCover;
    this.complianceLabel = complianceLabel;
    this.complianceMessage = complianceMessage;
    this.divider = divider;
    this.errorText = errorText;
    this.headerText = headerText;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.topGuideline = topGuideline;
    this.welcomeText = welcomeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationEnterpriseComplianceWarningBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no container, so the returned root is detached and has no container-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationEnterpriseComplianceWarningBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means any attaching happens only in the addView below, while a non-null parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_registration_enterprise_compliance_warning,
        parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationEnterpriseComplianceWarningBinding bind(@NonNull View rootView) {
    // Required views break out with their id when missing; optional ones may stay null.
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.agreeContinueButton;
      Button agreeContinueButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeContinueButton == null) {
        break missingId;
      }

      // Optional lookups pass the id directly and never assign id. That way an absent optional
      // view can neither stop bind nor be named in the exception.
      ImageView backButton = ViewBindings.findChildViewById(rootView, com.selrofen.pro.R.id.backButton);

      View backgroundCover = ViewBindings.findChildViewById(rootView, R.id.backgroundCover);

      id = com.selrofen.pro.R.id.complianceLabel;
      TextView complianceLabel = ViewBindings.findChildViewById(rootView, id);
      if (complianceLabel == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.complianceMessage;
      TextView complianceMessage = ViewBindings.findChildViewById(rootView, id);
      if (complianceMessage == null) {
        break missingId;
      }

      View divider = ViewBindings.findChildViewById(rootView, com.selrofen.pro.R.id.divider);

      TextView errorText = ViewBindings.findChildViewById(rootView, com.selrofen.pro.R.id.errorText);

      TextView headerText = ViewBindings.findChildViewById(rootView, com.selrofen.pro.R.id.headerText);

      // The three guidelines are optional here, so code positioning views against them must cope
      // with null.
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, R.id.leftGuideline);

      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, R.id.rightGuideline);

      Guideline topGuideline = ViewBindings.findChildViewById(rootView, R.id.topGuideline);

      // welcomeText is checked after all the optional lookups. If complianceLabel and welcomeText
      // are both absent, the break happens at complianceLabel, so that is the view named.
      id = com.selrofen.pro.R.id.welcomeText;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when every
      // required view was found.
      return new FragmentRegistrationEnterpriseComplianceWarningBinding((ConstraintLayout) rootView,
          agreeContinueButton, backButton, backgroundCover, complianceLabel, complianceMessage,
          divider, errorText, headerText, leftGuideline, rightGuideline, topGuideline, welcomeText);
    }
    // id holds the last required id tried. For example, with agreeContinueButton present and
    // complianceMessage absent, the message ends in id/complianceMessage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
