/*
 * Gives typed, final access to the CoordinatorLayout root of the fragment_add_room_members layout
 * and twelve child views, among them an AppBarLayout, a RecyclerView, an EditText, a ScrollView
 * and a FlowLayout. inflate inflates that layout, optionally adds it to a parent and passes the
 * top view to bind. bind reads all twelve view ids from com.selrofen.pro.R, while the layout
 * resource itself comes from the imported R. It either builds the binding or throws naming the
 * first id with no view.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.selrofen.enterprise.R;

import org.apmem.tools.layouts.FlowLayout;

public final class FragmentAddRoomMembersBinding implements ViewBinding {
  /**
   * Returned by getRoot and distinct from the root field below. bind casts the given view to
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout addMemberButton;

  @NonNull
  public final ImageView addMembersIcon;

  @NonNull
  public final TextView addMembersText;

  @NonNull
  public final TextView alertTextView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final RecyclerView membersList;

  /**
   * A ConstraintLayout child whose id is named root. It is not the view returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView searchMembersIcon;

  @NonNull
  public final EditText searchMembersInput;

  @NonNull
  public final ConstraintLayout selectedMembers;

  @NonNull
  public final ScrollView selectedMembersHolder;

  @NonNull
  public final FlowLayout selectedMembersLayout;

  /**
   * Private, so instances only come from bind once every view has been found.
   */
  private FragmentAddRoomMembersBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout addMemberButton, @NonNull ImageView addMembersIcon,
      @NonNull TextView addMembersText, @NonNull TextView alertTextView,
      @NonNull AppBarLayout appbar, @NonNull RecyclerView membersList,
      @NonNull ConstraintLayout root, @NonNull ImageView searchMembersIcon,
      @NonNull EditText searchMembersInput, @NonNull ConstraintLayout selectedMembers,
      @NonNull ScrollView selectedMembersHolder, @NonNull FlowLayout selectedMembersLayout) {
    this.rootView = rootView;
    this.addMemberButton = addMemberButton;
    this.addMembersIcon = addMembersIcon;
    this.addMembersText = addMembersText;
    this.alertTextView = alertTextView;
    this.appbar = appbar;
    this.membersList = membersList;
    this.root = root;
    this.searchMembersIcon = searchMembersIcon;
    this.searchMembersInput = searchMembersInput;
    this.selectedMembers = selectedMembers;
    this.selectedMembersHolder = selectedMembersHolder;
    this.selectedMembersLayout = selectedMembersLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddRoomMembersBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the root's layout_ attributes unresolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddRoomMembersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This local root is the inflated top view, unrelated to the root field. The inflater is told
    // not to attach so it returns this view rather than parent.
    View root = inflater.inflate(R.layout.fragment_add_room_members, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddRoomMembersBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out past the return to the throw below, with id still naming that
    // view. For example, if only searchMembersIcon is absent, the first seven lookups succeed and
    // the message names searchMembersIcon.
    missingId: {
      id = com.selrofen.pro.R.id.addMemberButton;
      LinearLayout addMemberButton = ViewBindings.findChildViewById(rootView, id);
      if (addMemberButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.addMembersIcon;
      ImageView addMembersIcon = ViewBindings.findChildViewById(rootView, id);
      if (addMembersIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.addMembersText;
      TextView addMembersText = ViewBindings.findChildViewById(rootView, id);
      if (addMembersText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.alertTextView;
      TextView alertTextView = ViewBindings.findChildViewById(rootView, id);
      if (alertTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.membersList;
      RecyclerView membersList = ViewBindings.findChildViewById(rootView, id);
      if (membersList == null) {
        break missingId;
      }

      // findChildViewById searches beneath rootView only, so this finds the inner view with id
      // root and cannot return the CoordinatorLayout itself.
      id = com.selrofen.pro.R.id.root;
      ConstraintLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.searchMembersIcon;
      ImageView searchMembersIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchMembersIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.searchMembersInput;
      EditText searchMembersInput = ViewBindings.findChildViewById(rootView, id);
      if (searchMembersInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.selectedMembers;
      ConstraintLayout selectedMembers = ViewBindings.findChildViewById(rootView, id);
      if (selectedMembers == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.selectedMembersHolder;
      ScrollView selectedMembersHolder = ViewBindings.findChildViewById(rootView, id);
      if (selectedMembersHolder == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.selectedMembersLayout;
      FlowLayout selectedMembersLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectedMembersLayout == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view. The cast requires rootView to be a
      // CoordinatorLayout.
      return new FragmentAddRoomMembersBinding((CoordinatorLayout) rootView, addMemberButton,
          addMembersIcon, addMembersText, alertTextView, appbar, membersList, root,
          searchMembersIcon, searchMembersInput, selectedMembers, selectedMembersHolder,
          selectedMembersLayout);
    }
    // Converts the missing id into its package:type/entry resource name for the message, which is
    // reported as NullPointerException whatever the view's type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
