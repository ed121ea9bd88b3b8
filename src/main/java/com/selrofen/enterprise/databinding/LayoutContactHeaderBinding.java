/*
 * Binds the contact header layout into typed fields: a RelativeLayout root plus the group title,
 * title layout, open/close icon, separator and contact list views. inflate builds the layout and
 * passes the root to bind. bind looks up the five children by id and fails with the name of the
 * first absent one. The private constructor only stores the views, and getRoot returns the root
 * that was passed to bind.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutContactHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout groupContactList;

  @NonNull
  public final ImageView groupOpenCloseIcon;

  @NonNull
  public final View groupSeparator;

  @NonNull
  public final TextView groupTitle;

  @NonNull
  public final RelativeLayout groupTitleLayout;

  /**
   * Private, so instances exist only after bind has found every child; the values are never
   * reassigned.
   */
  private LayoutContactHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout groupContactList, @NonNull ImageView groupOpenCloseIcon,
      @NonNull View groupSeparator, @NonNull TextView groupTitle,
      @NonNull RelativeLayout groupTitleLayout) {
    this.rootView = rootView;
    this.groupContactList = groupContactList;
    this.groupOpenCloseIcon = groupOpenCloseIcon;
    this.groupSeparator = groupSeparator;
    this.groupTitle = groupTitle;
    this.groupTitleLayout = groupTitleLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContactHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutContactHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the layout's own root comes back. parent must be non-null when
    // attachToParent is true, because the root is then added to it by hand.
    View root = inflater.inflate(R.layout.layout_contact_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContactHeaderBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order group_contact_list, group_open_close_icon, group_separator,
    // group_title, group_title_layout. A null result breaks to the error path with id still
    // holding the failed one, so a missing group_title is reported even if group_title_layout is
    // also absent.
    missingId: {
      id = R.id.group_contact_list;
      LinearLayout groupContactList = ViewBindings.findChildViewById(rootView, id);
      if (groupContactList == null) {
        break missingId;
      }

      id = R.id.group_open_close_icon;
      ImageView groupOpenCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (groupOpenCloseIcon == null) {
        break missingId;
      }

      id = R.id.group_separator;
      View groupSeparator = ViewBindings.findChildViewById(rootView, id);
      if (groupSeparator == null) {
        break missingId;
      }

      id = R.id.group_title;
      TextView groupTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupTitle == null) {
        break missingId;
      }

      id = R.id.group_title_layout;
      RelativeLayout groupTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupTitleLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the bound root is a RelativeLayout;
      // groupTitleLayout has the same type but is a separate child found by id.
      return new LayoutContactHeaderBinding((RelativeLayout) rootView, groupContactList,
          groupOpenCloseIcon, groupSeparator, groupTitle, groupTitleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
