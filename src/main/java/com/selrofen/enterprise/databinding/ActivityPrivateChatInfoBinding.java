/*
 * Binds the private chat info layout, whose one required view is a FrameLayout container under a
 * RelativeLayout root. inflate creates the tree from the layout resource and passes it to bind.
 * bind looks the container up once; if it is found, bind returns a binding holding the container
 * and the root, and otherwise it throws an exception naming the missing ID.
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
 * Class used to access views in the activity_private_chat_info.xml layout file.
 */
public final class ActivityPrivateChatInfoBinding implements ViewBinding {

    /**
     * The root must be a RelativeLayout, since bind casts the given view to that class.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Never null on a built binding, because bind throws when the container is absent.
     */
    @NonNull
    public final FrameLayout privateChatInfoActivityContainer;

    private ActivityPrivateChatInfoBinding(@NonNull RelativeLayout rootView,
        @NonNull FrameLayout privateChatInfoActivityContainer) {
        this.rootView = rootView;
        this.privateChatInfoActivityContainer = privateChatInfoActivityContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPrivateChatInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the layout_* attributes on the XML root are ignored and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPrivateChatInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_private_chat_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPrivateChatInfoBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.private_chat_info_activity_container;
            // findChildViewById looks below rootView, not at rootView itself; null sends control
            // to the error code after the block.
            FrameLayout privateChatInfoActivityContainer = ViewBindings.<FrameLayout>findChildViewById(rootView, id);
            if (privateChatInfoActivityContainer == null) {
                break missingId;
            }

            // The root cast is reached only once the container exists; a root of another class
            // throws ClassCastException here.
            return new ActivityPrivateChatInfoBinding((RelativeLayout) rootView,
                    privateChatInfoActivityContainer);
        }
        // Reports the container's resource name. If the ID itself is unknown to the resources,
        // getResourceName throws Resources.NotFoundException first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
