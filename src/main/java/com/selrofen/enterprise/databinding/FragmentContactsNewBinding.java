/*
 * Binds the fragment_contacts_new layout's views to typed fields. The layout has a
 * CoordinatorLayout root holding an app bar, tabs, a contact list, a select button and a
 * scrollable flow area for selected contacts. inflate creates the tree and passes its root to
 * bind. bind resolves the ten children in order and either builds the binding through the private
 * constructor or throws a NullPointerException naming the first id it could not find. A returned
 * binding therefore never has a null field.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.selrofen.enterprise.R;

import org.apmem.tools.layouts.FlowLayout;

public final class FragmentContactsNewBinding implements ViewBinding {
  /**
   * Returned by getRoot(); the cast in bind requires the layout's top element to be a
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final RecyclerView contactList;

  /**
   * Typed as plain View because bind only needs it to exist, not to be any particular widget.
   */
  @NonNull
  public final View graySearchOverlay;

  /**
   * A ConstraintLayout child with id root, distinct from rootView and from getRoot(); confusing
   * the two would change the wrong view.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final Button selectButton;

  @NonNull
  public final ConstraintLayout selectedContacts;

  @NonNull
  public final ScrollView selectedContactsHolder;

  /**
   * A FlowLayout from org.apmem.tools.layouts, used as the container inside
   * selectedContactsHolder's scroll area.
   */
  @NonNull
  public final FlowLayout selectedContactsLayout;

  @NonNull
  public final View selectedContactsSeparator;

  @NonNull
  public final TabLayout tabs;

  /**
   * Private; bind is the only caller and passes only views it has already checked for null.
   */
  private FragmentContactsNewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull RecyclerView contactList,
      @NonNull View graySearchOverlay, @NonNull ConstraintLayout root,
      @NonNull Button selectButton, @NonNull ConstraintLayout selectedContacts,
      @NonNull ScrollView selectedContactsHolder, @NonNull FlowLayout selectedContactsLayout,
      @NonNull View selectedContactsSeparator, @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.contactList = contactList;
    this.graySearchOverlay = graySearchOverlay;
    this.root = root;
    this.selectButton = selectButton;
    this.selectedContacts = selectedContacts;
    this.selectedContactsHolder = selectedContactsHolder;
    this.selectedContactsLayout = selectedContactsLayout;
    this.selectedContactsSeparator = selectedContactsSeparator;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactsNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root is left detached and without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactsNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The local named root here is the inflated top view, not the field of the same name.
    // Attaching is done manually below, and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_contacts_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactsNewBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id first, so a break leaves id naming the child whose lookup returned null.
    missingId: {
      id = com.selrofen.pro.R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.contact_list;
      RecyclerView contactList = ViewBindings.findChildViewById(rootView, id);
      if (contactList == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.graySearchOverlay;
      View graySearchOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graySearchOverlay == null) {
        break missingId;
      }

      // Looked up like any other child; the match is on the id, so this is a view under rootView,
      // not rootView.
      id = com.selrofen.pro.R.id.root;
      ConstraintLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.selectButton;
      Button selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      id = R.id.selectedContacts;
      ConstraintLayout selectedContacts = ViewBindings.findChildViewById(rootView, id);
      if (selectedContacts == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.selectedContactsHolder;
      ScrollView selectedContactsHolder = ViewBindings.findChildViewById(rootView, id);
      if (selectedContactsHolder == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.selectedContactsLayout;
      FlowLayout selectedContactsLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectedContactsLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.selectedContactsSeparator;
      View selectedContactsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (selectedContactsSeparator == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the cast to CoordinatorLayout may still throw
      // if the layout's root is another type.
      return new FragmentContactsNewBinding((CoordinatorLayout) rootView, appbar, contactList,
          graySearchOverlay, root, selectButton, selectedContacts, selectedContactsHolder,
          selectedContactsLayout, selectedContactsSeparator, tabs);
    }
    // Example: with appbar and contact_list present but graySearchOverlay absent, id holds
    // graySearchOverlay's id and the message reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
