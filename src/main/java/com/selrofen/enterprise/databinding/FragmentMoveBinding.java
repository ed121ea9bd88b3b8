/*
 * Wraps the inflated move screen so callers get typed, non-null references to its views instead of
 * searching by ID. The inflate overloads build the view tree and hand it to bind. bind looks up
 * every required child in a fixed order and wraps two sub-layouts in their own binding classes. It
 * then either builds the instance or throws, naming the first ID it could not find. All fields are
 * final and set once in the private constructor, so a binding exists only when every view was
 * found.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

/**
 * Exposes the views as public final fields; getRoot returns the top CoordinatorLayout, which is
 * the same object also stored in fragmentRoot.
 */
public final class FragmentMoveBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView backButton;

  /**
   * Holds the nested binding built from the banner view in bind, not the banner View itself.
   */
  @NonNull
  public final LayoutUnclassifiedBannerBinding classificationBanner;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final MaterialDivider divider2;

  @NonNull
  public final AdvancedRecyclerView foldersList;

  @NonNull
  public final CoordinatorLayout fragmentRoot;

  @NonNull
  public final ExtendedFloatingActionButton moveFab;

  @NonNull
  public final MoveItemFolderFileBinding moveItem;

  @NonNull
  public final ConstraintLayout parentFolderLayout;

  @NonNull
  public final TextView parentFolderName;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ConstraintLayout scrollLayout;

  @NonNull
  public final TextView sortingCategory;

  @NonNull
  public final ConstraintLayout sortingLayout;

  @NonNull
  public final ImageView sortingOrder;

  @NonNull
  public final ConstraintLayout topBarLayout;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; it does no checks
   * of its own and takes its arguments in field order.
   */
  private FragmentMoveBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView backButton,
      @NonNull LayoutUnclassifiedBannerBinding classificationBanner,
      @NonNull MaterialDivider divider, @NonNull MaterialDivider divider2,
      @NonNull AdvancedRecyclerView foldersList, @NonNull CoordinatorLayout fragmentRoot,
      @NonNull ExtendedFloatingActionButton moveFab, @NonNull MoveItemFolderFileBinding moveItem,
      @NonNull ConstraintLayout parentFolderLayout, @NonNull TextView parentFolderName,
      @NonNull ProgressBar progressBar, @NonNull ConstraintLayout scrollLayout,
      @NonNull TextView sortingCategory, @NonNull ConstraintLayout sortingLayout,
      @NonNull ImageView sortingOrder, @NonNull ConstraintLayout topBarLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.classificationBanner = classificationBanner;
    this.divider = divider;
    this.divider2 = divider2;
    this.foldersList = foldersList;
    this.fragmentRoot = fragmentRoot;
    this.moveFab = moveFab;
    this.moveItem = moveItem;
    this.parentFolderLayout = parentFolderLayout;
    this.parentFolderName = parentFolderName;
    this.progressBar = progressBar;
    this.scrollLayout = scrollLayout;
    this.sortingCategory = sortingCategory;
    this.sortingLayout = sortingLayout;
    this.sortingOrder = sortingOrder;
    this.topBarLayout = topBarLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so the returned root is detached and
   * the caller must add it to a container itself.
   */
  @NonNull
  public static FragmentMoveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMoveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; parent only supplies layout parameters for the root,
    // and attaching happens through addView next. With attachToParent true and a null parent, that
    // addView call throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_move, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if bind throws, the root stays added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMoveBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of the labeled block to the throw below, with id still holding
    // the failing ID; only a full pass reaches the return. Lookups run in field-name order and the
    // first failure wins: with both divider2 and moveFab absent, the message names divider2 only.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.classificationBanner;
      View classificationBanner = ViewBindings.findChildViewById(rootView, id);
      if (classificationBanner == null) {
        break missingId;
      }
      // The banner is found as a plain View and then passed to its own binding class; this line
      // runs only after the null check passed, so that bind never receives null.
      LayoutUnclassifiedBannerBinding binding_classificationBanner = LayoutUnclassifiedBannerBinding.bind(classificationBanner);

      id = com.selrofen.pro.R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      MaterialDivider divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.foldersList;
      AdvancedRecyclerView foldersList = ViewBindings.findChildViewById(rootView, id);
      if (foldersList == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up; if the inflated root is not a
      // CoordinatorLayout, a ClassCastException is thrown here, after the first five lookups have
      // already passed.
      CoordinatorLayout fragmentRoot = (CoordinatorLayout) rootView;

      id = com.selrofen.pro.R.id.moveFab;
      ExtendedFloatingActionButton moveFab = ViewBindings.findChildViewById(rootView, id);
      if (moveFab == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.move_item;
      View moveItem = ViewBindings.findChildViewById(rootView, id);
      if (moveItem == null) {
        break missingId;
      }
      // As with the banner, the move item row is kept as its nested binding rather than as a raw
      // View.
      MoveItemFolderFileBinding binding_moveItem = MoveItemFolderFileBinding.bind(moveItem);

      id = com.selrofen.pro.R.id.parent_folder_layout;
      ConstraintLayout parentFolderLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentFolderLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.parent_folder_name;
      TextView parentFolderName = ViewBindings.findChildViewById(rootView, id);
      if (parentFolderName == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.scroll_layout;
      ConstraintLayout scrollLayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.sorting_category;
      TextView sortingCategory = ViewBindings.findChildViewById(rootView, id);
      if (sortingCategory == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.sorting_layout;
      ConstraintLayout sortingLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortingLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.sorting_order;
      ImageView sortingOrder = ViewBindings.findChildViewById(rootView, id);
      if (sortingOrder == null) {
        break missingId;
      }

      id = R.id.top_bar_layout;
      ConstraintLayout topBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (topBarLayout == null) {
        break missingId;
      }

      // rootView is cast again for the private rootView field, so getRoot and fragmentRoot return
      // the same object.
      return new FragmentMoveBinding((CoordinatorLayout) rootView, backButton,
          binding_classificationBanner, divider, divider2, foldersList, fragmentRoot, moveFab,
          binding_moveItem, parentFolderLayout, parentFolderName, progressBar, scrollLayout,
          sortingCategory, sortingLayout, sortingOrder, topBarLayout);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of inflate and bind are not forced to handle a
    // missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
