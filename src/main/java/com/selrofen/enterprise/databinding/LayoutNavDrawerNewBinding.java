/*
 * Wraps a layout with four text views and an image view in a typed holder, so callers reach those
 * views through final fields instead of repeated lookups. Either inflate method builds the view
 * tree and passes its root to bind. bind finds each child by ID, then hands the root and the five
 * views to the private constructor. If any child is absent, bind throws a NullPointerException
 * naming the first ID it could not find, so no holder is built with a field missing.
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
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

public final class LayoutNavDrawerNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView complianceLabel;

  @NonNull
  public final TextView navHeaderAlias;

  @NonNull
  public final TextView navHeaderCompanyName;

  @NonNull
  public final SelrofenUserImageView navHeaderProfileImage;

  @NonNull
  public final TextView navHeaderUserName;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; it stores the
   * references without checking them again.
   */
  private LayoutNavDrawerNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView complianceLabel, @NonNull TextView navHeaderAlias,
      @NonNull TextView navHeaderCompanyName, @NonNull SelrofenUserImageView navHeaderProfileImage,
      @NonNull TextView navHeaderUserName) {
    this.rootView = rootView;
    this.complianceLabel = complianceLabel;
    this.navHeaderAlias = navHeaderAlias;
    this.navHeaderCompanyName = navHeaderCompanyName;
    this.navHeaderProfileImage = navHeaderProfileImage;
    this.navHeaderUserName = navHeaderUserName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNavDrawerNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to derive layout params from, and the root is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNavDrawerNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to
    // parent while still returning the layout's own root rather than parent, which is the view
    // bind must receive.
    View root = inflater.inflate(R.layout.layout_nav_drawer_new, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNavDrawerNewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup assigns id before searching, so when a break leaves the labeled block, id still
    // holds the ID that failed; lookups run in field order, so the first missing view is the one
    // reported.
    missingId: {
      // These IDs come from com.selrofen.pro.R while the layout comes from com.selrofen.enterprise.R, so
      // both classes must resolve to the same values or every lookup misses.
      id = com.selrofen.pro.R.id.complianceLabel;
      // findChildViewById searches below the root, not the root itself, and returns null when
      // nothing matches or the root is not a ViewGroup; a match of the wrong class fails the
      // assignment with ClassCastException.
      TextView complianceLabel = ViewBindings.findChildViewById(rootView, id);
      if (complianceLabel == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.nav_header_alias;
      TextView navHeaderAlias = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderAlias == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.nav_header_company_name;
      TextView navHeaderCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderCompanyName == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.nav_header_profile_image;
      SelrofenUserImageView navHeaderProfileImage = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderProfileImage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.nav_header_user_name;
      TextView navHeaderUserName = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderUserName == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if bind is given a root that is not a
      // ConstraintLayout, even when all five children were found.
      return new LayoutNavDrawerNewBinding((ConstraintLayout) rootView, complianceLabel,
          navHeaderAlias, navHeaderCompanyName, navHeaderProfileImage, navHeaderUserName);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
