/*
 * Binds the fragment_invite_new_contacts layout: a ConstraintLayout root holding an email input
 * container, its scroll view and an invite button. inflate creates the tree and, when asked, adds
 * it to a parent before passing it to bind. bind looks the three children up by id in order and
 * constructs the holder, or throws a NullPointerException naming the first id it could not find.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class FragmentInviteNewContactsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout emailInputList;

    @NonNull
    public final ScrollView emailScrollView;

    @NonNull
    public final Button inviteButton;

    /**
     * Reached only from bind, which guarantees each argument is non-null.
     */
    private FragmentInviteNewContactsBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout emailInputList, @NonNull ScrollView emailScrollView,
            @NonNull Button inviteButton) {
        this.rootView = rootView;
        this.emailInputList = emailInputList;
        this.emailScrollView = emailScrollView;
        this.inviteButton = inviteButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentInviteNewContactsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentInviteNewContactsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so attaching is a separate step; with attachToParent true the
        // parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.fragment_invite_new_contacts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentInviteNewContactsBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run emailInputList, emailScrollView, inviteButton; the first absent one breaks
        // out with its value kept in id.
        missingId: {
            id = com.selrofen.pro.R.id.emailInputList;
            LinearLayout emailInputList = ViewBindings.findChildViewById(rootView, id);
            if (emailInputList == null) {
                break missingId;
            }

            // This id comes from R, unlike its neighbours, which come from com.selrofen.pro.R. The
            // layout must declare a matching id.
            id = R.id.emailScrollView;
            ScrollView emailScrollView = ViewBindings.findChildViewById(rootView, id);
            if (emailScrollView == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.inviteButton;
            Button inviteButton = ViewBindings.findChildViewById(rootView, id);
            if (inviteButton == null) {
                break missingId;
            }

            // All three were found; a root that is not a ConstraintLayout throws
            // ClassCastException at this cast.
            return new FragmentInviteNewContactsBinding((ConstraintLayout) rootView, emailInputList,
                    emailScrollView, inviteButton);
        }
        // getResourceName turns the kept id into its full name, for example one ending in
        // id/inviteButton when the button is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
