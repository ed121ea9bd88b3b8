/*
 * Binds the fragment_invite_native_contacts layout, giving typed access to its invite button and
 * contact list below a ConstraintLayout root. inflate builds the tree and optionally attaches it,
 * then bind finds both children by id, button first; a missing one throws a NullPointerException
 * naming it.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

public final class FragmentInviteNativeContactsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button inviteButton;

    @NonNull
    public final AdvancedRecyclerView nativeContactList;

    /**
     * Only bind calls this, after both lookups succeeded.
     */
    private FragmentInviteNativeContactsBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button inviteButton, @NonNull AdvancedRecyclerView nativeContactList) {
        this.rootView = rootView;
        this.inviteButton = inviteButton;
        this.nativeContactList = nativeContactList;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentInviteNativeContactsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentInviteNativeContactsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attaches during inflation; a true attachToParent adds the root afterwards and
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_invite_native_contacts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentInviteNativeContactsBinding bind(@NonNull View rootView) {
        int id;
        // The button is checked first, so if both views are absent the message names inviteButton.
        missingId: {
            id = com.selrofen.pro.R.id.inviteButton;
            Button inviteButton = ViewBindings.findChildViewById(rootView, id);
            if (inviteButton == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.nativeContactList;
            AdvancedRecyclerView nativeContactList = ViewBindings.findChildViewById(rootView, id);
            if (nativeContactList == null) {
                break missingId;
            }

            // Both children exist here; the root cast throws ClassCastException if the layout's
            // top view is not a ConstraintLayout.
            return new FragmentInviteNativeContactsBinding((ConstraintLayout) rootView, inviteButton,
                    nativeContactList);
        }
        // id still holds the value from the lookup that broke out, which names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
