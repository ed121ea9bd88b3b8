/*
 * Gives typed, final access to the ConstraintLayout root of the fragment_add_id_connect layout and
 * its children. These are a country code picker, an edit text wrapped in a SecureTextInputLayout,
 * a SelrofenTextButton, a Button, three guidelines and a header text view. The included toolbar is
 * held as a nested LayoutToolbarRegistrationBinding, which bind creates from the view with id
 * toolbarLayout after finding it, so the toolbar's own views are reached through that object.
 * inflate inflates the layout, optionally adds it to a parent and hands the top view to bind,
 * which throws on the first missing id.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hbb20.CountryCodePicker;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;
import com.selrofen.enterprise.views.SecureTextInputLayout;

public final class FragmentAddIdConnectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CountryCodePicker countryCodePicker;

  @NonNull
  public final ConstraintLayout countryCodePickerLayout;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final TextView header;

  @NonNull
  public final AppCompatEditText phoneInput;

  @NonNull
  public final SecureTextInputLayout phoneInputLayout;

  @NonNull
  public final SelrofenTextButton skipButton;

  @NonNull
  public final Button submitButton;

  /**
   * Not a View but a nested binding, made in bind from the child found under R.id.toolbarLayout.
   */
  @NonNull
  public final LayoutToolbarRegistrationBinding toolbarLayout;

  /**
   * Private. The only caller is bind, after every lookup has succeeded.
   */
  private FragmentAddIdConnectBinding(@NonNull ConstraintLayout rootView,
      @NonNull CountryCodePicker countryCodePicker, @NonNull ConstraintLayout countryCodePickerLayout,
      @NonNull Guideline guidelineBottom, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull TextView header,
      @NonNull AppCompatEditText phoneInput, @NonNull SecureTextInputLayout phoneInputLayout,
      @NonNull SelrofenTextButton skipButton, @NonNull Button submitButton,
      @NonNull LayoutToolbarRegistrationBinding toolbarLayout) {
    this.rootView = rootView;
    this.countryCodePicker = countryCodePicker;
    this.countryCodePickerLayout = countryCodePickerLayout;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.header = header;
    this.phoneInput = phoneInput;
    this.phoneInputLayout = phoneInputLayout;
    this.skipButton = skipButton;
    this.submitButton = submitButton;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddIdConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and the root's layout_ attributes are not
    // resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddIdConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so it returns the layout's top view rather than parent,
    // which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_add_id_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddIdConnectBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out past the return to the throw below, with id left on the view that
    // was not found. The toolbar is checked last, so it is only named when all ten other views
    // exist.
    missingId: {
      id = com.selrofen.pro.R.id.countryCodePicker;
      CountryCodePicker countryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (countryCodePicker == null) {
        break missingId;
      }

      // Ids come from two R classes. countryCodePickerLayout, the two side guidelines and
      // toolbarLayout come from the imported R; the other seven come from com.selrofen.pro.R.
      id = R.id.countryCodePickerLayout;
      ConstraintLayout countryCodePickerLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryCodePickerLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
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

      id = com.selrofen.pro.R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.phoneInput;
      AppCompatEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.phoneInputLayout;
      SecureTextInputLayout phoneInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.skipButton;
      SelrofenTextButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      // Fetched as a plain View because its concrete type only matters to the nested bind call.
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // Called only after the null check above, so the nested bind never receives null. Whatever
      // it throws propagates out of this method unchanged.
      LayoutToolbarRegistrationBinding binding_toolbarLayout = LayoutToolbarRegistrationBinding.bind(toolbarLayout);

      return new FragmentAddIdConnectBinding((ConstraintLayout) rootView, countryCodePicker,
          countryCodePickerLayout, guidelineBottom, guidelineLeft, guidelineRight, header,
          phoneInput, phoneInputLayout, skipButton, submitButton, binding_toolbarLayout);
    }
    // Turns the missing id into its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
