/*
 * Binds the dialog_contact_finder_help layout: a ConstraintLayout root holding two message
 * TextViews, a dismiss Button, three Guidelines, an icon and a title. inflate creates the views,
 * and bind resolves all eight children in a fixed order, drawing their IDs from three R classes.
 * The first lookup that returns null ends binding with an exception naming that ID. Once an
 * instance exists, all of its fields hold views.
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

public final class DialogContactFinderHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contentMessage1;

  @NonNull
  public final TextView contentMessage2;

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

  @NonNull
  public final TextView title;

  private DialogContactFinderHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contentMessage1, @NonNull TextView contentMessage2,
      @NonNull Button dismissButton, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.contentMessage1 = contentMessage1;
    this.contentMessage2 = contentMessage2;
    this.dismissButton = dismissButton;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContactFinderHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContactFinderHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater attaches nothing itself. attachToParent decides whether the root is added to
    // parent, and parent must be non-null when it is true.
    View root = inflater.inflate(R.layout.dialog_contact_finder_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContactFinderHelpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // IDs are drawn from three R classes: com.selrofen.pro.R, the local R, and com.hbb20.R. Each
      // must resolve to the value used in the layout, or the lookup returns null and binding
      // fails.
      id = com.selrofen.pro.R.id.contentMessage1;
      TextView contentMessage1 = ViewBindings.findChildViewById(rootView, id);
      if (contentMessage1 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.contentMessage2;
      TextView contentMessage2 = ViewBindings.findChildViewById(rootView, id);
      if (contentMessage2 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      // The three Guidelines are bound like the other views, so the layout must declare each of
      // them under exactly these IDs even though they draw nothing.
      id = com.selrofen.pro.R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      // guidelineLeft, guidelineRight and icon use the local R while guidelineBottom uses
      // com.selrofen.pro.R; keep each reference as it is unless the layout IDs change too.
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

      // title is the only view whose ID comes from com.hbb20.R. It is looked up last, so a missing
      // title is reported only after the seven earlier views are found.
      id = com.hbb20.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The constructor argument order must match the parameter list, since several neighbours
      // share a type; swapping guidelineLeft and guidelineRight would still compile.
      return new DialogContactFinderHelpBinding((ConstraintLayout) rootView, contentMessage1,
          contentMessage2, dismissButton, guidelineBottom, guidelineLeft, guidelineRight, icon,
          title);
    }
    // Lookups run in a fixed order; for example, with both dismissButton and icon missing, id
    // holds dismissButton's ID here and the message names dismissButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
