/*
 * Binds the activity_key_management layout: a ConstraintLayout root with three label texts, a
 * divider, a Guideline and an AdvancedRecyclerView. inflate builds the tree, optionally adds it to
 * a parent, then calls bind. bind resolves six ids in a fixed order. It returns a binding whose
 * fields are all non-null, or it throws for the first id it cannot find.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

/**
 * Instances come only from bind; each field is final and refers to the view found when bind ran.
 */
public final class ActivityKeyManagementBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout, and what getRoot returns.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView expirationLabel;

  @NonNull
  public final TextView fallbackLabel;

  /**
   * A Guideline is looked up and required like any visible view, so removing it from the layout
   * makes bind throw.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView idLabel;

  @NonNull
  public final AdvancedRecyclerView keyList;

  /**
   * Stores the looked-up views without checks; bind guarantees none is null.
   */
  private ActivityKeyManagementBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull TextView expirationLabel, @NonNull TextView fallbackLabel,
      @NonNull Guideline guideline, @NonNull TextView idLabel,
      @NonNull AdvancedRecyclerView keyList) {
    this.rootView = rootView;
    this.divider = divider;
    this.expirationLabel = expirationLabel;
    this.fallbackLabel = fallbackLabel;
    this.guideline = guideline;
    this.idLabel = idLabel;
    this.keyList = keyList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKeyManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach; the caller must place getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKeyManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the optional add happens below. The parent, if given, still
    // supplies layout params for the root. A null parent with attachToParent true throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_key_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKeyManagementBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // divider and keyList ids come from com.selrofen.pro.R, the rest from com.selrofen.enterprise.R.
      id = com.selrofen.pro.R.id.divider;
      // divider is typed as plain View, so any view class with this id passes, unlike the typed
      // lookups below, which throw ClassCastException on a class mismatch.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.expirationLabel;
      TextView expirationLabel = ViewBindings.findChildViewById(rootView, id);
      if (expirationLabel == null) {
        break missingId;
      }

      id = R.id.fallbackLabel;
      TextView fallbackLabel = ViewBindings.findChildViewById(rootView, id);
      if (fallbackLabel == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.idLabel;
      TextView idLabel = ViewBindings.findChildViewById(rootView, id);
      if (idLabel == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.keyList;
      AdvancedRecyclerView keyList = ViewBindings.findChildViewById(rootView, id);
      if (keyList == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast needs the layout's root to be a
      // ConstraintLayout.
      return new ActivityKeyManagementBinding((ConstraintLayout) rootView, divider, expirationLabel,
          fallbackLabel, guideline, idLabel, keyList);
    }
    // id holds the last id tried, the one that came back null. For example, with guideline and
    // keyList both missing, guideline is named. getResourceName throws Resources.NotFoundException
    // for an id these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
