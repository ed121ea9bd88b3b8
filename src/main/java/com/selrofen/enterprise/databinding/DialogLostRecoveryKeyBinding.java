/*
 * Binds the dialog_lost_recovery_key layout: inflate creates the view tree, and bind collects its
 * nine required children into final fields, one of them a SelrofenTextButton. Lookups run in a
 * fixed order, and the first absent one ends bind with a NullPointerException naming that ID. When
 * all are found, the root is cast to ConstraintLayout and stored for getRoot.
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
import com.selrofen.enterprise.customviews.SelrofenTextButton;

public final class DialogLostRecoveryKeyBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  /**
   * layout1 and layout2 are bound only as LinearLayout containers; any children they hold get no
   * fields here.
   */
  @NonNull
  public final LinearLayout layout1;

  @NonNull
  public final LinearLayout layout2;

  @NonNull
  public final SelrofenTextButton recoveryKeyHelpButton;

  @NonNull
  public final Button resetAccountButton;

  @NonNull
  public final TextView title;

  private DialogLostRecoveryKeyBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button dismissButton, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull LinearLayout layout1, @NonNull LinearLayout layout2,
      @NonNull SelrofenTextButton recoveryKeyHelpButton, @NonNull Button resetAccountButton,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.layout1 = layout1;
    this.layout2 = layout2;
    this.recoveryKeyHelpButton = recoveryKeyHelpButton;
    this.resetAccountButton = resetAccountButton;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLostRecoveryKeyBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment, so the root's layout_ size
    // attributes have no parent to build LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLostRecoveryKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_lost_recovery_key, parent, false);
    // The root is added after inflation but before bind, so a missing view still throws after the
    // root is already in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLostRecoveryKeyBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, which lets the code after this block report the exact
    // view that was not found.
    missingId: {
      id = com.selrofen.pro.R.id.dismissButton;
      // Searches the views beneath rootView, not rootView itself, so a root carrying this ID does
      // not satisfy the lookup.
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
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

      id = R.id.layout1;
      LinearLayout layout1 = ViewBindings.findChildViewById(rootView, id);
      if (layout1 == null) {
        break missingId;
      }

      id = R.id.layout2;
      LinearLayout layout2 = ViewBindings.findChildViewById(rootView, id);
      if (layout2 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.recoveryKeyHelpButton;
      // Declared as SelrofenTextButton, so the layout element must be that type or the assignment
      // fails with ClassCastException.
      SelrofenTextButton recoveryKeyHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (recoveryKeyHelpButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.resetAccountButton;
      Button resetAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (resetAccountButton == null) {
        break missingId;
      }

      id = com.hbb20.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast comes only after every lookup succeeds, so a wrong root type surfaces as
      // ClassCastException only when no view is missing.
      return new DialogLostRecoveryKeyBinding((ConstraintLayout) rootView, dismissButton,
          guidelineBottom, guidelineLeft, guidelineRight, layout1, layout2, recoveryKeyHelpButton,
          resetAccountButton, title);
    }
    // getResourceName gives the full package:type/name form of id, and throws
    // Resources.NotFoundException if these resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
