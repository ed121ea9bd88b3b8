/*
 * Holds typed references to the views of the enterprise configuration registration layout, so a
 * screen can read and update them without repeated id lookups. Callers either use inflate, which
 * builds the layout, optionally adds it to a parent and then passes the root to bind, or call bind
 * directly on a root they already have. bind looks up each child by id and stores a view that may
 * be absent as null. It throws a NullPointerException naming the first required view it cannot
 * find. Every field is final and set once by the private constructor, so an instance never changes
 * after binding.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.views.SecureTextInputLayout;

public final class FragmentRegistrationEnterpriseConfigBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. bind casts the view it is given to this type, so passing a root
   * of any other view type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nullable fields are set to null when the bound layout has no view with that id, so callers
   * must check them before use.
   */
  @Nullable
  public final ImageView backButton;

  @Nullable
  public final View backgroundCover;

  /**
   * NonNull fields are always set, because bind throws before constructing the binding if any of
   * them is missing.
   */
  @NonNull
  public final Button continueButton;

  @Nullable
  public final View divider;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ImageView fileCheck;

  @NonNull
  public final TextView fileNameText;

  @Nullable
  public final TextView headerText;

  @Nullable
  public final Guideline leftGuideline;

  @NonNull
  public final AppCompatEditText passwordInput;

  @NonNull
  public final SecureTextInputLayout passwordLayout;

  @Nullable
  public final Guideline rightGuideline;

  @NonNull
  public final RelativeLayout selectedFileLayout;

  @Nullable
  public final TextView titleText;

  @Nullable
  public final Guideline topGuideline;

  @NonNull
  public final TextView welcomeText;

  /**
   * Private so that the only way to build an instance is through bind, which enforces the
   * required-view checks.
   */
  private FragmentRegistrationEnterpriseConfigBinding(@NonNull ConstraintLayout rootView,
      @Nullable ImageView backButton, @Nullable View backgroundCover, @NonNull Button continueButton,
      @Nullable View divider, @NonNull TextView errorText, @NonNull ImageView fileCheck,
      @NonNull TextView fileNameText, @Nullable TextView headerText,
      @Nullable Guideline leftGuideline, @NonNull AppCompatEditText passwordInput,
      @NonNull SecureTextInputLayout passwordLayout, @Nullable Guideline rightGuideline,
      @NonNull RelativeLayout selectedFileLayout, @Nullable TextView titleText,
      @Nullable Guideline topGuideline, @NonNull TextView welcomeText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundCover = backgroundCover;
    this.continueButton = continueButton;
    this.divider = divider;
    this.errorText = errorText;
    this.fileCheck = fileCheck;
    this.fileNameText = fileNameText;
    this.headerText = headerText;
    this.leftGuideline = leftGuideline;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.rightGuideline = rightGuideline;
    this.selectedFileLayout = selectedFileLayout;
    this.titleText = titleText;
    this.topGuideline = topGuideline;
    this.welcomeText = welcomeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationEnterpriseConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationEnterpriseConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root. Attaching is left
    // false here and done by hand below.
    View root = inflater.inflate(R.layout.fragment_registration_enterprise_config, parent, false);
    // A true attachToParent needs a non-null parent for addView to succeed.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationEnterpriseConfigBinding bind(@NonNull View rootView) {
    // Only the views required by every layout variant are null-checked.
    int id;
    // A failed required lookup breaks out of this block with id still holding the missing view's
    // id, which skips the constructor and reaches the throw. A successful run returns from inside
    // the block.
    missingId: {
      // id is assigned before every lookup, optional ones included, so at a break it always holds
      // the id of the lookup that just failed.
      id = com.selrofen.pro.R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.backgroundCover;
      View backgroundCover = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      // Only views declared NonNull get a null check. A missing optional view such as divider just
      // leaves its local null and binding continues.
      if (continueButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.fileCheck;
      ImageView fileCheck = ViewBindings.findChildViewById(rootView, id);
      if (fileCheck == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.fileNameText;
      TextView fileNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileNameText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.passwordInput;
      AppCompatEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.passwordLayout;
      SecureTextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.selectedFileLayout;
      RelativeLayout selectedFileLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectedFileLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.topGuideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.welcomeText;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      return new FragmentRegistrationEnterpriseConfigBinding((ConstraintLayout) rootView, backButton,
          backgroundCover, continueButton, divider, errorText, fileCheck, fileNameText, headerText,
          leftGuideline, passwordInput, passwordLayout, rightGuideline, selectedFileLayout,
          titleText, topGuideline, welcomeText);
    }
    // getResourceName turns the numeric id into its full resource name for the message. For
    // example, if selectedFileLayout were the first required view missing, the message would end
    // with that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
