/*
 * Binds the small call-in-progress banner, a ConstraintLayout root with an icon and a title. The
 * inflate overloads create the tree and pass it to bind. bind requires both children and throws a
 * NullPointerException naming the first missing ID, checking callIcon before callTitle.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutCallInProgressBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView callIcon;

  @NonNull
  public final TextView callTitle;

  private LayoutCallInProgressBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView callIcon, @NonNull TextView callTitle) {
    this.rootView = rootView;
    this.callIcon = callIcon;
    this.callTitle = callTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCallInProgressBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCallInProgressBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the banner root; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.layout_call_in_progress_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCallInProgressBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.callIcon;
      ImageView callIcon = ViewBindings.findChildViewById(rootView, id);
      if (callIcon == null) {
        break missingId;
      }

      id = R.id.callTitle;
      TextView callTitle = ViewBindings.findChildViewById(rootView, id);
      if (callTitle == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a root that is not a ConstraintLayout
      // fails here with a ClassCastException.
      return new LayoutCallInProgressBannerBinding((ConstraintLayout) rootView, callIcon,
          callTitle);
    }
    // With both views missing, id holds callIcon's ID, because the first failed check breaks out
    // before callTitle is tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
