/*
 * Gives typed, final references to the views of the emoji picker dialog: a divider, a category tab
 * strip, an inner container, a search field and a list. Both inflate overloads build the tree from
 * R.layout.dialog_emoji_picker and pass its root to bind. bind looks up every child by id and
 * either returns a binding with every field filled or throws naming the first id it could not
 * find.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.selrofen.enterprise.R;

public final class DialogEmojiPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TabLayout emojiCategoryTabs;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final RecyclerView selectedEmojiList;

  private DialogEmojiPickerBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull TabLayout emojiCategoryTabs, @NonNull ConstraintLayout mainContainer,
      @NonNull SearchView searchView, @NonNull RecyclerView selectedEmojiList) {
    this.rootView = rootView;
    this.divider = divider;
    this.emojiCategoryTabs = emojiCategoryTabs;
    this.mainContainer = mainContainer;
    this.searchView = searchView;
    this.selectedEmojiList = selectedEmojiList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEmojiPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEmojiPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attach is false
    // so the returned view is the layout's own root, which bind needs.
    View root = inflater.inflate(R.layout.dialog_emoji_picker, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEmojiPickerBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The result type is inferred from the assignment, so a view with this id that is not a
      // TabLayout throws ClassCastException instead of taking the null branch.
      id = com.selrofen.pro.R.id.emojiCategoryTabs;
      TabLayout emojiCategoryTabs = ViewBindings.findChildViewById(rootView, id);
      if (emojiCategoryTabs == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      ConstraintLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.selectedEmojiList;
      RecyclerView selectedEmojiList = ViewBindings.findChildViewById(rootView, id);
      if (selectedEmojiList == null) {
        break missingId;
      }

      // rootView must itself be a ConstraintLayout; the cast runs only after all five children are
      // found.
      return new DialogEmojiPickerBinding((ConstraintLayout) rootView, divider, emojiCategoryTabs,
          mainContainer, searchView, selectedEmojiList);
    }
    // Example: with searchView and selectedEmojiList both absent, id still holds the searchView
    // id, so only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
