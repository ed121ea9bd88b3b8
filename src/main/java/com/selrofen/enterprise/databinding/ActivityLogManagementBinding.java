/*
 * Gives typed access to the log management screen's views. inflate creates the tree from the
 * layout resource and hands it to bind, which finds six required child views under the root and
 * passes them to the private constructor. A binding is either complete or not created at all,
 * because any missing view makes bind throw before the constructor runs. All fields are final, so
 * one binding always refers to one view tree.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

/**
 * Class used to access views in the activity_log_management.xml layout file.
 */
public final class ActivityLogManagementBinding implements ViewBinding {

    /**
     * bind casts the given view to LinearLayout, so the layout's root element must be that class.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView emptyView;

    @NonNull
    public final RelativeLayout emulateProdPreference;

    @NonNull
    public final SwitchCompat emulateProdSwitch;

    @NonNull
    public final TextView logsExplanation;

    /**
     * The layout must declare this project's AdvancedRecyclerView class (or a subclass) under this
     * ID. Another view class makes the typed assignment in bind throw a ClassCastException.
     */
    @NonNull
    public final AdvancedRecyclerView logsList;

    @NonNull
    public final SwitchCompat preferenceSwitch;

    /**
     * Private, so the only way to get an instance is through bind, after every lookup has
     * succeeded.
     */
    private ActivityLogManagementBinding(@NonNull LinearLayout rootView,
        @NonNull TextView emptyView, @NonNull RelativeLayout emulateProdPreference,
        @NonNull SwitchCompat emulateProdSwitch, @NonNull TextView logsExplanation,
        @NonNull AdvancedRecyclerView logsList, @NonNull SwitchCompat preferenceSwitch) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.emulateProdPreference = emulateProdPreference;
        this.emulateProdSwitch = emulateProdSwitch;
        this.logsExplanation = logsExplanation;
        this.logsList = logsList;
        this.preferenceSwitch = preferenceSwitch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLogManagementBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent means the layout_* attributes on the XML root are ignored during
        // inflation.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLogManagementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_log_management, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order, and the first absent ID is the one reported. For example, if
     * emptyView and emulateProdPreference exist but emulateProdSwitch does not, the message names
     * emulateProdSwitch.
     */
    @NonNull
    public static ActivityLogManagementBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so after a break it still identifies the view that was not
        // found.
        int id;
        missingId: {
            id = com.selrofen.pro.R.id.emptyView;
            // findChildViewById searches below rootView, not rootView itself; null means no
            // descendant carries this ID.
            TextView emptyView = ViewBindings.<TextView>findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.emulateProdPreference;
            RelativeLayout emulateProdPreference = ViewBindings.<RelativeLayout>findChildViewById(rootView, id);
            if (emulateProdPreference == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.emulateProdSwitch;
            SwitchCompat emulateProdSwitch = ViewBindings.<SwitchCompat>findChildViewById(rootView, id);
            if (emulateProdSwitch == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.logsExplanation;
            TextView logsExplanation = ViewBindings.<TextView>findChildViewById(rootView, id);
            if (logsExplanation == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.logsList;
            AdvancedRecyclerView logsList = ViewBindings.<AdvancedRecyclerView>findChildViewById(rootView, id);
            if (logsList == null) {
                break missingId;
            }

            id = com.selrofen.pro.R.id.preferenceSwitch;
            SwitchCompat preferenceSwitch = ViewBindings.<SwitchCompat>findChildViewById(rootView, id);
            if (preferenceSwitch == null) {
                break missingId;
            }

            // The root cast happens only after all six lookups succeed, so a wrong root class
            // surfaces as a ClassCastException here.
            return new ActivityLogManagementBinding((LinearLayout) rootView, emptyView,
                    emulateProdPreference, emulateProdSwitch, logsExplanation, logsList,
                    preferenceSwitch);
        }
        // Builds the message from the failing ID's resource name; an ID unknown to the resources
        // makes getResourceName throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
