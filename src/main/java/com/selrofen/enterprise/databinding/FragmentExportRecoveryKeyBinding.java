/*
 * Binds the recovery-key export layout to typed view fields. The inflate methods inflate the
 * layout resource and pass its root to bind. bind looks up ten required child views by id, casts
 * the root itself, and hands everything to the private constructor. If a child is missing, bind
 * stops at the first one and throws with its resource name, so no partial binding is ever
 * returned.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class FragmentExportRecoveryKeyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView explanationText;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final RelativeLayout masterKeyLayout;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextView recoveryKeyText;

  /**
   * The same object as rootView. It is filled from the cast root, not found by an id lookup, and
   * public, so callers can reach the root without calling getRoot.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final AppCompatCheckBox savedMRKCheckbox;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private FragmentExportRecoveryKeyBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView explanationText, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull RelativeLayout masterKeyLayout, @NonNull Button nextButton,
      @NonNull TextView recoveryKeyText, @NonNull ConstraintLayout root,
      @NonNull Button saveButton, @NonNull AppCompatCheckBox savedMRKCheckbox,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.explanationText = explanationText;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.masterKeyLayout = masterKeyLayout;
    this.nextButton = nextButton;
    this.recoveryKeyText = recoveryKeyText;
    this.root = root;
    this.saveButton = saveButton;
    this.savedMRKCheckbox = savedMRKCheckbox;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExportRecoveryKeyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given a container's layout params; the
    // caller adds it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExportRecoveryKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can take its layout params. Attaching is left to
    // the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_export_recovery_key, parent, false);
    if (attachToParent) {
      // The parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExportRecoveryKeyBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Every failed lookup breaks out of this block with id set to that view's id. Success returns
    // from inside the block, so the code after it runs only on failure.
    missingId: {
      id = com.selrofen.pro.R.id.explanationText;
      TextView explanationText = ViewBindings.findChildViewById(rootView, id);
      if (explanationText == null) {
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

      id = com.selrofen.pro.R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.recoveryKeyText;
      TextView recoveryKeyText = ViewBindings.findChildViewById(rootView, id);
      if (recoveryKeyText == null) {
        break missingId;
      }

      // The cast happens after the first seven lookups. If the root is not a ConstraintLayout,
      // ClassCastException is thrown here even when a later child is also missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = com.selrofen.pro.R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.savedMRKCheckbox;
      AppCompatCheckBox savedMRKCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (savedMRKCheckbox == null) {
        break missingId;
      }

      id = com.hbb20.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView is cast a second time for the private field. That field and the public root field
      // therefore hold the same instance.
      return new FragmentExportRecoveryKeyBinding((ConstraintLayout) rootView, explanationText,
          guidelineBottom, guidelineLeft, guidelineRight, masterKeyLayout, nextButton,
          recoveryKeyText, root, saveButton, savedMRKCheckbox, title);
    }
    // Reached only through a break. The first missing view's id is turned into its
    // package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
