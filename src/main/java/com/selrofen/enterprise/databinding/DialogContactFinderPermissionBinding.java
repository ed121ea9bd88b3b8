/*
 * Binds the dialog_contact_finder_permission layout: a ConstraintLayout root containing two nested
 * ConstraintLayouts and a TextView. All of its IDs come from the local R. inflate creates the
 * views and delegates to bind. bind looks up dialogContainer, then recommendedView, then text, and
 * throws at the first one it cannot find.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class DialogContactFinderPermissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout dialogContainer;

  @NonNull
  public final ConstraintLayout recommendedView;

  @NonNull
  public final TextView text;

  private DialogContactFinderPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dialogContainer, @NonNull ConstraintLayout recommendedView,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.dialogContainer = dialogContainer;
    this.recommendedView = recommendedView;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContactFinderPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContactFinderPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; the add to parent happens below when
    // attachToParent is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_contact_finder_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContactFinderPermissionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // dialogContainer is a child ConstraintLayout inside the root, not the root itself. A lookup
      // for it that matched only the root would not satisfy this binding.
      id = R.id.dialogContainer;
      ConstraintLayout dialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      // recommendedView is also typed as ConstraintLayout, so the layout element with this ID must
      // be a ConstraintLayout or a subclass of it.
      id = R.id.recommendedView;
      ConstraintLayout recommendedView = ViewBindings.findChildViewById(rootView, id);
      if (recommendedView == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout for this cast to succeed, separate from the two
      // nested containers found above.
      return new DialogContactFinderPermissionBinding((ConstraintLayout) rootView, dialogContainer,
          recommendedView, text);
    }
    // For example, if recommendedView is missing, id holds its ID and the message reads "Missing
    // required view with ID: " followed by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
