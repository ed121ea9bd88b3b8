/*
 * Binds the pro registration layout: an app logo, a FrameLayout container and four guidelines, all
 * required, with the root also exposed through a public root field. inflate creates the tree from
 * the layout resource and hands it to bind. bind looks the six views up in order and throws,
 * naming the first ID not found; otherwise it builds a binding that holds them together with the
 * root.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

/**
 * Class used to access views in the activity_pro_registration.xml layout file.
 */
public final class ActivityProRegistrationBinding implements ViewBinding {

    /**
     * bind casts the given view to ConstraintLayout, so the layout's root element must be that
     * class.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Like the container and the guidelines, always non-null on a built binding, because bind
     * throws when the view is absent.
     */
    @NonNull
    public final ImageView appLogo;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final Guideline guidelineBottom;

    @NonNull
    public final Guideline guidelineLeft;

    @NonNull
    public final Guideline guidelineRight;

    @NonNull
    public final Guideline guidelineTop;

    /** The root view itself. */
    @NonNull
    public final ConstraintLayout root;

    /**
     * bind passes the same object as rootView and root, so getRoot() and the root field refer to
     * one view.
     */
    private ActivityProRegistrationBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView appLogo, @NonNull FrameLayout container,
        @NonNull Guideline guidelineBottom, @NonNull Guideline guidelineLeft,
        @NonNull Guideline guidelineRight, @NonNull Guideline guidelineTop,
        @NonNull ConstraintLayout root) {
        this.rootView = rootView;
        this.appLogo = appLogo;
        this.container = container;
        this.guidelineBottom = guidelineBottom;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
        this.guidelineTop = guidelineTop;
        this.root = root;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityProRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout_* attributes are ignored and the view is
        // not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityProRegistrationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_pro_registration, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order: logo, container, then the guidelines bottom, left, right and
     * top. For example, if only guidelineRight is missing, the message names guidelineRight.
     */
    @NonNull
    public static ActivityProRegistrationBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a break it still holds the ID that was not found.
        int id;
        missingId: {
            id = com.selrofen.pro.R.id.appLogo;
            ImageView appLogo = ViewBindings.<ImageView>findChildViewById(rootView, id);
            if (appLogo == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.container;
            FrameLayout container = ViewBindings.<FrameLayout>findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.guidelineBottom;
            Guideline guidelineBottom = ViewBindings.<Guideline>findChildViewById(rootView, id);
            if (guidelineBottom == null) {
                break missingId;
            }

            id = R.id.guidelineLeft;
            Guideline guidelineLeft = ViewBindings.<Guideline>findChildViewById(rootView, id);
            if (guidelineLeft == null) {
                break missingId;
            }

            id = R.id.guidelineRight;
            Guideline guidelineRight = ViewBindings.<Guideline>findChildViewById(rootView, id);
            if (guidelineRight == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.guidelineTop;
            Guideline guidelineTop = ViewBindings.<Guideline>findChildViewById(rootView, id);
            if (guidelineTop == null) {
                break missingId;
            }

            // This is the same reference as rootView, cast once here and again in the constructor
            // call. Either cast throws ClassCastException if the layout root is not a
            // ConstraintLayout.
            ConstraintLayout root = (ConstraintLayout) rootView;

            return new ActivityProRegistrationBinding((ConstraintLayout) rootView, appLogo,
                    container, guidelineBottom, guidelineLeft, guidelineRight, guidelineTop, root);
        }
        // Resolves the failing ID to its resource name for the message. An ID unknown to the
        // resources makes getResourceName throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
