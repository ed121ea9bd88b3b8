/*
 * Binds the item_contact_banner layout to typed fields. inflate loads the layout and passes its
 * root to bind, which finds the icon and text children by id and throws, naming the first one that
 * is absent.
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

public final class ItemContactBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bannerIcon;

  @NonNull
  public final ConstraintLayout bannerLayout;

  @NonNull
  public final TextView bannerText;

  private ItemContactBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bannerIcon, @NonNull ConstraintLayout bannerLayout,
      @NonNull TextView bannerText) {
    this.rootView = rootView;
    this.bannerIcon = bannerIcon;
    this.bannerLayout = bannerLayout;
    this.bannerText = bannerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout root that bind needs; the optional
    // attach is done separately below.
    View root = inflater.inflate(R.layout.item_contact_banner, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactBannerBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.banner_icon;
      ImageView bannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (bannerIcon == null) {
        break missingId;
      }

      // bannerLayout is not looked up: it is the root cast to ConstraintLayout. bannerLayout and
      // getRoot therefore return the same object, and this step needs no null check.
      ConstraintLayout bannerLayout = (ConstraintLayout) rootView;

      id = R.id.banner_text;
      TextView bannerText = ViewBindings.findChildViewById(rootView, id);
      if (bannerText == null) {
        break missingId;
      }

      return new ItemContactBannerBinding((ConstraintLayout) rootView, bannerIcon, bannerLayout,
          bannerText);
    }
    // Reached after a break with id set to the lookup that failed. For example, if only the icon
    // was found, the message names banner_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
