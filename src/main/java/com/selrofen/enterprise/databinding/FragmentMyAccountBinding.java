/*
 * Binds the account screen's view tree, rooted at a ScrollView, to typed fields. These cover the
 * profile card, presence status, the show-my-status switch, and the add-phone-number and
 * change-password rows. inflate creates the tree and passes it to bind, which checks each of the
 * twenty-one required children in turn. bind stops at the first missing child and reports its
 * resource name in a NullPointerException. Only when all are present does it call the private
 * constructor, so every field of a returned binding is non-null and fixed for the binding's
 * lifetime.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

/**
 * No nested bindings are used here; every field is either the root or a view found directly by its
 * own ID beneath it.
 */
public final class FragmentMyAccountBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView addPhoneNumberIcon;

  @NonNull
  public final RelativeLayout addPhoneNumberLayout;

  @NonNull
  public final TextView addPhoneNumberText;

  @NonNull
  public final ImageView changePasswordIcon;

  @NonNull
  public final RelativeLayout changePasswordLayout;

  @NonNull
  public final TextView changePasswordText;

  /**
   * Declared as plain View, so any view class under this ID satisfies the lookup without a cast
   * failure.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final FloatingActionButton editProfileImageButton;

  @NonNull
  public final LinearLayout presenceLayout;

  @NonNull
  public final ImageView presenceStatusIcon;

  @NonNull
  public final TextView presenceStatusText;

  @NonNull
  public final LinearLayout profileCardLayout;

  /**
   * A ConstraintLayout found by ID, distinct from the ScrollView that getRoot returns, since no
   * object can be both types.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView showMyStatusIcon;

  @NonNull
  public final RelativeLayout showMyStatusLayout;

  @NonNull
  public final SwitchCompat showMyStatusSwitch;

  @NonNull
  public final TextView showMyStatusText;

  @NonNull
  public final SelrofenUserImageView userImageView;

  @NonNull
  public final LinearLayout userOptionsList;

  @NonNull
  public final TextView userProfileAlias;

  @NonNull
  public final TextView userProfileName;

  /**
   * Called only from bind, which has already null-checked every argument; the constructor just
   * stores them in field order.
   */
  private FragmentMyAccountBinding(@NonNull ScrollView rootView,
      @NonNull ImageView addPhoneNumberIcon, @NonNull RelativeLayout addPhoneNumberLayout,
      @NonNull TextView addPhoneNumberText, @NonNull ImageView changePasswordIcon,
      @NonNull RelativeLayout changePasswordLayout, @NonNull TextView changePasswordText,
      @NonNull View divider, @NonNull FloatingActionButton editProfileImageButton,
      @NonNull LinearLayout presenceLayout, @NonNull ImageView presenceStatusIcon,
      @NonNull TextView presenceStatusText, @NonNull LinearLayout profileCardLayout,
      @NonNull ConstraintLayout root, @NonNull ImageView showMyStatusIcon,
      @NonNull RelativeLayout showMyStatusLayout, @NonNull SwitchCompat showMyStatusSwitch,
      @NonNull TextView showMyStatusText, @NonNull SelrofenUserImageView userImageView,
      @NonNull LinearLayout userOptionsList, @NonNull TextView userProfileAlias,
      @NonNull TextView userProfileName) {
    this.rootView = rootView;
    this.addPhoneNumberIcon = addPhoneNumberIcon;
    this.addPhoneNumberLayout = addPhoneNumberLayout;
    this.addPhoneNumberText = addPhoneNumberText;
    this.changePasswordIcon = changePasswordIcon;
    this.changePasswordLayout = changePasswordLayout;
    this.changePasswordText = changePasswordText;
    this.divider = divider;
    this.editProfileImageButton = editProfileImageButton;
    this.presenceLayout = presenceLayout;
    this.presenceStatusIcon = presenceStatusIcon;
    this.presenceStatusText = presenceStatusText;
    this.profileCardLayout = profileCardLayout;
    this.root = root;
    this.showMyStatusIcon = showMyStatusIcon;
    this.showMyStatusLayout = showMyStatusLayout;
    this.showMyStatusSwitch = showMyStatusSwitch;
    this.showMyStatusText = showMyStatusText;
    this.userImageView = userImageView;
    this.userOptionsList = userOptionsList;
    this.userProfileAlias = userProfileAlias;
    this.userProfileName = userProfileName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Produces a detached tree, because parent is null and nothing is attached.
   */
  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the conditional addView below does it
    // instead. A null parent with attachToParent true fails there with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_my_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, a root already added to parent stays in it.
    return bind(root);
  }

  @NonNull
  public static FragmentMyAccountBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // Lookups follow alphabetical field order, and the first failure wins: if both
    // showMyStatusSwitch and userProfileName are missing, only showMyStatusSwitch is named in the
    // message.
    missingId: {
      id = R.id.addPhoneNumberIcon;
      ImageView addPhoneNumberIcon = ViewBindings.findChildViewById(rootView, id);
      if (addPhoneNumberIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.addPhoneNumberLayout;
      RelativeLayout addPhoneNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (addPhoneNumberLayout == null) {
        break missingId;
      }

      id = R.id.addPhoneNumberText;
      TextView addPhoneNumberText = ViewBindings.findChildViewById(rootView, id);
      if (addPhoneNumberText == null) {
        break missingId;
      }

      id = R.id.changePasswordIcon;
      ImageView changePasswordIcon = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.changePasswordLayout;
      RelativeLayout changePasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordLayout == null) {
        break missingId;
      }

      id = R.id.changePasswordText;
      TextView changePasswordText = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.divider;
      // Because the local is a plain View, this lookup fails only on absence, never on the view's
      // class.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.editProfileImageButton;
      // The generic lookup is assigned to FloatingActionButton, so a view of another class under
      // this ID throws ClassCastException here instead of breaking out.
      FloatingActionButton editProfileImageButton = ViewBindings.findChildViewById(rootView, id);
      if (editProfileImageButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.presenceLayout;
      LinearLayout presenceLayout = ViewBindings.findChildViewById(rootView, id);
      if (presenceLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.presenceStatusIcon;
      ImageView presenceStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (presenceStatusIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.presenceStatusText;
      TextView presenceStatusText = ViewBindings.findChildViewById(rootView, id);
      if (presenceStatusText == null) {
        break missingId;
      }

      id = R.id.profileCardLayout;
      LinearLayout profileCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileCardLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.root;
      // This is a child of the root, not the root; the ScrollView itself is never looked up by ID.
      ConstraintLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.showMyStatusIcon;
      ImageView showMyStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (showMyStatusIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.showMyStatusLayout;
      RelativeLayout showMyStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (showMyStatusLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.showMyStatusSwitch;
      // Stored as SwitchCompat; a non-null view of another class under this ID fails the
      // assignment with ClassCastException.
      SwitchCompat showMyStatusSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showMyStatusSwitch == null) {
        break missingId;
      }

      id = R.id.showMyStatusText;
      TextView showMyStatusText = ViewBindings.findChildViewById(rootView, id);
      if (showMyStatusText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userImageView;
      // The lookup is generic, so a view under this ID whose class is not SelrofenUserImageView fails
      // with a ClassCastException here rather than through the missing-view path.
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      id = R.id.userOptionsList;
      LinearLayout userOptionsList = ViewBindings.findChildViewById(rootView, id);
      if (userOptionsList == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userProfileAlias;
      TextView userProfileAlias = ViewBindings.findChildViewById(rootView, id);
      if (userProfileAlias == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userProfileName;
      TextView userProfileName = ViewBindings.findChildViewById(rootView, id);
      if (userProfileName == null) {
        break missingId;
      }

      // The ScrollView cast happens only here, so a root of another type fails with
      // ClassCastException only after all twenty-one lookups have succeeded.
      return new FragmentMyAccountBinding((ScrollView) rootView, addPhoneNumberIcon,
          addPhoneNumberLayout, addPhoneNumberText, changePasswordIcon, changePasswordLayout,
          changePasswordText, divider, editProfileImageButton, presenceLayout, presenceStatusIcon,
          presenceStatusText, profileCardLayout, root, showMyStatusIcon, showMyStatusLayout,
          showMyStatusSwitch, showMyStatusText, userImageView, userOptionsList, userProfileAlias,
          userProfileName);
    }
    // id still holds the value assigned just before the break, which is the ID of the lookup that
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    // The message combines a fixed prefix with the resource name, so logs identify the layout
    // entry rather than a raw number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
