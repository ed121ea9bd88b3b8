/*
 * Gives typed, non-null access to the seven child views of the fragment_file_management layout,
 * whose root must be a LinearLayout. The inflate overloads inflate that layout, optionally add it
 * to a parent, and pass it to bind, which finds each child by id in declaration order and builds
 * the holder through the private constructor. A child that cannot be found stops bind with a
 * NullPointerException naming its id, so no partly filled instance is returned.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

/**
 * Has no public constructor, so every instance passes through bind's lookups first.
 */
public final class FragmentFileManagementBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout deleteAllButton;

    @NonNull
    public final LinearLayout deleteUnusedButton;

    @NonNull
    public final AdvancedRecyclerView fileList;

    @NonNull
    public final ConstraintLayout headerContainer;

    @NonNull
    public final TextView totalFileCountText;

    @NonNull
    public final TextView totalFileSizeText;

    @NonNull
    public final TextView totalTempFileSizeText;

    /**
     * Stores its arguments without checks; bind has already rejected any null.
     */
    private FragmentFileManagementBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout deleteAllButton, @NonNull LinearLayout deleteUnusedButton,
            @NonNull AdvancedRecyclerView fileList, @NonNull ConstraintLayout headerContainer,
            @NonNull TextView totalFileCountText, @NonNull TextView totalFileSizeText,
            @NonNull TextView totalTempFileSizeText) {
        this.rootView = rootView;
        this.deleteAllButton = deleteAllButton;
        this.deleteUnusedButton = deleteUnusedButton;
        this.fileList = fileList;
        this.headerContainer = headerContainer;
        this.totalFileCountText = totalFileCountText;
        this.totalFileSizeText = totalFileSizeText;
        this.totalTempFileSizeText = totalTempFileSizeText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFileManagementBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the returned root is detached and has no
        // parent-based LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFileManagementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here; the parent only informs the root's LayoutParams, and
        // the addView call below does the attaching.
        View root = inflater.inflate(R.layout.fragment_file_management, parent, false);
        if (attachToParent) {
            // Throws a NullPointerException when attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFileManagementBinding bind(@NonNull View rootView) {
        int id;
        // A break leaves this labelled block with id still set to the failed lookup, skipping the
        // return and reaching the throw.
        missingId: {
            id = com.selrofen.pro.R.id.deleteAllButton;
            LinearLayout deleteAllButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteAllButton == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.deleteUnusedButton;
            LinearLayout deleteUnusedButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteUnusedButton == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.fileList;
            AdvancedRecyclerView fileList = ViewBindings.findChildViewById(rootView, id);
            if (fileList == null) {
                break missingId;
            }

            // This id comes from R, while the others in this method come from com.selrofen.pro.R. The
            // layout must declare the same id or the lookup fails.
            id = R.id.headerContainer;
            ConstraintLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
            if (headerContainer == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.totalFileCountText;
            TextView totalFileCountText = ViewBindings.findChildViewById(rootView, id);
            if (totalFileCountText == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.totalFileSizeText;
            TextView totalFileSizeText = ViewBindings.findChildViewById(rootView, id);
            if (totalFileSizeText == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.totalTempFileSizeText;
            TextView totalTempFileSizeText = ViewBindings.findChildViewById(rootView, id);
            if (totalTempFileSizeText == null) {
                break missingId;
            }

            // Casting the root to LinearLayout throws ClassCastException if the layout's top view
            // is another class, even though all children were found.
            return new FragmentFileManagementBinding((LinearLayout) rootView, deleteAllButton,
                    deleteUnusedButton, fileList, headerContainer, totalFileCountText,
                    totalFileSizeText, totalTempFileSizeText);
        }
        // Builds the message from the resource name of the last id tried, for example one ending
        // in id/fileList when the list is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
