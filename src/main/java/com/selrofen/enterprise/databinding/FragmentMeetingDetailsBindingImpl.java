/*
 * Binds the meeting details layout, which has no variables or expressions. The constructor maps
 * each view that has an id to a slot once, passes the views to the abstract parent and marks the
 * binding dirty. After that only one dirty bit changes: invalidateAll sets it and schedules a
 * rebind, executeBindings clears it, and hasPendingBindings reports it. Every read and write of
 * that bit holds the binding's own lock.
 */
package com.selrofen.enterprise.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selrofen.enterprise.R;

/**
 * Generated data binding for the meeting details layout; it has no variables, and the included
 * toolbar is a plain view binding, so binding only clears the dirty flag.
 */
public class FragmentMeetingDetailsBindingImpl extends com.selrofen.enterprise.databinding.FragmentMeetingDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * mapBindings reads this map: each view in the tree whose id is a key here is stored at the
     * mapped index of the array it returns, for example meeting_title at index 18.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root; the IDs take slots 1 to 22 in layout order. The toolbar include is
        // not a data-binding layout, so it is mapped by its include id like any other view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.button_join_meeting, 1);
        sViewsWithIds.put(R.id.container, 2);
        sViewsWithIds.put(R.id.content_container, 3);
        sViewsWithIds.put(R.id.content_scrollview, 4);
        sViewsWithIds.put(R.id.dial_in_number, 5);
        sViewsWithIds.put(R.id.dial_in_number_label, 6);
        sViewsWithIds.put(R.id.dial_in_numbers_guide_link, 7);
        sViewsWithIds.put(R.id.dial_in_spinner, 8);
        sViewsWithIds.put(R.id.dial_in_spinner_container, 9);
        sViewsWithIds.put(R.id.included_toolbar, 10);
        sViewsWithIds.put(R.id.meeting_id, 11);
        sViewsWithIds.put(R.id.meeting_id_label, 12);
        sViewsWithIds.put(R.id.meeting_link, 13);
        sViewsWithIds.put(R.id.meeting_link_label, 14);
        sViewsWithIds.put(R.id.meeting_time, 15);
        sViewsWithIds.put(R.id.meeting_time_and_type_divider, 16);
        sViewsWithIds.put(R.id.meeting_time_icon, 17);
        sViewsWithIds.put(R.id.meeting_title, 18);
        sViewsWithIds.put(R.id.meeting_type, 19);
        sViewsWithIds.put(R.id.organizer_info, 20);
        sViewsWithIds.put(R.id.title_and_organizer_divider, 21);
        sViewsWithIds.put(R.id.toolbar_divider, 22);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * mapBindings walks the view tree once, and a slot whose id is not found stays null; the
     * toolbar argument checks for that null before binding the toolbar.
     */
    public FragmentMeetingDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 is the root plus the 22 mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    /**
     * Takes the mapped array so the views can go straight into super, which must be the first
     * statement. The 0 is the number of observed fields, matching onFieldChange, which watches
     * none.
     */
    private FragmentMeetingDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the abstract class's constructor order; each index matches its slot in
        // the static map.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.ScrollView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.Spinner) bindings[8]
            , (android.widget.FrameLayout) bindings[9]
            , (bindings[10] != null) ? com.selrofen.enterprise.databinding.LayoutToolbarBinding.bind((android.view.View) bindings[10]) : null
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.view.View) bindings[16]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[22]
            );
        // Slot 0 is the root view itself, and the cast throws if the layout's root is not a
        // ConstraintLayout.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so it can be found again later from that view.
        setRootTag(root);
        // The binding starts with the dirty bit set and a rebind scheduled, so hasPendingBindings
        // is true until the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Called after the lock is released. The rebind it schedules runs executeBindings, which
        // takes the same lock to clear the flag.
        requestRebind();
    }

    /**
     * True between invalidateAll and the next executeBindings, and false once that run has cleared
     * the bit.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No variables are declared, so nothing is stored and true is returned whatever variableId is.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Nothing is observed, so no field change can mark the binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * There are no expressions to push into the views, so clearing the bit is the whole bind.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
