/*
 * Binds the onboarding layout's views. Only the fragment container is required; the card view, the
 * two guidelines and the logo are stored as null when the inflated layout lacks them. inflate
 * builds the tree and calls bind, which throws only when the container is missing. Code that uses
 * the four @Nullable fields must check them for null first.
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

import com.google.android.material.card.MaterialCardView;
import com.selrofen.enterprise.R;

/**
 * Class used to access views in the activity_newonboarding.xml layout file.
 */
public final class ActivityNewonboardingBinding implements ViewBinding {

    /**
     * The root must be a ConstraintLayout, because bind casts the given view to that class.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Null when the inflated tree has no view with this ID. bind stores the result without
     * failing.
     */
    @Nullable
    public final MaterialCardView contentCardView;

    @Nullable
    public final Guideline endGuideline;

    /**
     * The only view field that bind guarantees to be non-null.
     */
    @NonNull
    public final FrameLayout fragmentContainer;

    @Nullable
    public final Guideline startGuideline;

    @Nullable
    public final ImageView selrofenLogo;

    private ActivityNewonboardingBinding(@NonNull ConstraintLayout rootView,
        @Nullable MaterialCardView contentCardView, @Nullable Guideline endGuideline,
        @NonNull FrameLayout fragmentContainer, @Nullable Guideline startGuideline,
        @Nullable ImageView selrofenLogo) {
        this.rootView = rootView;
        this.contentCardView = contentCardView;
        this.endGuideline = endGuideline;
        this.fragmentContainer = fragmentContainer;
        this.startGuideline = startGuideline;
        this.selrofenLogo = selrofenLogo;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNewonboardingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout_* attributes are ignored and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNewonboardingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_newonboarding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityNewonboardingBinding bind(@NonNull View rootView) {
        // Assigned only for the fragment container lookup. That is the sole lookup that can break
        // out of the block, so any error names that ID.
        int id;
        missingId: {
            // Only the fragment container is required; the other views may be absent.
            MaterialCardView contentCardView = ViewBindings.<MaterialCardView>findChildViewById(rootView, R.id.contentCardView);

            // Optional lookups pass their ID directly and leave id untouched, since a null result
            // is kept rather than reported.
            Guideline endGuideline = ViewBindings.<Guideline>findChildViewById(rootView, R.id.endGuideline);

            id = com.selrofen.pro.R.id.fragmentContainer;
            FrameLayout fragmentContainer = ViewBindings.<FrameLayout>findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            Guideline startGuideline = ViewBindings.<Guideline>findChildViewById(rootView, R.id.startGuideline);

            ImageView selrofenLogo = ViewBindings.<ImageView>findChildViewById(rootView, com.selrofen.pro.R.id.selrofenLogo);

            // Reached whenever the container exists, whatever the four optional views resolved to.
            // The root must be a ConstraintLayout or this cast throws.
            return new ActivityNewonboardingBinding((ConstraintLayout) rootView, contentCardView,
                    endGuideline, fragmentContainer, startGuideline, selrofenLogo);
        }
        // Runs only when fragmentContainer was not found. getResourceName turns its ID into the
        // resource name shown in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
