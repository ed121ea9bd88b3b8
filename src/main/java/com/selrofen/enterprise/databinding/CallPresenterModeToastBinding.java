/*
 * Wraps the call_presenter_mode_toast layout so callers reach its LinearLayout root and its two
 * TextViews, the toast title and the toast message, through fields instead of repeated lookups.
 * Both inflate overloads finish in bind. bind checks each required child in turn and throws if one
 * is absent, so every instance has all of its fields set.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class CallPresenterModeToastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView toastMessageText;

  @NonNull
  public final TextView toastTitleText;

  private CallPresenterModeToastBinding(@NonNull LinearLayout rootView,
      @NonNull TextView toastMessageText, @NonNull TextView toastTitleText) {
    this.rootView = rootView;
    this.toastMessageText = toastMessageText;
    this.toastTitleText = toastTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallPresenterModeToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallPresenterModeToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout params suited to
    // the parent without adding the view, and the add happens below instead. When attachToParent
    // is true, parent must not be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.call_presenter_mode_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallPresenterModeToastBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id always holds the ID tried last. Breaking out of this block therefore leaves it on the
    // first missing view, which the exception message then names.
    missingId: {
      id = R.id.toastMessageText;
      TextView toastMessageText = ViewBindings.findChildViewById(rootView, id);
      if (toastMessageText == null) {
        break missingId;
      }

      id = R.id.toastTitleText;
      TextView toastTitleText = ViewBindings.findChildViewById(rootView, id);
      if (toastTitleText == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, or this cast throws ClassCastException.
      return new CallPresenterModeToastBinding((LinearLayout) rootView, toastMessageText,
          toastTitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
