/*
 * Wraps the activity_dashboard_drawer_bottom_view layout: a ConstraintLayout root with a logout
 * button, a theme toggle image and a version text. bind looks the three up in that order by ids
 * from com.selrofen.pro.R and throws at the first missing one, so a returned binding has all three
 * set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ActivityDashboardDrawerBottomViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final ImageView themeToggle;

  @NonNull
  public final TextView versionTextView;

  private ActivityDashboardDrawerBottomViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button logoutButton, @NonNull ImageView themeToggle,
      @NonNull TextView versionTextView) {
    this.rootView = rootView;
    this.logoutButton = logoutButton;
    this.themeToggle = themeToggle;
    this.versionTextView = versionTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDashboardDrawerBottomViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardDrawerBottomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed on to the inflater; addView attaches instead and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_dashboard_drawer_bottom_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDashboardDrawerBottomViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // Each lookup first stores its id, so the exception names the first absent view. For example,
    // with logoutButton found and themeToggle missing, themeToggle is reported and versionTextView
    // is never searched.
    missingId: {
      // These ids come from com.selrofen.pro.R, so views with those ids must exist in this layout.
      id = com.selrofen.pro.R.id.logoutButton;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.themeToggle;
      ImageView themeToggle = ViewBindings.findChildViewById(rootView, id);
      if (themeToggle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.versionTextView;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the cast throws if the root view is not a
      // ConstraintLayout.
      return new ActivityDashboardDrawerBottomViewBinding((ConstraintLayout) rootView, logoutButton,
          themeToggle, versionTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
