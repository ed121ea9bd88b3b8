/*
 * Holds typed references to the fragment_data_retention layout views, with a ConstraintLayout as
 * root. The inflate overloads inflate the layout, optionally attach it, and pass it to bind. bind
 * checks seven children by id, one after another, and builds the holder only if all exist. The
 * first one missing ends bind with a NullPointerException whose message carries that view's
 * resource name.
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

public final class FragmentDataRetentionBinding implements ViewBinding {
  /**
   * The inflated top view, exposed through getRoot and cast to ConstraintLayout in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView copyIcon;

  @NonNull
  public final ImageView dataRetentionCheckmark;

  @NonNull
  public final TextView dataRetentionMessage;

  @NonNull
  public final TextView dataRetentionPublicKey;

  @NonNull
  public final TextView dataRetentionPublicKeyLabel;

  @NonNull
  public final TextView dataRetentionStatusLabel;

  /**
   * A child ConstraintLayout found by id inside the root; it is not the view getRoot returns.
   */
  @NonNull
  public final ConstraintLayout dataRetentionStatusLayout;

  private FragmentDataRetentionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView copyIcon, @NonNull ImageView dataRetentionCheckmark,
      @NonNull TextView dataRetentionMessage, @NonNull TextView dataRetentionPublicKey,
      @NonNull TextView dataRetentionPublicKeyLabel, @NonNull TextView dataRetentionStatusLabel,
      @NonNull ConstraintLayout dataRetentionStatusLayout) {
    this.rootView = rootView;
    this.copyIcon = copyIcon;
    this.dataRetentionCheckmark = dataRetentionCheckmark;
    this.dataRetentionMessage = dataRetentionMessage;
    this.dataRetentionPublicKey = dataRetentionPublicKey;
    this.dataRetentionPublicKeyLabel = dataRetentionPublicKeyLabel;
    this.dataRetentionStatusLabel = dataRetentionStatusLabel;
    this.dataRetentionStatusLayout = dataRetentionStatusLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataRetentionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the caller must place getRoot in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataRetentionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always runs on this detached root first; parent only
    // shapes its layout params.
    View root = inflater.inflate(R.layout.fragment_data_retention, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataRetentionBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block, and id keeps the value of the lookup that failed.
    missingId: {
      // Ids are mixed between com.selrofen.pro.R and com.selrofen.enterprise.R; each must resolve to the
      // id in the inflated layout or bind fails here.
      id = com.selrofen.pro.R.id.copyIcon;
      ImageView copyIcon = ViewBindings.findChildViewById(rootView, id);
      if (copyIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.dataRetentionCheckmark;
      ImageView dataRetentionCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (dataRetentionCheckmark == null) {
        break missingId;
      }

      id = R.id.dataRetentionMessage;
      TextView dataRetentionMessage = ViewBindings.findChildViewById(rootView, id);
      if (dataRetentionMessage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.dataRetentionPublicKey;
      TextView dataRetentionPublicKey = ViewBindings.findChildViewById(rootView, id);
      if (dataRetentionPublicKey == null) {
        break missingId;
      }

      id = R.id.dataRetentionPublicKeyLabel;
      TextView dataRetentionPublicKeyLabel = ViewBindings.findChildViewById(rootView, id);
      if (dataRetentionPublicKeyLabel == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.dataRetentionStatusLabel;
      TextView dataRetentionStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (dataRetentionStatusLabel == null) {
        break missingId;
      }

      id = R.id.dataRetentionStatusLayout;
      // If only this view is absent, the six earlier lookups pass and id holds
      // R.id.dataRetentionStatusLayout when the break fires, so the message names it.
      ConstraintLayout dataRetentionStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataRetentionStatusLayout == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new FragmentDataRetentionBinding((ConstraintLayout) rootView, copyIcon,
          dataRetentionCheckmark, dataRetentionMessage, dataRetentionPublicKey,
          dataRetentionPublicKeyLabel, dataRetentionStatusLabel, dataRetentionStatusLayout);
    }
    // getResourceName turns the failing id into its full resource name, so the error shows which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
