/*
 * Binds the invite code help dialog layout under a ConstraintLayout root. inflate creates the tree
 * from R.layout.dialog_invite_code_help and passes the root to bind, which resolves the children
 * one id at a time and returns a binding only when all exist. When one is missing, the checks stop
 * early and a NullPointerException names that first absent id; lookups after it are skipped. The
 * finished object is immutable, with each field fixed in the constructor.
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
import com.selrofen.enterprise.customviews.SelrofenTextButton;

/**
 * Binds dialog_invite_code_help, which has nine required child views, including a SelrofenTextButton
 * and three guidelines.
 */
public final class DialogInviteCodeHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * contentMessage1 uses an id from com.selrofen.pro.R, while contentTitle uses the app's R;
   * either works as long as the integer matches the layout.
   */
  @NonNull
  public final TextView contentMessage1;

  @NonNull
  public final TextView contentTitle;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final ImageView icon;

  /**
   * The layout must declare a SelrofenTextButton, or a subclass of it, under this id. Any other view
   * class throws ClassCastException in bind.
   */
  @NonNull
  public final SelrofenTextButton registerProNetworkButton;

  @NonNull
  public final TextView title;

  /**
   * Only bind calls this constructor, and bind passes non-null views for every argument.
   */
  private DialogInviteCodeHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contentMessage1, @NonNull TextView contentTitle,
      @NonNull Button dismissButton, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull ImageView icon, @NonNull SelrofenTextButton registerProNetworkButton,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.contentMessage1 = contentMessage1;
    this.contentTitle = contentTitle;
    this.dismissButton = dismissButton;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.icon = icon;
    this.registerProNetworkButton = registerProNetworkButton;
    this.title = title;
  }

  /**
   * Returns the same ConstraintLayout passed to bind, never the parent from inflate.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInviteCodeHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInviteCodeHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the layout params; attach stays false so the returned
    // view is the layout root that bind expects.
    View root = inflater.inflate(R.layout.dialog_invite_code_help, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInviteCodeHelpBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.contentMessage1;
      TextView contentMessage1 = ViewBindings.findChildViewById(rootView, id);
      if (contentMessage1 == null) {
        break missingId;
      }

      id = R.id.contentTitle;
      TextView contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      // Guidelines are required like visible views, so deleting one from the layout makes bind
      // throw here or at the next two checks.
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

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.registerProNetworkButton;
      SelrofenTextButton registerProNetworkButton = ViewBindings.findChildViewById(rootView, id);
      if (registerProNetworkButton == null) {
        break missingId;
      }

      // title comes from com.hbb20.R; only its integer value matters for the match.
      id = com.hbb20.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast needs rootView itself to be a ConstraintLayout and runs only after all nine
      // lookups succeed.
      return new DialogInviteCodeHelpBinding((ConstraintLayout) rootView, contentMessage1,
          contentTitle, dismissButton, guidelineBottom, guidelineLeft, guidelineRight, icon,
          registerProNetworkButton, title);
    }
    // Example: if registerProNetworkButton is absent, the first seven checks pass and id still
    // holds the registerProNetworkButton id when this name is resolved.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
