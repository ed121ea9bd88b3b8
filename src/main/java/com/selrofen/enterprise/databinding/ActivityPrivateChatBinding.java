/*
 * Binds the private chat layout, which has one required view, a FrameLayout container, under a
 * RelativeLayout root. inflate builds the tree from the layout resource and calls bind. bind
 * either finds the container and returns a binding holding both views, or throws an exception that
 * names the container's resource ID.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

/**
 * Class used to access views in the activity_private_chat.xml layout file.
 */
public final class ActivityPrivateChatBinding implements ViewBinding {

    /**
     * bind casts the given view to RelativeLayout, so the layout's root element must be that
     * class.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout fragmentContainer;

    private ActivityPrivateChatBinding(@NonNull RelativeLayout rootView,
        @NonNull FrameLayout fragmentContainer) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPrivateChatBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root's layout_* attributes are ignored and the view stays
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPrivateChatBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_private_chat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPrivateChatBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.fragment_container;
            // Searches only the descendants of rootView; a null result means the container is
            // missing and triggers the error path.
            FrameLayout fragmentContainer = ViewBindings.<FrameLayout>findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            // The root cast runs only after the container is found; a root of another class throws
            // ClassCastException.
            return new ActivityPrivateChatBinding((RelativeLayout) rootView, fragmentContainer);
        }
        // Turns the failing ID into its resource name for the exception message. An ID unknown to
        // the resources makes this call throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
