/*
 * Binds the preview layout: a ConstraintLayout root holding seven required children. Among them
 * are a ProtectedGifImageView, a file name and file size TextView pair, two ProgressBars and a
 * play ImageView. inflate builds layout_message_content_preview and forwards its root to bind,
 * which can also wrap a view inflated elsewhere. Each child is resolved once, in a fixed order,
 * and the resulting object only holds final references to them.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.views.ProtectedGifImageView;

public final class LayoutMessageContentPreviewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ProtectedGifImageView previewContentView;

    @NonNull
    public final ImageView previewErrorView;

    @NonNull
    public final TextView previewFileName;

    @NonNull
    public final TextView previewFileSize;

    /**
     * Both loading fields are ProgressBars told apart only by their ids, so swapping the two ids
     * in the layout would silently swap the fields.
     */
    @NonNull
    public final ProgressBar previewIndeterminateLoadingView;

    @NonNull
    public final ProgressBar previewLoadingView;

    @NonNull
    public final ImageView previewPlayButton;

    /**
     * Private; bind is the only caller, after each argument has passed its null check.
     */
    private LayoutMessageContentPreviewBinding(@NonNull ConstraintLayout rootView,
            @NonNull ProtectedGifImageView previewContentView, @NonNull ImageView previewErrorView,
            @NonNull TextView previewFileName, @NonNull TextView previewFileSize,
            @NonNull ProgressBar previewIndeterminateLoadingView,
            @NonNull ProgressBar previewLoadingView, @NonNull ImageView previewPlayButton) {
        this.rootView = rootView;
        this.previewContentView = previewContentView;
        this.previewErrorView = previewErrorView;
        this.previewFileName = previewFileName;
        this.previewFileSize = previewFileSize;
        this.previewIndeterminateLoadingView = previewIndeterminateLoadingView;
        this.previewLoadingView = previewLoadingView;
        this.previewPlayButton = previewPlayButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutMessageContentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes have no container to build layout
        // params from, and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutMessageContentPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching and adding afterwards keeps root pointing at the layout's
        // own root; a true flag with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.layout_message_content_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutMessageContentPreviewBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one is reported.
        int id;
        // id is written before every lookup, so after a break it names exactly the child that was
        // null.
        missingId: {
            id = R.id.previewContentView;
            ProtectedGifImageView previewContentView = ViewBindings.findChildViewById(rootView, id);
            if (previewContentView == null) {
                break missingId;
            }

            id = R.id.previewErrorView;
            ImageView previewErrorView = ViewBindings.findChildViewById(rootView, id);
            if (previewErrorView == null) {
                break missingId;
            }

            id = R.id.previewFileName;
            TextView previewFileName = ViewBindings.findChildViewById(rootView, id);
            if (previewFileName == null) {
                break missingId;
            }

            id = R.id.previewFileSize;
            TextView previewFileSize = ViewBindings.findChildViewById(rootView, id);
            if (previewFileSize == null) {
                break missingId;
            }

            id = R.id.previewIndeterminateLoadingView;
            ProgressBar previewIndeterminateLoadingView = ViewBindings.findChildViewById(rootView, id);
            if (previewIndeterminateLoadingView == null) {
                break missingId;
            }

            id = R.id.previewLoadingView;
            ProgressBar previewLoadingView = ViewBindings.findChildViewById(rootView, id);
            if (previewLoadingView == null) {
                break missingId;
            }

            id = R.id.previewPlayButton;
            ImageView previewPlayButton = ViewBindings.findChildViewById(rootView, id);
            if (previewPlayButton == null) {
                break missingId;
            }

            // Casts the root to ConstraintLayout; a root of another type throws ClassCastException
            // here, after all seven lookups succeeded.
            return new LayoutMessageContentPreviewBinding((ConstraintLayout) rootView,
                    previewContentView, previewErrorView, previewFileName, previewFileSize,
                    previewIndeterminateLoadingView, previewLoadingView, previewPlayButton);
        }
        // Resolves the failing id to its full resource name, e.g. package:id/previewPlayButton,
        // for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
