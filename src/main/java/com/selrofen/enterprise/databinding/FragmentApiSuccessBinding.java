/*
 * Binds the fragment_api_success layout, which holds three icons inside an icon layout, a success
 * text, a message text and an open-app button. inflate turns the layout resource into a view tree
 * and passes its root to bind. bind finds each of the seven child views by ID and stores them in
 * final fields. A missing view aborts the binding with an exception naming that view.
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

public final class FragmentApiSuccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appPairingIcon;

  @NonNull
  public final ConstraintLayout iconLayout;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Button openAppButton;

  @NonNull
  public final ImageView pairedAppIcon;

  @NonNull
  public final TextView successText;

  @NonNull
  public final ImageView selrofenAppIcon;

  private FragmentApiSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView appPairingIcon, @NonNull ConstraintLayout iconLayout,
      @NonNull TextView messageText, @NonNull Button openAppButton,
      @NonNull ImageView pairedAppIcon, @NonNull TextView successText,
      @NonNull ImageView selrofenAppIcon) {
    this.rootView = rootView;
    this.appPairingIcon = appPairingIcon;
    this.iconLayout = iconLayout;
    this.messageText = messageText;
    this.openAppButton = openAppButton;
    this.pairedAppIcon = pairedAppIcon;
    this.successText = successText;
    this.selrofenAppIcon = selrofenAppIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentApiSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentApiSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout parameters. Attaching is done by hand below so bind
    // always gets the layout's own root. attachToParent set to true with a null parent makes
    // addView throw.
    View root = inflater.inflate(R.layout.fragment_api_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentApiSuccessBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // Views are looked up one at a time in this order, and the first one missing ends the
      // search. Views later in the order are then never checked.
      id = R.id.appPairingIcon;
      ImageView appPairingIcon = ViewBindings.findChildViewById(rootView, id);
      if (appPairingIcon == null) {
        break missingId;
      }

      id = R.id.iconLayout;
      // The expected type comes from the variable, so a view with this ID that is not a
      // ConstraintLayout throws ClassCastException rather than a missing-view error.
      ConstraintLayout iconLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.openAppButton;
      Button openAppButton = ViewBindings.findChildViewById(rootView, id);
      if (openAppButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.pairedAppIcon;
      ImageView pairedAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (pairedAppIcon == null) {
        break missingId;
      }

      id = R.id.successText;
      TextView successText = ViewBindings.findChildViewById(rootView, id);
      if (successText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.selrofenAppIcon;
      ImageView selrofenAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (selrofenAppIcon == null) {
        break missingId;
      }

      // Requires the inflated root to be a ConstraintLayout; otherwise the cast throws
      // ClassCastException even though all children were found.
      return new FragmentApiSuccessBinding((ConstraintLayout) rootView, appPairingIcon, iconLayout,
          messageText, openAppButton, pairedAppIcon, successText, selrofenAppIcon);
    }
    // For example, if successText is absent, id still holds that ID here and the message names its
    // resource. Earlier lookups that succeeded are discarded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
