/*
 * Holds typed references to the sixteen required child views of the fragment_onboarding_qr_code
 * layout, whose root must be a ConstraintLayout. Both inflate overloads end in bind, and bind can
 * also take a root inflated elsewhere. bind looks each view up by id and stops at the first one it
 * cannot find, throwing a NullPointerException that names that id. Only when all sixteen are found
 * does it call the private constructor, so every public field is set and non-null once an instance
 * exists.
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
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;

public final class FragmentOnboardingQrCodeBinding implements ViewBinding {
  /**
   * The root handed to bind, cast to ConstraintLayout; getRoot returns it, and every public field
   * below is a descendant of it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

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
  public final ContentLoadingProgressBar loadingProgressBar;

  @NonNull
  public final SelrofenTextButton noOtherDeviceButton;

  @NonNull
  public final ImageView qrCodeImage;

  @NonNull
  public final ConstraintLayout qrLayout;

  @NonNull
  public final MaterialButton qrTab;

  @NonNull
  public final SelrofenTextButton resendButton;

  @NonNull
  public final ConstraintLayout syncLayout;

  @NonNull
  public final ConstraintLayout tabLayout;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private, so bind is the only caller, and only after every lookup succeeded; the arguments are
   * stored without further checks.
   */
  private FragmentOnboardingQrCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionTextView, @NonNull TextView fingerprintDescription,
      @NonNull ConstraintLayout fingerprintLayout, @NonNull MaterialButton fingerprintTab,
      @NonNull TextView fingerprintText, @NonNull TextView fingerprintText2,
      @NonNull ConstraintLayout fingerprintTextLayout,
      @NonNull ContentLoadingProgressBar loadingProgressBar,
      @NonNull SelrofenTextButton noOtherDeviceButton, @NonNull ImageView qrCodeImage,
      @NonNull ConstraintLayout qrLayout, @NonNull MaterialButton qrTab,
      @NonNull SelrofenTextButton resendButton, @NonNull ConstraintLayout syncLayout,
      @NonNull ConstraintLayout tabLayout, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.fingerprintDescription = fingerprintDescription;
    this.fingerprintLayout = fingerprintLayout;
    this.fingerprintTab = fingerprintTab;
    this.fingerprintText = fingerprintText;
    this.fingerprintText2 = fingerprintText2;
    this.fingerprintTextLayout = fingerprintTextLayout;
    this.loadingProgressBar = loadingProgressBar;
    this.noOtherDeviceButton = noOtherDeviceButton;
    this.qrCodeImage = qrCodeImage;
    this.qrLayout = qrLayout;
    this.qrTab = qrTab;
    this.resendButton = resendButton;
    this.syncLayout = syncLayout;
    this.tabLayout = tabLayout;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflater has no parent from which to build layout params for the
   * root element.
   */
  @NonNull
  public static FragmentOnboardingQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach set to false because LayoutInflater returns the parent, not the layout
   * root, when it attaches; adding the view afterwards keeps bind working on the layout root. A
   * non-null parent still shapes the root's layout params, and attachToParent true with a null
   * parent fails at addView.
   */
  @NonNull
  public static FragmentOnboardingQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_onboarding_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with NullPointerException when a child id is missing, and with ClassCastException when a
   * found view or the root has the wrong type.
   */
  @NonNull
  public static FragmentOnboardingQrCodeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checks run in field order, so the error reports the earliest missing view, not every
      // missing one. Ids come from both com.selrofen.pro.R and com.selrofen.enterprise.R, and each must
      // resolve to a view in this layout.
      id = com.selrofen.pro.R.id.descriptionTextView;
      // findChildViewById searches the children of rootView and returns null when none has the id;
      // a view with the id but of another type fails the generic cast here instead of reaching the
      // missing-view message.
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.fingerprintDescription;
      TextView fingerprintDescription = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintDescription == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.fingerprintLayout;
      ConstraintLayout fingerprintLayout = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintLayout == null) {
        break missingId;
      }

      // Example: if only fingerprintTab were absent, the three earlier lookups pass, id holds
      // fingerprintTab's id, and the break skips the twelve later checks and the constructor.
      id = com.selrofen.pro.R.id.fingerprintTab;
      MaterialButton fingerprintTab = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintTab == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.fingerprintText;
      TextView fingerprintText = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.fingerprintText2;
      TextView fingerprintText2 = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintText2 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.fingerprintTextLayout;
      ConstraintLayout fingerprintTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintTextLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.loadingProgressBar;
      ContentLoadingProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.noOtherDeviceButton;
      SelrofenTextButton noOtherDeviceButton = ViewBindings.findChildViewById(rootView, id);
      if (noOtherDeviceButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.qrCodeImage;
      ImageView qrCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeImage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.qrLayout;
      ConstraintLayout qrLayout = ViewBindings.findChildViewById(rootView, id);
      if (qrLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.qrTab;
      MaterialButton qrTab = ViewBindings.findChildViewById(rootView, id);
      if (qrTab == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.resendButton;
      SelrofenTextButton resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.syncLayout;
      ConstraintLayout syncLayout = ViewBindings.findChildViewById(rootView, id);
      if (syncLayout == null) {
        break missingId;
      }

      // tabLayout is the only lookup in this method whose id is taken from the enterprise R class.
      id = R.id.tabLayout;
      ConstraintLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root cast comes after all sixteen child lookups, so a root of the wrong type is
      // reported only once every child was found.
      return new FragmentOnboardingQrCodeBinding((ConstraintLayout) rootView, descriptionTextView,
          fingerprintDescription, fingerprintLayout, fingerprintTab, fingerprintText,
          fingerprintText2, fingerprintTextLayout, loadingProgressBar, noOtherDeviceButton,
          qrCodeImage, qrLayout, qrTab, resendButton, syncLayout, tabLayout, titleTextView);
    }
    // getResourceName turns the int id held in id into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
