/*
 * Binds the empty contacts layout's image, subtext and title into fields, and exposes the root
 * ConstraintLayout both through getRoot and as contactsEmptyLayout. bind runs the three id lookups
 * in order and throws with the resource name of the first missing view. inflate builds the layout,
 * attaches it by hand if asked, and then delegates to bind.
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

public final class LayoutContactsEmptyViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView contactsEmptyImage;

  @NonNull
  public final ConstraintLayout contactsEmptyLayout;

  @NonNull
  public final TextView contactsEmptySubtext;

  @NonNull
  public final TextView contactsEmptyTitle;

  private LayoutContactsEmptyViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView contactsEmptyImage, @NonNull ConstraintLayout contactsEmptyLayout,
      @NonNull TextView contactsEmptySubtext, @NonNull TextView contactsEmptyTitle) {
    this.rootView = rootView;
    this.contactsEmptyImage = contactsEmptyImage;
    this.contactsEmptyLayout = contactsEmptyLayout;
    this.contactsEmptySubtext = contactsEmptySubtext;
    this.contactsEmptyTitle = contactsEmptyTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContactsEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutContactsEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the layout's root is returned rather than parent. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_contacts_empty_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContactsEmptyViewBinding bind(@NonNull View rootView) {
    int id;
    // A break from any lookup skips the return and leaves id on the view that failed. For example,
    // if contacts_empty_image is missing, the error names it and the two remaining ids are not
    // tried.
    missingId: {
      id = R.id.contacts_empty_image;
      ImageView contactsEmptyImage = ViewBindings.findChildViewById(rootView, id);
      if (contactsEmptyImage == null) {
        break missingId;
      }

      // No lookup is done here: the root itself is this field, so contactsEmptyLayout and
      // getRoot() return the same object. The cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout contactsEmptyLayout = (ConstraintLayout) rootView;

      // The subtext and title ids come from com.selrofen.pro.R. The inflated layout must use those
      // ids, or the lookup returns null and bind throws.
      id = com.selrofen.pro.R.id.contacts_empty_subtext;
      TextView contactsEmptySubtext = ViewBindings.findChildViewById(rootView, id);
      if (contactsEmptySubtext == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.contacts_empty_title;
      TextView contactsEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (contactsEmptyTitle == null) {
        break missingId;
      }

      return new LayoutContactsEmptyViewBinding((ConstraintLayout) rootView, contactsEmptyImage,
          contactsEmptyLayout, contactsEmptySubtext, contactsEmptyTitle);
    }
    // Turns the failed id back into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
