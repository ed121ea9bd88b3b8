/*
 * Binds the forced-update screen: a ConstraintLayout holding an update Button, version and info
 * TextViews, a title, an image and two Guidelines. inflate creates the views from the layout
 * resource, and bind checks for all seven children before constructing the binding. A missing
 * child produces an exception naming its id.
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

public final class LayoutForceUpdateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field is camel-cased while the id it is looked up by is btn_forceUpdate.
   */
  @NonNull
  public final Button btnForceUpdate;

  @NonNull
  public final TextView currentVersion;

  @NonNull
  public final ImageView forceUpdateImage;

  @NonNull
  public final TextView forceUpdateInfo;

  @NonNull
  public final TextView forceUpdateTitle;

  /**
   * Guidelines are ConstraintLayout helper views used as anchors; they are still looked up as
   * required children, so removing one from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  private LayoutForceUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnForceUpdate, @NonNull TextView currentVersion,
      @NonNull ImageView forceUpdateImage, @NonNull TextView forceUpdateInfo,
      @NonNull TextView forceUpdateTitle, @NonNull Guideline guideline2,
      @NonNull Guideline guideline3) {
    this.rootView = rootView;
    this.btnForceUpdate = btnForceUpdate;
    this.currentVersion = currentVersion;
    this.forceUpdateImage = forceUpdateImage;
    this.forceUpdateInfo = forceUpdateInfo;
    this.forceUpdateTitle = forceUpdateTitle;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutForceUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent form gives the root no container layout params; this suits content that a
    // caller sets directly as a window's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutForceUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that adding the root happens at most once, through addView;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_force_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutForceUpdateBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first one missing, breaks out with its id.
    int id;
    missingId: {
      // Four of the seven ids come from com.selrofen.pro.R. findChildViewById compares ints, so each
      // must be the id the inflated layout assigns.
      id = com.selrofen.pro.R.id.btn_forceUpdate;
      Button btnForceUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnForceUpdate == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.currentVersion;
      TextView currentVersion = ViewBindings.findChildViewById(rootView, id);
      if (currentVersion == null) {
        break missingId;
      }

      id = R.id.forceUpdateImage;
      ImageView forceUpdateImage = ViewBindings.findChildViewById(rootView, id);
      if (forceUpdateImage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.forceUpdateInfo;
      TextView forceUpdateInfo = ViewBindings.findChildViewById(rootView, id);
      if (forceUpdateInfo == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.forceUpdateTitle;
      TextView forceUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (forceUpdateTitle == null) {
        break missingId;
      }

      // Both guidelines are checked last, so a missing guideline is reported only if every earlier
      // view was found.
      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      // Reached only with all seven views present; the root has to be a ConstraintLayout for this
      // cast.
      return new LayoutForceUpdateBinding((ConstraintLayout) rootView, btnForceUpdate,
          currentVersion, forceUpdateImage, forceUpdateInfo, forceUpdateTitle, guideline2,
          guideline3);
    }
    // Because id is reassigned before each lookup, it names the first child that failed. For
    // example, if btn_forceUpdate exists but currentVersion does not, currentVersion is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
