/*
 * Binds the dialog_compliance_turned_on layout, whose CoordinatorLayout root contains an
 * AppBarLayout, a TextView and a continue Button. The layout resource comes from the local R, but
 * the three view IDs come from com.selrofen.pro.R. bind checks the views in the order appbar,
 * text, button and throws at the first one missing. inflate reaches the same bind path after
 * creating the views.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.selrofen.enterprise.R;

public final class DialogComplianceTurnedOnBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final TextView complianceTurnedOnText;

  @NonNull
  public final Button continueButton;

  private DialogComplianceTurnedOnBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull TextView complianceTurnedOnText,
      @NonNull Button continueButton) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.complianceTurnedOnText = complianceTurnedOnText;
    this.continueButton = continueButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogComplianceTurnedOnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogComplianceTurnedOnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies the layout params at this point. The view is added to parent below only
    // when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_compliance_turned_on, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogComplianceTurnedOnBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // These IDs come from com.selrofen.pro.R while the layout comes from com.selrofen.enterprise.R;
      // lookups only succeed while both classes give the same values for these names.
      id = com.selrofen.pro.R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.complianceTurnedOnText;
      TextView complianceTurnedOnText = ViewBindings.findChildViewById(rootView, id);
      if (complianceTurnedOnText == null) {
        break missingId;
      }

      // The continue view is assigned as a Button, so whatever the layout places under this ID
      // must be a Button or a subclass of it.
      id = com.selrofen.pro.R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or this cast throws ClassCastException. Reaching
      // this line means all three lookups returned views.
      return new DialogComplianceTurnedOnBinding((CoordinatorLayout) rootView, appbar,
          complianceTurnedOnText, continueButton);
    }
    // id still holds the failed lookup; for example, if only complianceTurnedOnText is absent, the
    // message names complianceTurnedOnText and not appbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
