/*
 * Binds the photo message layout: a RelativeLayout root with three required children, a
 * ProtectedGifImageView, an error ImageView and a loading ProgressBar. inflate builds
 * layout_message_content_photo and passes its root to bind. bind looks the children up in that
 * order and fails on the first absent one.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.views.ProtectedGifImageView;

public final class LayoutMessageContentPhotoBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ProtectedGifImageView imageContentView;

    @NonNull
    public final ImageView imageErrorView;

    @NonNull
    public final ProgressBar imageLoadingView;

    private LayoutMessageContentPhotoBinding(@NonNull RelativeLayout rootView,
            @NonNull ProtectedGifImageView imageContentView, @NonNull ImageView imageErrorView,
            @NonNull ProgressBar imageLoadingView) {
        this.rootView = rootView;
        this.imageContentView = imageContentView;
        this.imageErrorView = imageErrorView;
        this.imageLoadingView = imageLoadingView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutMessageContentPhotoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutMessageContentPhotoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so root is the layout's own root; attaching happens on the
        // next line and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.layout_message_content_photo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutMessageContentPhotoBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one is reported.
        int id;
        // A break leaves id set to the child that was not found; falling out of the block always
        // ends in the throw.
        missingId: {
            id = R.id.imageContentView;
            // The ProtectedGifImageView type is enforced at this assignment, so a different view
            // class under this id throws ClassCastException rather than the missing-view message.
            ProtectedGifImageView imageContentView = ViewBindings.findChildViewById(rootView, id);
            if (imageContentView == null) {
                break missingId;
            }

            id = R.id.imageErrorView;
            ImageView imageErrorView = ViewBindings.findChildViewById(rootView, id);
            if (imageErrorView == null) {
                break missingId;
            }

            id = R.id.imageLoadingView;
            ProgressBar imageLoadingView = ViewBindings.findChildViewById(rootView, id);
            if (imageLoadingView == null) {
                break missingId;
            }

            // Reached only when all three lookups succeed; the cast requires the root to be a
            // RelativeLayout.
            return new LayoutMessageContentPhotoBinding((RelativeLayout) rootView,
                    imageContentView, imageErrorView, imageLoadingView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
