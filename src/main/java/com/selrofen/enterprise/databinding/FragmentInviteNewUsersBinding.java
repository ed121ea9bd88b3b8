/*
 * Holds typed references to the views of the invite-new-users layout so a screen can reach them
 * without repeated lookups. Both inflate overloads end in bind, and bind can also take a view that
 * is already inflated. bind looks up every child by id and builds the holder only when all eleven
 * are found. The root is kept private and is exposed through getRoot as a ConstraintLayout.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;

public final class FragmentInviteNewUsersBinding implements ViewBinding {
  /**
   * Root of the layout. bind casts the view it is given to ConstraintLayout, so any other root
   * type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView contactsIcon;

  @NonNull
  public final RelativeLayout contactsLayout;

  @NonNull
  public final TextView contactsText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final ImageView emailIcon;

  @NonNull
  public final RelativeLayout emailLayout;

  @NonNull
  public final TextView emailText;

  /**
   * Typed as the project's own text button, so the view under this id must be that class or a
   * subclass of it.
   */
  @NonNull
  public final SelrofenTextButton skipButton;

  @NonNull
  public final LinearLayout userOptionsList;

  /**
   * Private, so instances come only from bind, which passes only views it has already found to be
   * non-null.
   */
  private FragmentInviteNewUsersBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView contactsIcon, @NonNull RelativeLayout contactsLayout,
      @NonNull TextView contactsText, @NonNull TextView descriptionText, @NonNull View divider,
      @NonNull View divider2, @NonNull ImageView emailIcon, @NonNull RelativeLayout emailLayout,
      @NonNull TextView emailText, @NonNull SelrofenTextButton skipButton,
      @NonNull LinearLayout userOptionsList) {
    this.rootView = rootView;
    this.contactsIcon = contactsIcon;
    this.contactsLayout = contactsLayout;
    this.contactsText = contactsText;
    this.descriptionText = descriptionText;
    this.divider = divider;
    this.divider2 = divider2;
    this.emailIcon = emailIcon;
    this.emailLayout = emailLayout;
    this.emailText = emailText;
    this.skipButton = skipButton;
    this.userOptionsList = userOptionsList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInviteNewUsersBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root's XML layout params are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInviteNewUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, then attaches by hand below; passing parent still
    // lets the inflater build the root's layout params. If attachToParent is true, parent must be
    // non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_invite_new_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInviteNewUsersBinding bind(@NonNull View rootView) {
    // Holds the id being checked at each step, so after a break it names the first view that was
    // not found.
    int id;
    // Labeled block: any absent view breaks out to the error path below. Reaching the return
    // inside means every lookup succeeded.
    missingId: {
      id = R.id.contactsIcon;
      // Searches below rootView for this id; null means the layout has no such child.
      ImageView contactsIcon = ViewBindings.findChildViewById(rootView, id);
      if (contactsIcon == null) {
        break missingId;
      }

      // Some ids come from com.selrofen.pro.R and others from com.selrofen.enterprise.R; both must
      // resolve to views in this layout or bind fails.
      id = com.selrofen.pro.R.id.contactsLayout;
      RelativeLayout contactsLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactsLayout == null) {
        break missingId;
      }

      id = R.id.contactsText;
      TextView contactsText = ViewBindings.findChildViewById(rootView, id);
      if (contactsText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.emailIcon;
      ImageView emailIcon = ViewBindings.findChildViewById(rootView, id);
      if (emailIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.emailLayout;
      RelativeLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.emailText;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.skipButton;
      // A view with this id but a different class fails at this assignment with a
      // ClassCastException, not through the break.
      SelrofenTextButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.userOptionsList;
      LinearLayout userOptionsList = ViewBindings.findChildViewById(rootView, id);
      if (userOptionsList == null) {
        break missingId;
      }

      // Lookups run in field order, so if several views are absent, only the first one is
      // reported.
      return new FragmentInviteNewUsersBinding((ConstraintLayout) rootView, contactsIcon,
          contactsLayout, contactsText, descriptionText, divider, divider2, emailIcon, emailLayout,
          emailText, skipButton, userOptionsList);
    }
    // Example: if contactsText alone is absent, id still holds R.id.contactsText here, and the
    // message ends with its full resource name in the package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces at bind time as a NullPointerException carrying the id name, rather
    // than later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
