/*
 * Binds the location message layout to typed fields. inflate builds the view tree from
 * layout_message_content_location and hands its root to bind; callers may also pass an already
 * inflated view straight to bind. bind resolves twelve required children by id, in a fixed order,
 * and stops at the first one that is absent. Once constructed, every field refers to a found view,
 * and the object holds nothing but these final references and the root LinearLayout.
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

import com.google.android.gms.maps.MapView;
import com.selrofen.enterprise.R;

public final class LayoutMessageContentLocationBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot; it is the same object that was passed to bind,
     * narrowed by a cast.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView lastEditTimestampText;

    @NonNull
    public final ImageView liveLocationIcon;

    @NonNull
    public final ConstraintLayout liveLocationLayout;

    @NonNull
    public final Button liveLocationStopButton;

    @NonNull
    public final TextView liveLocationText;

    @NonNull
    public final LinearLayout liveLocationTextLayout;

    @NonNull
    public final TextView locationHeader;

    @NonNull
    public final ImageView locationIcon;

    @NonNull
    public final ConstraintLayout locationLinkContainer;

    @NonNull
    public final ConstraintLayout locationMapContainer;

    @NonNull
    public final TextView locationText;

    @NonNull
    public final MapView mapView;

    /**
     * Private, so the only caller is bind, which has already null-checked every argument.
     */
    private LayoutMessageContentLocationBinding(@NonNull LinearLayout rootView,
            @NonNull TextView lastEditTimestampText, @NonNull ImageView liveLocationIcon,
            @NonNull ConstraintLayout liveLocationLayout, @NonNull Button liveLocationStopButton,
            @NonNull TextView liveLocationText, @NonNull LinearLayout liveLocationTextLayout,
            @NonNull TextView locationHeader, @NonNull ImageView locationIcon,
            @NonNull ConstraintLayout locationLinkContainer,
            @NonNull ConstraintLayout locationMapContainer, @NonNull TextView locationText,
            @NonNull MapView mapView) {
        this.rootView = rootView;
        this.lastEditTimestampText = lastEditTimestampText;
        this.liveLocationIcon = liveLocationIcon;
        this.liveLocationLayout = liveLocationLayout;
        this.liveLocationStopButton = liveLocationStopButton;
        this.liveLocationText = liveLocationText;
        this.liveLocationTextLayout = liveLocationTextLayout;
        this.locationHeader = locationHeader;
        this.locationIcon = locationIcon;
        this.locationLinkContainer = locationLinkContainer;
        this.locationMapContainer = locationMapContainer;
        this.locationText = locationText;
        this.mapView = mapView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns LinearLayout rather than View, so callers can use layout methods without
        // casting.
        return rootView;
    }

    @NonNull
    public static LayoutMessageContentLocationBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the inflated root is never attached and gets no layout params
        // from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutMessageContentLocationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, even when attaching is wanted, so it returns
        // the layout's own root rather than parent; parent still supplies layout params for that
        // root.
        View root = inflater.inflate(R.layout.layout_message_content_location, parent, false);
        // Attaching by hand keeps root as the value bound below; attachToParent true with a null
        // parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutMessageContentLocationBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one is reported.
        int id;
        // Labeled block: a failed lookup breaks out to the throw below while id still holds that
        // view's id, so only the success path reaches the return.
        missingId: {
            id = R.id.lastEditTimestampText;
            // findChildViewById is generic, so the TextView type is checked at this assignment; a
            // child with this id but another view class throws ClassCastException instead of the
            // missing-view error.
            TextView lastEditTimestampText = ViewBindings.findChildViewById(rootView, id);
            if (lastEditTimestampText == null) {
                break missingId;
            }

            id = R.id.liveLocationIcon;
            ImageView liveLocationIcon = ViewBindings.findChildViewById(rootView, id);
            if (liveLocationIcon == null) {
                break missingId;
            }

            // This id is taken from the R imported above, so it must match
            // the id that the inflated layout actually uses.
            id = R.id.liveLocationLayout;
            ConstraintLayout liveLocationLayout = ViewBindings.findChildViewById(rootView, id);
            if (liveLocationLayout == null) {
                break missingId;
            }

            id = R.id.liveLocationStopButton;
            Button liveLocationStopButton = ViewBindings.findChildViewById(rootView, id);
            if (liveLocationStopButton == null) {
                break missingId;
            }

            id = R.id.liveLocationText;
            TextView liveLocationText = ViewBindings.findChildViewById(rootView, id);
            if (liveLocationText == null) {
                break missingId;
            }

            id = R.id.liveLocationTextLayout;
            LinearLayout liveLocationTextLayout = ViewBindings.findChildViewById(rootView, id);
            if (liveLocationTextLayout == null) {
                break missingId;
            }

            id = R.id.locationHeader;
            TextView locationHeader = ViewBindings.findChildViewById(rootView, id);
            if (locationHeader == null) {
                break missingId;
            }

            id = R.id.locationIcon;
            ImageView locationIcon = ViewBindings.findChildViewById(rootView, id);
            if (locationIcon == null) {
                break missingId;
            }

            id = R.id.locationLinkContainer;
            ConstraintLayout locationLinkContainer = ViewBindings.findChildViewById(rootView, id);
            if (locationLinkContainer == null) {
                break missingId;
            }

            id = R.id.locationMapContainer;
            ConstraintLayout locationMapContainer = ViewBindings.findChildViewById(rootView, id);
            if (locationMapContainer == null) {
                break missingId;
            }

            id = R.id.locationText;
            TextView locationText = ViewBindings.findChildViewById(rootView, id);
            if (locationText == null) {
                break missingId;
            }

            id = R.id.mapView;
            // Only the presence of the MapView is checked; bind calls none of its lifecycle
            // methods.
            MapView mapView = ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a LinearLayout, even after all
            // twelve children were found.
            return new LayoutMessageContentLocationBinding((LinearLayout) rootView,
                    lastEditTimestampText, liveLocationIcon, liveLocationLayout,
                    liveLocationStopButton, liveLocationText, liveLocationTextLayout, locationHeader,
                    locationIcon, locationLinkContainer, locationMapContainer, locationText,
                    mapView);
        }
        // getResourceName turns the id left by the break into its full name, e.g.
        // package:id/mapView, so the message names the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
