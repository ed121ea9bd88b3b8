/*
 * Binds the text message layout, a ConstraintLayout root with seven required children. Five of
 * them are stored as plain views. replyMessageLayout and translationLayout are found as plain
 * Views and then wrapped through the bind methods of their own binding classes, so this binding
 * composes two nested bindings. inflate creates layout_message_content_text and forwards its root
 * to bind, which checks children in a fixed order and throws on the first that is absent.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutMessageContentTextBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout linksLayout;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final LinearLayout messageTextLayout;

    /**
     * Holds the nested binding object rather than the reply View that bind found.
     */
    @NonNull
    public final LayoutMessageReplyTextBinding replyMessageLayout;

    @NonNull
    public final TextView translatedSourceLanguage;

    @NonNull
    public final LayoutMessageTranslatedTextBinding translationLayout;

    @NonNull
    public final ImageView truncateMessageButton;

    private LayoutMessageContentTextBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout linksLayout, @NonNull TextView messageText,
            @NonNull LinearLayout messageTextLayout,
            @NonNull LayoutMessageReplyTextBinding replyMessageLayout,
            @NonNull TextView translatedSourceLanguage,
            @NonNull LayoutMessageTranslatedTextBinding translationLayout,
            @NonNull ImageView truncateMessageButton) {
        this.rootView = rootView;
        this.linksLayout = linksLayout;
        this.messageText = messageText;
        this.messageTextLayout = messageTextLayout;
        this.replyMessageLayout = replyMessageLayout;
        this.translatedSourceLanguage = translatedSourceLanguage;
        this.translationLayout = translationLayout;
        this.truncateMessageButton = truncateMessageButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutMessageContentTextBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root is neither attached nor given container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutMessageContentTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The attach flag is always false here; the optional addView below does the attaching, and
        // it dereferences parent, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_message_content_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutMessageContentTextBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one is reported.
        int id;
        // Breaking out skips the return and lands on the throw, with id holding the last id tried.
        missingId: {
            id = R.id.linksLayout;
            LinearLayout linksLayout = ViewBindings.findChildViewById(rootView, id);
            if (linksLayout == null) {
                break missingId;
            }

            // This id comes from com.selrofen.pro.R rather than the imported R, and it must equal the
            // id used in the layout.
            id = com.selrofen.pro.R.id.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.messageTextLayout;
            LinearLayout messageTextLayout = ViewBindings.findChildViewById(rootView, id);
            if (messageTextLayout == null) {
                break missingId;
            }

            id = R.id.replyMessageLayout;
            // Found as a plain View because its concrete handling is left to the nested binding's
            // bind on the next step.
            View replyMessageLayout = ViewBindings.findChildViewById(rootView, id);
            if (replyMessageLayout == null) {
                break missingId;
            }
            // Wrapped only after the null check, so the nested bind never receives null; if the
            // nested bind throws, it does so by itself, without this method's id and message.
            LayoutMessageReplyTextBinding binding_replyMessageLayout = LayoutMessageReplyTextBinding.bind(replyMessageLayout);

            id = R.id.translatedSourceLanguage;
            TextView translatedSourceLanguage = ViewBindings.findChildViewById(rootView, id);
            if (translatedSourceLanguage == null) {
                break missingId;
            }

            id = R.id.translationLayout;
            View translationLayout = ViewBindings.findChildViewById(rootView, id);
            if (translationLayout == null) {
                break missingId;
            }
            // Same two-step pattern as the reply layout: a null check on the container view, then
            // a nested bind into LayoutMessageTranslatedTextBinding.
            LayoutMessageTranslatedTextBinding binding_translationLayout = LayoutMessageTranslatedTextBinding.bind(translationLayout);

            id = R.id.truncateMessageButton;
            ImageView truncateMessageButton = ViewBindings.findChildViewById(rootView, id);
            if (truncateMessageButton == null) {
                break missingId;
            }

            // Passes the nested binding objects, not the Views, in the constructor's parameter
            // order; the root must be a ConstraintLayout for the cast to succeed.
            return new LayoutMessageContentTextBinding((ConstraintLayout) rootView, linksLayout,
                    messageText, messageTextLayout, binding_replyMessageLayout,
                    translatedSourceLanguage, binding_translationLayout, truncateMessageButton);
        }
        // Maps the id left by the break to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
