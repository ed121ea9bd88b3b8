/*
 * Holds typed references to every view in the fragment_file_directory layout that callers use, so
 * screen code reads fields instead of searching the tree each time. Either inflate overload builds
 * the view tree and hands it to bind, and bind can also be called on a tree inflated elsewhere.
 * bind looks up each child by id in a fixed order, wraps the classification banner view in its own
 * binding, and passes everything to the private constructor. The first absent view ends the lookup
 * and raises a NullPointerException naming that id, so a returned instance never has a null field.
 * The root must be a CoordinatorLayout, and it is exposed both through getRoot and as
 * fragmentRoot.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

/**
 * All fields are final and set once in the private constructor, which only bind calls, so an
 * instance can only come from a tree that passed every lookup.
 */
public final class FragmentFileDirectoryBinding implements ViewBinding {
    /**
     * The tree's top view, returned by getRoot; bind stores the same object here and in
     * fragmentRoot.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final ConstraintLayout FabOptionsLayout;

    @NonNull
    public final FloatingActionButton addFileFab;

    @NonNull
    public final Group addFileGroup;

    @NonNull
    public final TextView addFileTextView;

    @NonNull
    public final FloatingActionButton addFolderFab;

    @NonNull
    public final Group addFolderGroup;

    @NonNull
    public final TextView addFolderTextView;

    /**
     * A nested binding rather than a view: bind wraps the banner view found under this id, so the
     * banner's own children are reached through this object.
     */
    @NonNull
    public final LayoutUnclassifiedBannerBinding classificationBanner;

    @NonNull
    public final ConstraintLayout directoryLayout;

    @NonNull
    public final MaterialDivider divider;

    @NonNull
    public final LinearLayout emptyLayout;

    @NonNull
    public final TextView emptyLayoutDescriptionText;

    @NonNull
    public final TextView emptyLayoutTitleText;

    @NonNull
    public final CircularProgressIndicator fabProgress;

    @NonNull
    public final AdvancedRecyclerView foldersList;

    /**
     * Same object as rootView, filled by casting the root instead of by an id lookup.
     */
    @NonNull
    public final CoordinatorLayout fragmentRoot;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final FloatingActionButton progressFab;

    @NonNull
    public final ConstraintLayout progressFabLayout;

    @NonNull
    public final TextView sortingCategory;

    @NonNull
    public final ConstraintLayout sortingLayout;

    @NonNull
    public final ImageView sortingOrder;

    @NonNull
    public final ConstraintLayout topBarLayout;

    /**
     * Typed as plain View, so whatever view class carries this id is accepted without a cast
     * failure.
     */
    @NonNull
    public final View transparentBackground;

    @NonNull
    public final FloatingActionButton uploadFab;

    @NonNull
    public final MaterialButton uploadFileButton;

    /**
     * Only stores its arguments; it does no checks of its own and relies on bind having confirmed
     * that each one is non-null.
     */
    private FragmentFileDirectoryBinding(@NonNull CoordinatorLayout rootView,
            @NonNull ConstraintLayout FabOptionsLayout, @NonNull FloatingActionButton addFileFab,
            @NonNull Group addFileGroup, @NonNull TextView addFileTextView,
            @NonNull FloatingActionButton addFolderFab, @NonNull Group addFolderGroup,
            @NonNull TextView addFolderTextView,
            @NonNull LayoutUnclassifiedBannerBinding classificationBanner,
            @NonNull ConstraintLayout directoryLayout, @NonNull MaterialDivider divider,
            @NonNull LinearLayout emptyLayout, @NonNull TextView emptyLayoutDescriptionText,
            @NonNull TextView emptyLayoutTitleText,
            @NonNull CircularProgressIndicator fabProgress,
            @NonNull AdvancedRecyclerView foldersList,
            @NonNull CoordinatorLayout fragmentRoot, @NonNull ProgressBar progressBar,
            @NonNull FloatingActionButton progressFab,
            @NonNull ConstraintLayout progressFabLayout, @NonNull TextView sortingCategory,
            @NonNull ConstraintLayout sortingLayout, @NonNull ImageView sortingOrder,
            @NonNull ConstraintLayout topBarLayout, @NonNull View transparentBackground,
            @NonNull FloatingActionButton uploadFab, @NonNull MaterialButton uploadFileButton) {
        this.rootView = rootView;
        this.FabOptionsLayout = FabOptionsLayout;
        this.addFileFab = addFileFab;
        this.addFileGroup = addFileGroup;
        this.addFileTextView = addFileTextView;
        this.addFolderFab = addFolderFab;
        this.addFolderGroup = addFolderGroup;
        this.addFolderTextView = addFolderTextView;
        this.classificationBanner = classificationBanner;
        this.directoryLayout = directoryLayout;
        this.divider = divider;
        this.emptyLayout = emptyLayout;
        this.emptyLayoutDescriptionText = emptyLayoutDescriptionText;
        this.emptyLayoutTitleText = emptyLayoutTitleText;
        this.fabProgress = fabProgress;
        this.foldersList = foldersList;
        this.fragmentRoot = fragmentRoot;
        this.progressBar = progressBar;
        this.progressFab = progressFab;
        this.progressFabLayout = progressFabLayout;
        this.sortingCategory = sortingCategory;
        this.sortingLayout = sortingLayout;
        this.sortingOrder = sortingOrder;
        this.topBarLayout = topBarLayout;
        this.transparentBackground = transparentBackground;
        this.uploadFab = uploadFab;
        this.uploadFileButton = uploadFileButton;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        // Returns the same object bind received, without a new lookup.
        return rootView;
    }

    @NonNull
    public static FragmentFileDirectoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the layout's root gets no parent-derived LayoutParams and the
        // caller must attach it to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFileDirectoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot always false; the parent, when given, only supplies
        // LayoutParams for the root, and attaching happens separately below.
        View root = inflater.inflate(R.layout.fragment_file_directory, parent, false);
        // Passing true with a null parent throws a NullPointerException here, after inflation, so
        // attachToParent requires a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // Every path, attached or not, goes through bind, so an inflated layout that lacks a
        // required view fails here rather than later.
        return bind(root);
    }

    @NonNull
    public static FragmentFileDirectoryBinding bind(@NonNull View rootView) {
        // Declared outside the labelled block so that after a break it still holds the id that
        // failed, which the message below reports.
        int id;
        // Any break leaves this block and skips the return, falling through to the throw; the
        // return is reached only when every lookup found its view. Lookups run in field order, so
        // if several views are absent only the first one checked is named, for example
        // FabOptionsLayout before divider.
        missingId: {
            id = R.id.FabOptionsLayout;
            // The search covers views beneath rootView, and null means no descendant has this id.
            // A view with this id but of another class throws ClassCastException at this
            // assignment instead of breaking out.
            ConstraintLayout FabOptionsLayout = ViewBindings.findChildViewById(rootView, id);
            if (FabOptionsLayout == null) {
                break missingId;
            }

            // Ids here come from two resource classes, R and com.selrofen.pro.R. The id must match
            // the one the layout actually declares, or the lookup returns null and bind throws.
            id = com.selrofen.pro.R.id.addFileFab;
            FloatingActionButton addFileFab = ViewBindings.findChildViewById(rootView, id);
            if (addFileFab == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.addFileGroup;
            Group addFileGroup = ViewBindings.findChildViewById(rootView, id);
            if (addFileGroup == null) {
                break missingId;
            }

            id = R.id.addFileTextView;
            TextView addFileTextView = ViewBindings.findChildViewById(rootView, id);
            if (addFileTextView == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.addFolderFab;
            FloatingActionButton addFolderFab = ViewBindings.findChildViewById(rootView, id);
            if (addFolderFab == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.addFolderGroup;
            Group addFolderGroup = ViewBindings.findChildViewById(rootView, id);
            if (addFolderGroup == null) {
                break missingId;
            }

            id = R.id.addFolderTextView;
            TextView addFolderTextView = ViewBindings.findChildViewById(rootView, id);
            if (addFolderTextView == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.classificationBanner;
            // Looked up as a plain View because it holds another layout's views, then wrapped by
            // that layout's binding class below.
            View classificationBanner = ViewBindings.findChildViewById(rootView, id);
            if (classificationBanner == null) {
                break missingId;
            }
            // Runs only after the null check, so the nested bind always receives a non-null view;
            // the resulting binding is stored instead of the raw view.
            LayoutUnclassifiedBannerBinding binding_classificationBanner = LayoutUnclassifiedBannerBinding.bind(classificationBanner);

            id = R.id.directory_layout;
            ConstraintLayout directoryLayout = ViewBindings.findChildViewById(rootView, id);
            if (directoryLayout == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.divider;
            MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.emptyLayout;
            LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayout == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.emptyLayoutDescriptionText;
            TextView emptyLayoutDescriptionText = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayoutDescriptionText == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.emptyLayoutTitleText;
            TextView emptyLayoutTitleText = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayoutTitleText == null) {
                break missingId;
            }

            id = R.id.fab_progress;
            CircularProgressIndicator fabProgress = ViewBindings.findChildViewById(rootView, id);
            if (fabProgress == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.foldersList;
            AdvancedRecyclerView foldersList = ViewBindings.findChildViewById(rootView, id);
            if (foldersList == null) {
                break missingId;
            }

            // The root itself plays this role, so it is cast rather than searched for; a root of
            // another class throws ClassCastException here, not the missing-view exception.
            CoordinatorLayout fragmentRoot = (CoordinatorLayout) rootView;

            id = com.selrofen.pro.R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.progress_fab;
            FloatingActionButton progressFab = ViewBindings.findChildViewById(rootView, id);
            if (progressFab == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.progress_fab_layout;
            ConstraintLayout progressFabLayout = ViewBindings.findChildViewById(rootView, id);
            if (progressFabLayout == null) {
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

            id = com.selrofen.pro.R.id.transparentBackground;
            View transparentBackground = ViewBindings.findChildViewById(rootView, id);
            if (transparentBackground == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.uploadFab;
            FloatingActionButton uploadFab = ViewBindings.findChildViewById(rootView, id);
            if (uploadFab == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.uploadFileButton;
            MaterialButton uploadFileButton = ViewBindings.findChildViewById(rootView, id);
            if (uploadFileButton == null) {
                break missingId;
            }

            // Reached only with every lookup satisfied; the root is cast again for rootView, so
            // rootView and fragmentRoot hold the same object.
            return new FragmentFileDirectoryBinding((CoordinatorLayout) rootView, FabOptionsLayout,
                    addFileFab, addFileGroup, addFileTextView, addFolderFab, addFolderGroup,
                    addFolderTextView, binding_classificationBanner, directoryLayout, divider,
                    emptyLayout, emptyLayoutDescriptionText, emptyLayoutTitleText, fabProgress,
                    foldersList, fragmentRoot, progressBar, progressFab, progressFabLayout,
                    sortingCategory, sortingLayout, sortingOrder, topBarLayout,
                    transparentBackground, uploadFab, uploadFileButton);
        }
        // Turns the numeric id into its full resource name of package, type and entry, so a
        // missing divider gives a message ending in id/divider.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception is unchecked, so it propagates out of bind and either inflate overload to
        // their caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
