/*
 * Binds the views of the location screen's layout to typed fields, so callers can reach them
 * without repeated lookups. Both inflate methods create the view tree from the layout resource and
 * pass it to bind. bind looks up each of the nineteen child views by ID and stops at the first one
 * that is missing; otherwise it passes all of them, with the root, to the private constructor.
 * Every field is final and set once in that constructor, so a binding always refers to the single
 * view tree it was built from. Callers use getRoot to get the top-level view, for example to set
 * it as a screen's content.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selrofen.enterprise.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Class used to access views in the activity_location.xml layout file.
 */
public final class ActivityLocationBinding implements ViewBinding {

    /**
     * Top-level view of the tree. bind casts the view it is given to LinearLayout, so the layout's
     * root element must be that class or binding fails with a ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each public view field is required. bind throws before construction if any one of them is
     * absent, so none of these fields is ever null on a built binding.
     */
    @NonNull
    public final Button confirmShareLiveLocationButton;

    @NonNull
    public final Button confirmShareStaticLocationButton;

    @NonNull
    public final View divider;

    @NonNull
    public final Button liveLocation1HourButton;

    @NonNull
    public final Button liveLocation8HoursButton;

    @NonNull
    public final LinearLayout liveLocationButtonLayout;

    @NonNull
    public final ConstraintLayout liveLocationControlsLayout;

    @NonNull
    public final Button liveLocationEndOfDayButton;

    @NonNull
    public final TextView liveLocationHeader;

    @NonNull
    public final TextView liveLocationHeaderText;

    @NonNull
    public final ImageView liveLocationIcon;

    @NonNull
    public final ConstraintLayout liveLocationLayout;

    @NonNull
    public final LinearLayout locationControlsLayout;

    /**
     * The view under this ID must be a CircleImageView or a subclass. The typed local variable in
     * bind adds a cast, so a view of another class makes bind throw a ClassCastException rather
     * than return a binding.
     */
    @NonNull
    public final CircleImageView resetMapMarkerButton;

    /**
     * As with the other typed fields, the layout must declare a FloatingActionButton (or subclass)
     * under this ID for bind to succeed.
     */
    @NonNull
    public final FloatingActionButton sendLiveLocationButton;

    @NonNull
    public final TextView staticLocationHeader;

    @NonNull
    public final ImageView staticLocationIcon;

    @NonNull
    public final TextView staticLocationText;

    @NonNull
    public final LinearLayout staticLocationTextLayout;

    private ActivityLocationBinding(@NonNull LinearLayout rootView,
        @NonNull Button confirmShareLiveLocationButton,
        @NonNull Button confirmShareStaticLocationButton, @NonNull View divider,
        @NonNull Button liveLocation1HourButton, @NonNull Button liveLocation8HoursButton,
        @NonNull LinearLayout liveLocationButtonLayout,
        @NonNull ConstraintLayout liveLocationControlsLayout,
        @NonNull Button liveLocationEndOfDayButton, @NonNull TextView liveLocationHeader,
        @NonNull TextView liveLocationHeaderText, @NonNull ImageView liveLocationIcon,
        @NonNull ConstraintLayout liveLocationLayout,
        @NonNull LinearLayout locationControlsLayout,
        @NonNull CircleImageView resetMapMarkerButton,
        @NonNull FloatingActionButton sendLiveLocationButton,
        @NonNull TextView staticLocationHeader, @NonNull ImageView staticLocationIcon,
        @NonNull TextView staticLocationText,
        @NonNull LinearLayout staticLocationTextLayout) {
        this.rootView = rootView;
        this.confirmShareLiveLocationButton = confirmShareLiveLocationButton;
        this.confirmShareStaticLocationButton = confirmShareStaticLocationButton;
        this.divider = divider;
        this.liveLocation1HourButton = liveLocation1HourButton;
        this.liveLocation8HoursButton = liveLocation8HoursButton;
        this.liveLocationButtonLayout = liveLocationButtonLayout;
        this.liveLocationControlsLayout = liveLocationControlsLayout;
        this.liveLocationEndOfDayButton = liveLocationEndOfDayButton;
        this.liveLocationHeader = liveLocationHeader;
        this.liveLocationHeaderText = liveLocationHeaderText;
        this.liveLocationIcon = liveLocationIcon;
        this.liveLocationLayout = liveLocationLayout;
        this.locationControlsLayout = locationControlsLayout;
        this.resetMapMarkerButton = resetMapMarkerButton;
        this.sendLiveLocationButton = sendLiveLocationButton;
        this.staticLocationHeader = staticLocationHeader;
        this.staticLocationIcon = staticLocationIcon;
        this.staticLocationText = staticLocationText;
        this.staticLocationTextLayout = staticLocationTextLayout;
    }

    /**
     * Returns the same LinearLayout that was handed to bind. It narrows ViewBinding's View return
     * type so callers need no cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and without attaching. With a null parent, LayoutInflater ignores
     * the layout_* attributes on the XML root element, so the caller's container decides the
     * root's size.
     */
    @NonNull
    public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to inflate only so that it can generate LayoutParams for the root.
     * Attaching is always left to the explicit addView below, which means attachToParent true
     * needs a non-null parent.
     */
    @NonNull
    public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_location, parent, false);
        if (attachToParent) {
            // addView appends the root as the parent's last child. It does this before bind runs,
            // so a missing required view still throws after the tree is already attached.
            parent.addView(root);
        }
        // bind resolves the child views of the tree just inflated, and the returned binding's
        // getRoot is that same root.
        return bind(root);
    }

    /**
     * Works on any already inflated tree of this layout. It checks the IDs in a fixed order, and
     * the first one not found decides the exception message.
     */
    @NonNull
    public static ActivityLocationBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress. After a break it still names the view that was
        // not found, which the code after the labeled block reports.
        int id;
        // Labeled block: each failed lookup breaks out to the error code that follows the block.
        // The only normal exit is the return at its end.
        missingId: {
            id = com.selrofen.pro.R.id.confirmShareLiveLocationButton;
            // findChildViewById searches the children of rootView and their descendants, not
            // rootView itself. A null result means no view with this ID exists below the root.
            Button confirmShareLiveLocationButton = ViewBindings.<Button>findChildViewById(rootView, id);
            if (confirmShareLiveLocationButton == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.confirmShareStaticLocationButton;
            Button confirmShareStaticLocationButton = ViewBindings.<Button>findChildViewById(rootView, id);
            if (confirmShareStaticLocationButton == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.liveLocation1HourButton;
            Button liveLocation1HourButton = ViewBindings.<Button>findChildViewById(rootView, id);
            if (liveLocation1HourButton == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.liveLocation8HoursButton;
            Button liveLocation8HoursButton = ViewBindings.<Button>findChildViewById(rootView, id);
            if (liveLocation8HoursButton == null) {
                break missingId;
            }

            id = R.id.liveLocationButtonLayout;
            LinearLayout liveLocationButtonLayout = ViewBindings.<LinearLayout>findChildViewById(rootView, id);
            if (liveLocationButtonLayout == null) {
                break missingId;
            }

            // Like every lookup here, this one runs only when all earlier views were found. For
            // example, if liveLocationLayout is also missing, only the first missing ID in this
            // order is reported.
            id = com.selrofen.pro.R.id.liveLocationControlsLayout;
            ConstraintLayout liveLocationControlsLayout = ViewBindings.<ConstraintLayout>findChildViewById(rootView, id);
            if (liveLocationControlsLayout == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.liveLocationEndOfDayButton;
            Button liveLocationEndOfDayButton = ViewBindings.<Button>findChildViewById(rootView, id);
            if (liveLocationEndOfDayButton == null) {
                break missingId;
            }

            id = R.id.liveLocationHeader;
            TextView liveLocationHeader = ViewBindings.<TextView>findChildViewById(rootView, id);
            if (liveLocationHeader == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.liveLocationHeaderText;
            TextView liveLocationHeaderText = ViewBindings.<TextView>findChildViewById(rootView, id);
            if (liveLocationHeaderText == null) {
                break missingId;
            }

            id = R.id.liveLocationIcon;
            ImageView liveLocationIcon = ViewBindings.<ImageView>findChildViewById(rootView, id);
            if (liveLocationIcon == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.liveLocationLayout;
            ConstraintLayout liveLocationLayout = ViewBindings.<ConstraintLayout>findChildViewById(rootView, id);
            if (liveLocationLayout == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.locationControlsLayout;
            LinearLayout locationControlsLayout = ViewBindings.<LinearLayout>findChildViewById(rootView, id);
            if (locationControlsLayout == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.resetMapMarkerButton;
            // The assignment to a CircleImageView local is where a wrongly typed view under this
            // ID would throw ClassCastException.
            CircleImageView resetMapMarkerButton = ViewBindings.<CircleImageView>findChildViewById(rootView, id);
            if (resetMapMarkerButton == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.sendLiveLocationButton;
            FloatingActionButton sendLiveLocationButton = ViewBindings.<FloatingActionButton>findChildViewById(rootView, id);
            if (sendLiveLocationButton == null) {
                break missingId;
            }

            id = R.id.staticLocationHeader;
            TextView staticLocationHeader = ViewBindings.<TextView>findChildViewById(rootView, id);
            if (staticLocationHeader == null) {
                break missingId;
            }

            id = R.id.staticLocationIcon;
            ImageView staticLocationIcon = ViewBindings.<ImageView>findChildViewById(rootView, id);
            if (staticLocationIcon == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.staticLocationText;
            TextView staticLocationText = ViewBindings.<TextView>findChildViewById(rootView, id);
            if (staticLocationText == null) {
                break missingId;
            }

            id = R.id.staticLocationTextLayout;
            LinearLayout staticLocationTextLayout = ViewBindings.<LinearLayout>findChildViewById(rootView, id);
            if (staticLocationTextLayout == null) {
                break missingId;
            }

            // The cast of the root is checked only here, after all lookups succeed. The arguments
            // must follow the constructor's parameter order; several parameters share a type
            // (Buttons, TextViews), so a swap would still compile.
            return new ActivityLocationBinding((LinearLayout) rootView,
                    confirmShareLiveLocationButton, confirmShareStaticLocationButton, divider,
                    liveLocation1HourButton, liveLocation8HoursButton, liveLocationButtonLayout,
                    liveLocationControlsLayout, liveLocationEndOfDayButton, liveLocationHeader,
                    liveLocationHeaderText, liveLocationIcon, liveLocationLayout,
                    locationControlsLayout, resetMapMarkerButton, sendLiveLocationButton,
                    staticLocationHeader, staticLocationIcon, staticLocationText,
                    staticLocationTextLayout);
        }
        // getResourceName turns the failing ID into a "package:type/entry" string. If the ID is
        // not a known resource, this call throws Resources.NotFoundException instead of reaching
        // the throw below.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing required view is reported as a NullPointerException at binding time, with the
        // resource name in the message, instead of surfacing later as a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
