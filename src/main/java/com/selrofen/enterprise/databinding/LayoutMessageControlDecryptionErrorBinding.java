/*
 * Binds the decryption-error control message layout: a RelativeLayout root with eight required
 * children. They include inner RelativeLayout and LinearLayout containers, several TextViews, an
 * ImageView, and a date header wrapped in its own LayoutMessageDateHeaderBinding. inflate builds
 * layout_message_control_decryption_error and passes the root to bind. bind checks each child in a
 * fixed order and stops at the first absent one, so a returned object always has every field set.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutMessageControlDecryptionErrorBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView controlMessageText;

    @NonNull
    public final LinearLayout errorLayout;

    @NonNull
    public final TextView errorText;

    /**
     * A child RelativeLayout, distinct from rootView, which is also a RelativeLayout but is kept
     * private.
     */
    @NonNull
    public final RelativeLayout messageContainer;

    @NonNull
    public final LinearLayout messageContent;

    /**
     * Stores the nested binding for the date header, not the header View itself.
     */
    @NonNull
    public final LayoutMessageDateHeaderBinding messageDateContainer;

    @NonNull
    public final ImageView messageErrorImage;

    @NonNull
    public final TextView messageErrorText;

    private LayoutMessageControlDecryptionErrorBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView controlMessageText, @NonNull LinearLayout errorLayout,
            @NonNull TextView errorText, @NonNull RelativeLayout messageContainer,
            @NonNull LinearLayout messageContent,
            @NonNull LayoutMessageDateHeaderBinding messageDateContainer,
            @NonNull ImageView messageErrorImage, @NonNull TextView messageErrorText) {
        this.rootView = rootView;
        this.controlMessageText = controlMessageText;
        this.errorLayout = errorLayout;
        this.errorText = errorText;
        this.messageContainer = messageContainer;
        this.messageContent = messageContent;
        this.messageDateContainer = messageDateContainer;
        this.messageErrorImage = messageErrorImage;
        this.messageErrorText = messageErrorText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutMessageControlDecryptionErrorBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Null parent: no container layout params and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutMessageControlDecryptionErrorBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated with attach set to false, so root stays the layout's own root; the
        // manual addView below needs a non-null parent when attachToParent is true.
        View root =
                inflater.inflate(R.layout.layout_message_control_decryption_error, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutMessageControlDecryptionErrorBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one is reported.
        int id;
        // On a break, id still holds the id of the child that was null, which the throw below
        // turns into a name.
        missingId: {
            id = R.id.controlMessageText;
            TextView controlMessageText = ViewBindings.findChildViewById(rootView, id);
            if (controlMessageText == null) {
                break missingId;
            }

            id = R.id.errorLayout;
            LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
            if (errorLayout == null) {
                break missingId;
            }

            // Uses com.selrofen.pro.R for this id instead of the imported R, so that id must match
            // the layout's.
            id = com.selrofen.pro.R.id.errorText;
            TextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = R.id.messageContainer;
            RelativeLayout messageContainer = ViewBindings.findChildViewById(rootView, id);
            if (messageContainer == null) {
                break missingId;
            }

            id = R.id.messageContent;
            LinearLayout messageContent = ViewBindings.findChildViewById(rootView, id);
            if (messageContent == null) {
                break missingId;
            }

            id = R.id.messageDateContainer;
            // Looked up as a plain View and checked for null before
            // LayoutMessageDateHeaderBinding.bind wraps it, so the nested bind is never handed
            // null.
            View messageDateContainer = ViewBindings.findChildViewById(rootView, id);
            if (messageDateContainer == null) {
                break missingId;
            }
            // Any exception from the nested bind propagates directly and does not pass through
            // this method's id-to-name reporting.
            LayoutMessageDateHeaderBinding binding_messageDateContainer =
                    LayoutMessageDateHeaderBinding.bind(messageDateContainer);

            id = R.id.messageErrorImage;
            ImageView messageErrorImage = ViewBindings.findChildViewById(rootView, id);
            if (messageErrorImage == null) {
                break missingId;
            }

            id = R.id.messageErrorText;
            TextView messageErrorText = ViewBindings.findChildViewById(rootView, id);
            if (messageErrorText == null) {
                break missingId;
            }

            // Passes the nested date header binding in place of its view; the root must be a
            // RelativeLayout for the cast to succeed.
            return new LayoutMessageControlDecryptionErrorBinding((RelativeLayout) rootView,
                    controlMessageText, errorLayout, errorText, messageContainer, messageContent,
                    binding_messageDateContainer, messageErrorImage, messageErrorText);
        }
        // For example, an absent messageErrorText view produces a message ending in
        // :id/messageErrorText.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown instead of returning, so callers never receive a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
