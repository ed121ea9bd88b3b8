/*
 * Wraps an inflated screen layout in one object that holds a typed reference to each named child
 * view, so callers use fields instead of repeated lookups. Both inflate overloads end in bind.
 * bind resolves every child by resource ID in a fixed order and hands them all to the private
 * constructor at once. The included toolbar is found as a plain view and wrapped in its own
 * binding object before it is stored. If any required child is absent, bind stops at the first one
 * and throws with that view's resource name, so a returned instance has every field set.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;

/**
 * Instances come only from bind, and the fields are final and set once, so a binding stays tied to
 * the one view tree it was built from.
 */
public final class FragmentSsoRegisterNewDeviceNewBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is typed as ConstraintLayout because bind casts
   * the root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fingerprintDescription;

  @NonNull
  public final ConstraintLayout fingerprintLayout;

  @NonNull
  public final MaterialButton fingerprintTab;

  @NonNull
  public final TextView fingerprintText;

  @NonNull
  public final TextView fingerprintText2;

  @NonNull
  public final ConstraintLayout fingerprintTextLayout;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final ContentLoadingProgressBar loadingProgressBar;

  @NonNull
  public final ImageView qrCodeImage;

  @NonNull
  public final ConstraintLayout qrLayout;

  @NonNull
  public final MaterialButton qrTab;

  @NonNull
  public final SelrofenTextButton resendButton;

  @NonNull
  public final SelrofenTextButton resetButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ConstraintLayout syncLayout;

  @NonNull
  public final ImageView syncingImage;

  @NonNull
  public final TextView syncingMessageTextView;

  @NonNull
  public final ContentLoadingProgressBar syncingProgressBar;

  @NonNull
  public final ConstraintLayout tabLayout;

  @NonNull
  public final TextView title;

  /**
   * Holds a binding for the included toolbar rather than the raw view, so the toolbar's children
   * are reached through that object's own fields.
   */
  @NonNull
  public final LayoutToolbarRegistrationBinding toolbarLayout;

  @NonNull
  public final ConstraintLayout verifyLayout;

  /**
   * Only stores references; all lookups and null checks happen in bind before this is called, so
   * no argument here is null.
   */
  private FragmentSsoRegisterNewDeviceNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView fingerprintDescription, @NonNull ConstraintLayout fingerprintLayout,
      @NonNull MaterialButton fingerprintTab, @NonNull TextView fingerprintText,
      @NonNull TextView fingerprintText2, @NonNull ConstraintLayout fingerprintTextLayout,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull ContentLoadingProgressBar loadingProgressBar, @NonNull ImageView qrCodeImage,
      @NonNull ConstraintLayout qrLayout, @NonNull MaterialButton qrTab,
      @NonNull SelrofenTextButton resendButton, @NonNull SelrofenTextButton resetButton,
      @NonNull TextView subtitle, @NonNull ConstraintLayout syncLayout,
      @NonNull ImageView syncingImage, @NonNull TextView syncingMessageTextView,
      @NonNull ContentLoadingProgressBar syncingProgressBar, @NonNull ConstraintLayout tabLayout,
      @NonNull TextView title, @NonNull LayoutToolbarRegistrationBinding toolbarLayout,
      @NonNull ConstraintLayout verifyLayout) {
    this.rootView = rootView;
    this.fingerprintDescription = fingerprintDescription;
    this.fingerprintLayout = fingerprintLayout;
    this.fingerprintTab = fingerprintTab;
    this.fingerprintText = fingerprintText;
    this.fingerprintText2 = fingerprintText2;
    this.fingerprintTextLayout = fingerprintTextLayout;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.loadingProgressBar = loadingProgressBar;
    this.qrCodeImage = qrCodeImage;
    this.qrLayout = qrLayout;
    this.qrTab = qrTab;
    this.resendButton = resendButton;
    this.resetButton = resetButton;
    this.subtitle = subtitle;
    this.syncLayout = syncLayout;
    this.syncingImage = syncingImage;
    this.syncingMessageTextView = syncingMessageTextView;
    this.syncingProgressBar = syncingProgressBar;
    this.tabLayout = tabLayout;
    this.title = title;
    this.toolbarLayout = toolbarLayout;
    this.verifyLayout = verifyLayout;
  }

  /**
   * Returns the top view of the inflated layout, which is what a host attaches to the screen; it
   * is the same object that was passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching, so the root gets no parent-derived layout parameters
   * and the caller must add it to a container itself.
   */
  @NonNull
  public static FragmentSsoRegisterNewDeviceNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSsoRegisterNewDeviceNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters that match the parent type, while
    // false stops the inflater from attaching. Attaching is done separately below, so bind always
    // receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_sso_register_new_device_new, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks each required child in the listed order and reports only the first missing one. For
   * example, if both qrTab and title were absent, the message would name qrTab because it is
   * looked up earlier.
   */
  @NonNull
  public static FragmentSsoRegisterNewDeviceNewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.fingerprintDescription;
      // findChildViewById searches the root's descendants for the ID and returns null when none
      // matches, which triggers the break.
      TextView fingerprintDescription = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintDescription == null) {
        break missingId;
      }

      id = R.id.fingerprintLayout;
      ConstraintLayout fingerprintLayout = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintLayout == null) {
        break missingId;
      }

      id = R.id.fingerprintTab;
      MaterialButton fingerprintTab = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintTab == null) {
        break missingId;
      }

      id = R.id.fingerprintText;
      TextView fingerprintText = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintText == null) {
        break missingId;
      }

      id = R.id.fingerprintText2;
      TextView fingerprintText2 = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintText2 == null) {
        break missingId;
      }

      id = R.id.fingerprintTextLayout;
      ConstraintLayout fingerprintTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintTextLayout == null) {
        break missingId;
      }

      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ContentLoadingProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.qrCodeImage;
      ImageView qrCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeImage == null) {
        break missingId;
      }

      id = R.id.qrLayout;
      ConstraintLayout qrLayout = ViewBindings.findChildViewById(rootView, id);
      if (qrLayout == null) {
        break missingId;
      }

      id = R.id.qrTab;
      MaterialButton qrTab = ViewBindings.findChildViewById(rootView, id);
      if (qrTab == null) {
        break missingId;
      }

      id = R.id.resendButton;
      SelrofenTextButton resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      id = R.id.resetButton;
      SelrofenTextButton resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.syncLayout;
      ConstraintLayout syncLayout = ViewBindings.findChildViewById(rootView, id);
      if (syncLayout == null) {
        break missingId;
      }

      id = R.id.syncingImage;
      ImageView syncingImage = ViewBindings.findChildViewById(rootView, id);
      if (syncingImage == null) {
        break missingId;
      }

      id = R.id.syncingMessageTextView;
      TextView syncingMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (syncingMessageTextView == null) {
        break missingId;
      }

      id = R.id.syncingProgressBar;
      ContentLoadingProgressBar syncingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (syncingProgressBar == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      ConstraintLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      // Looked up as a generic View because it is handed to the toolbar binding's bind rather than
      // stored directly.
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // Runs before verifyLayout is checked, so the toolbar's own lookups happen even when a later
      // view turns out to be missing. Any exception from that nested bind is not caught here and
      // leaves this method at once.
      LayoutToolbarRegistrationBinding binding_toolbarLayout = LayoutToolbarRegistrationBinding.bind(toolbarLayout);

      id = R.id.verifyLayout;
      ConstraintLayout verifyLayout = ViewBindings.findChildViewById(rootView, id);
      if (verifyLayout == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. The cast assumes the layout's root element is a
      // ConstraintLayout and fails with ClassCastException otherwise.
      return new FragmentSsoRegisterNewDeviceNewBinding((ConstraintLayout) rootView,
          fingerprintDescription, fingerprintLayout, fingerprintTab, fingerprintText,
          fingerprintText2, fingerprintTextLayout, guidelineLeft, guidelineRight,
          loadingProgressBar, qrCodeImage, qrLayout, qrTab, resendButton, resetButton, subtitle,
          syncLayout, syncingImage, syncingMessageTextView, syncingProgressBar, tabLayout, title,
          binding_toolbarLayout, verifyLayout);
    }
    // id still holds the ID of the view that failed, and getResourceName turns it into a readable
    // package:type/entry name. For example, the name ends in id/subtitle when the subtitle lookup
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a layout and binding that disagree fail at bind time
    // instead of at the first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
