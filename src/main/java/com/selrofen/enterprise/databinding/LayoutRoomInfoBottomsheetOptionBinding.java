/*
 * Binds a ConstraintLayout-rooted layout with an icon and a text view, and also exposes the root
 * as expirationBorLayout. inflate builds the tree and passes the root to bind. bind looks up the
 * two children by ID, takes the layout field straight from the root, and builds the holder only
 * when both lookups succeed. Otherwise it throws a NullPointerException naming the first missing
 * ID.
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

public final class LayoutRoomInfoBottomsheetOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView expirationBorIcon;

  /**
   * The same object as rootView, because bind assigns it from the root and not from a lookup.
   */
  @NonNull
  public final ConstraintLayout expirationBorLayout;

  @NonNull
  public final TextView expirationBorTextView;

  private LayoutRoomInfoBottomsheetOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView expirationBorIcon, @NonNull ConstraintLayout expirationBorLayout,
      @NonNull TextView expirationBorTextView) {
    this.rootView = rootView;
    this.expirationBorIcon = expirationBorIcon;
    this.expirationBorLayout = expirationBorLayout;
    this.expirationBorTextView = expirationBorTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRoomInfoBottomsheetOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRoomInfoBottomsheetOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root rather than parent; attaching,
    // when asked, is done through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_room_info_bottomsheet_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRoomInfoBottomsheetOptionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each search, so a break leaves it holding the ID that failed.
    missingId: {
      // These IDs come from com.selrofen.pro.R but the layout comes from com.selrofen.enterprise.R, so
      // the values must agree.
      id = com.selrofen.pro.R.id.expirationBorIcon;
      ImageView expirationBorIcon = ViewBindings.findChildViewById(rootView, id);
      if (expirationBorIcon == null) {
        break missingId;
      }

      // No lookup is needed for the root itself, so this step cannot fail; findChildViewById would
      // not match the root anyway.
      ConstraintLayout expirationBorLayout = (ConstraintLayout) rootView;

      id = com.selrofen.pro.R.id.expirationBorTextView;
      TextView expirationBorTextView = ViewBindings.findChildViewById(rootView, id);
      if (expirationBorTextView == null) {
        break missingId;
      }

      // The root fills both rootView and expirationBorLayout, and it must be a ConstraintLayout
      // for the casts to succeed.
      return new LayoutRoomInfoBottomsheetOptionBinding((ConstraintLayout) rootView,
          expirationBorIcon, expirationBorLayout, expirationBorTextView);
    }
    // Only the first missing ID appears in the message, because bind stops at the first null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
