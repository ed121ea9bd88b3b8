/*
 * Holds typed references to the views of the close-account reason layout: five check boxes, a text
 * input, continue and cancel buttons, three guidelines and three text views under a
 * ConstraintLayout root. inflate builds the view tree and passes its root to bind, and bind may
 * also be called directly on a root that already exists. bind resolves the fourteen children in a
 * fixed order and throws NullPointerException naming the first ID it cannot find. Otherwise it
 * passes them all to the private constructor, so a binding never holds a null field.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;

public final class FragmentCloseAccountReasonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SelrofenTextButton cancelButton;

  @NonNull
  public final CheckBox checkboxOther;

  @NonNull
  public final CheckBox checkboxReason1;

  @NonNull
  public final CheckBox checkboxReason2;

  @NonNull
  public final CheckBox checkboxReason3;

  @NonNull
  public final CheckBox checkboxReason4;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final TextInputEditText customResponseInput;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final TextView reasonsText;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so every instance comes from bind after each argument has been checked against null.
   */
  private FragmentCloseAccountReasonBinding(@NonNull ConstraintLayout rootView,
      @NonNull SelrofenTextButton cancelButton, @NonNull CheckBox checkboxOther,
      @NonNull CheckBox checkboxReason1, @NonNull CheckBox checkboxReason2,
      @NonNull CheckBox checkboxReason3, @NonNull CheckBox checkboxReason4,
      @NonNull MaterialButton continueButton, @NonNull TextInputEditText customResponseInput,
      @NonNull TextView descriptionText, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull TextView reasonsText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.checkboxOther = checkboxOther;
    this.checkboxReason1 = checkboxReason1;
    this.checkboxReason2 = checkboxReason2;
    this.checkboxReason3 = checkboxReason3;
    this.checkboxReason4 = checkboxReason4;
    this.continueButton = continueButton;
    this.customResponseInput = customResponseInput;
    this.descriptionText = descriptionText;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.reasonsText = reasonsText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCloseAccountReasonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attaching; without a parent, the root's XML layout
    // parameters are not resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCloseAccountReasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes the inflater return the layout's root itself; attaching is done by hand
    // below so bind still gets that root and not the parent.
    View root = inflater.inflate(R.layout.fragment_close_account_reason, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCloseAccountReasonBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its ID.
    int id;
    // Each break leaves the labelled block with id holding the failed ID, so execution skips the
    // return and reaches the error path.
    missingId: {
      id = com.selrofen.pro.R.id.cancelButton;
      // A null result means the ID is absent under rootView; a view found under the ID with
      // another type fails the assignment with ClassCastException.
      SelrofenTextButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.checkbox_other;
      CheckBox checkboxOther = ViewBindings.findChildViewById(rootView, id);
      if (checkboxOther == null) {
        break missingId;
      }

      // The four reason boxes are checked in ascending order, so if checkbox_reason2 and
      // checkbox_reason4 were both absent, the message names checkbox_reason2.
      id = com.selrofen.pro.R.id.checkbox_reason1;
      CheckBox checkboxReason1 = ViewBindings.findChildViewById(rootView, id);
      if (checkboxReason1 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.checkbox_reason2;
      CheckBox checkboxReason2 = ViewBindings.findChildViewById(rootView, id);
      if (checkboxReason2 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.checkbox_reason3;
      CheckBox checkboxReason3 = ViewBindings.findChildViewById(rootView, id);
      if (checkboxReason3 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.checkbox_reason4;
      CheckBox checkboxReason4 = ViewBindings.findChildViewById(rootView, id);
      if (checkboxReason4 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.continueButton;
      MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.customResponseInput;
      // customResponseInput is typed as TextInputEditText, so a plain EditText under this ID fails
      // here rather than returning null.
      TextInputEditText customResponseInput = ViewBindings.findChildViewById(rootView, id);
      if (customResponseInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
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

      id = com.selrofen.pro.R.id.reasonsText;
      TextView reasonsText = ViewBindings.findChildViewById(rootView, id);
      if (reasonsText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; the root is cast to ConstraintLayout only
      // at this point.
      return new FragmentCloseAccountReasonBinding((ConstraintLayout) rootView, cancelButton,
          checkboxOther, checkboxReason1, checkboxReason2, checkboxReason3, checkboxReason4,
          continueButton, customResponseInput, descriptionText, guidelineBottom, guidelineLeft,
          guidelineRight, reasonsText, titleText);
    }
    // getResourceName gives the package:type/entry form of the ID for the message, and throws
    // Resources.NotFoundException if no resource has that ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so inflate passes it on to its callers without declaring it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
