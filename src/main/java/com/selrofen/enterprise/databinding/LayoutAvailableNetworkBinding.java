/*
 * Binds the layout_available_network view tree, whose root is a MaterialCardView, to final fields
 * for its title text and join button. inflate inflates the layout and passes the root to bind.
 * bind requires both child views and throws a NullPointerException naming the first one missing.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenLoadingButton;

public final class LayoutAvailableNetworkBinding implements ViewBinding {
@NonNull
private final MaterialCardView rootView;

@NonNull
public final MaterialCardView availableNetworkCardView;

@NonNull
public final TextView availableNetworkTitleTextView;

@NonNull
public final SelrofenLoadingButton joinNetworkButton;

private LayoutAvailableNetworkBinding(@NonNull MaterialCardView rootView,
    @NonNull MaterialCardView availableNetworkCardView,
    @NonNull TextView availableNetworkTitleTextView,
    @NonNull SelrofenLoadingButton joinNetworkButton) {
  this.rootView = rootView;
  this.availableNetworkCardView = availableNetworkCardView;
  this.availableNetworkTitleTextView = availableNetworkTitleTextView;
  this.joinNetworkButton = joinNetworkButton;
}

@Override
@NonNull
public MaterialCardView getRoot() {
  return rootView;
}

@NonNull
public static LayoutAvailableNetworkBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static LayoutAvailableNetworkBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Attach false is passed to the inflater so it returns the card itself. Attaching is done
  // afterwards only when asked, which needs a non-null parent.
  View root = inflater.inflate(R.layout.layout_available_network, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static LayoutAvailableNetworkBinding bind(@NonNull View rootView) {
  // A missing required view breaks out with its id.
  int id;
  missingId: {
    // The card is the root, so it is cast rather than looked up, and a root of another type throws
    // ClassCastException.
    MaterialCardView availableNetworkCardView = (MaterialCardView) rootView;

    // id is set before each required lookup so that a break leaves the failing id for the error
    // message.
    id = R.id.availableNetworkTitleTextView;
    TextView availableNetworkTitleTextView = ViewBindings.findChildViewById(rootView, id);
    if (availableNetworkTitleTextView == null) {
      break missingId;
    }

    // The id is taken from com.selrofen.pro.R while the layout comes from this package's R, so both
    // must resolve to the same id value.
    id = com.selrofen.pro.R.id.joinNetworkButton;
    SelrofenLoadingButton joinNetworkButton = ViewBindings.findChildViewById(rootView, id);
    if (joinNetworkButton == null) {
      break missingId;
    }

    // The root is passed twice, as the binding root and as availableNetworkCardView.
    return new LayoutAvailableNetworkBinding((MaterialCardView) rootView, availableNetworkCardView,
        availableNetworkTitleTextView, joinNetworkButton);
  }
  // If the title is missing, id still holds the title's id and the message names it, and the join
  // button is never searched.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
