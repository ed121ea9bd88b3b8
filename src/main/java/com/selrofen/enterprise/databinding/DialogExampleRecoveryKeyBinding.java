/*
 * Binds the recovery key example dialog layout to thirteen typed fields: a dismiss button, four
 * text views, three guidelines, two relative layouts, an image view and two progress bars. inflate
 * creates the view tree and hands its root to bind. bind resolves every id in declaration order
 * and stops at the first one missing, so a returned object never holds a null field. The ids come
 * from three R classes; what matters is only that each integer matches the id actually set in the
 * inflated layout.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class DialogExampleRecoveryKeyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final TextView exampleTitleText;

  @NonNull
  public final TextView exampleTitleText2;

  /**
   * Guidelines are real views in the hierarchy, so removing one from the layout makes bind throw
   * even though it draws nothing.
   */
  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final RelativeLayout masterKeyLayout;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final RelativeLayout qrCodeLayout;

  /**
   * None of the thirteen fields is optional; both progress bars must exist in the layout even if
   * they are hidden.
   */
  @NonNull
  public final ProgressBar qrCodeProgress;

  @NonNull
  public final ProgressBar recoveryKeyProgress;

  @NonNull
  public final TextView recoveryKeyText;

  @NonNull
  public final TextView title;

  private DialogExampleRecoveryKeyBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button dismissButton, @NonNull TextView exampleTitleText,
      @NonNull TextView exampleTitleText2, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull RelativeLayout masterKeyLayout, @NonNull ImageView qrCode,
      @NonNull RelativeLayout qrCodeLayout, @NonNull ProgressBar qrCodeProgress,
      @NonNull ProgressBar recoveryKeyProgress, @NonNull TextView recoveryKeyText,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.exampleTitleText = exampleTitleText;
    this.exampleTitleText2 = exampleTitleText2;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.masterKeyLayout = masterKeyLayout;
    this.qrCode = qrCode;
    this.qrCodeLayout = qrCodeLayout;
    this.qrCodeProgress = qrCodeProgress;
    this.recoveryKeyProgress = recoveryKeyProgress;
    this.recoveryKeyText = recoveryKeyText;
    this.title = title;
  }

  /**
   * Returns the object bind received, typed as ConstraintLayout; it is the layout root, never the
   * parent it may have been added to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExampleRecoveryKeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExampleRecoveryKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is done below by hand, so the
    // inflated view is always the layout root.
    View root = inflater.inflate(R.layout.dialog_example_recovery_key, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExampleRecoveryKeyBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      // findChildViewById looks through the views under rootView, so each id may sit at any depth
      // inside the layout.
      id = com.selrofen.pro.R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.exampleTitleText;
      TextView exampleTitleText = ViewBindings.findChildViewById(rootView, id);
      if (exampleTitleText == null) {
        break missingId;
      }

      id = R.id.exampleTitleText2;
      TextView exampleTitleText2 = ViewBindings.findChildViewById(rootView, id);
      if (exampleTitleText2 == null) {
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

      id = R.id.masterKeyLayout;
      RelativeLayout masterKeyLayout = ViewBindings.findChildViewById(rootView, id);
      if (masterKeyLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.qrCode;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.qrCodeLayout;
      RelativeLayout qrCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.qrCodeProgress;
      ProgressBar qrCodeProgress = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeProgress == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.recoveryKeyProgress;
      ProgressBar recoveryKeyProgress = ViewBindings.findChildViewById(rootView, id);
      if (recoveryKeyProgress == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.recoveryKeyText;
      TextView recoveryKeyText = ViewBindings.findChildViewById(rootView, id);
      if (recoveryKeyText == null) {
        break missingId;
      }

      // title is resolved through com.hbb20.R; the lookup compares integers only, so it succeeds
      // when the layout's title view carries that same id value.
      id = com.hbb20.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast needs the layout root to be a ConstraintLayout; otherwise ClassCastException
      // follows a successful lookup of all thirteen children.
      return new DialogExampleRecoveryKeyBinding((ConstraintLayout) rootView, dismissButton,
          exampleTitleText, exampleTitleText2, guidelineBottom, guidelineLeft, guidelineRight,
          masterKeyLayout, qrCode, qrCodeLayout, qrCodeProgress, recoveryKeyProgress,
          recoveryKeyText, title);
    }
    // getResourceName gives the package:id/name form; an id unknown to these resources would raise
    // Resources.NotFoundException instead of this NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
