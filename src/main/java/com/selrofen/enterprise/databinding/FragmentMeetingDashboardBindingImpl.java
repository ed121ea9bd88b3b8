/*
 * Concrete dashboard binding. mapBindings fills an eleven-slot array from the inflated tree, and
 * those slots become the parent's fields. Slot 0 is the root, slot 1 is the included
 * account-conflict binding, and slots 2 to 10 come from a static id table. Change tracking uses a
 * dirty-flag word guarded by synchronized(this): a change reported by the include sets bit 0,
 * invalidateAll sets only bit 1, and executeBindings clears the word and passes the work on to the
 * include. No variables are bound, so a rebinding pass only drives the included binding.
 */
package com.selrofen.enterprise.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentMeetingDashboardBindingImpl extends FragmentMeetingDashboardBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eleven matches the slot count given to mapBindings, so every slot index used below must
        // stay under it.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // The view in slot 0, the root, holds one include of layout_chime_account_conflict, and
        // that include's binding goes into slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"layout_chime_account_conflict"},
            new int[] {1},
            new int[] {com.selrofen.enterprise.R.layout.layout_chime_account_conflict});
        // Maps each plain view id to its slot in the bindings array. For example,
        // button_join_with_id goes to slot 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.selrofen.enterprise.R.id.meeting_list, 2);
        sViewsWithIds.put(com.selrofen.enterprise.R.id.empty_meeting_info_container, 3);
        sViewsWithIds.put(com.selrofen.enterprise.R.id.chime_icon, 4);
        sViewsWithIds.put(com.selrofen.enterprise.R.id.chime_meetings_title, 5);
        sViewsWithIds.put(com.selrofen.enterprise.R.id.chime_meetings_description, 6);
        sViewsWithIds.put(com.selrofen.enterprise.R.id.chime_meetings_security_description, 7);
        sViewsWithIds.put(com.selrofen.enterprise.R.id.meeting_join_actions_container, 8);
        sViewsWithIds.put(com.selrofen.enterprise.R.id.button_meet_now, 9);
        sViewsWithIds.put(com.selrofen.enterprise.R.id.button_join_with_id, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentMeetingDashboardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and fills the slots by include and by id; the
        // private constructor then reads them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentMeetingDashboardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count: the included binding is tracked as local field 0. The
        // casts follow the slot table, so bindings[9] is button_meet_now and bindings[2] is
        // meeting_list.
        super(bindingComponent, root, 1
            , (com.google.android.material.button.MaterialButton) bindings[10]
            , (com.google.android.material.button.MaterialButton) bindings[9]
            , (com.selrofen.enterprise.databinding.LayoutChimeAccountConflictBinding) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ScrollView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        // Links the included binding to this one as its container.
        setContainedBinding(this.chimeAccountConflictContainer);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root view's tag, then setRootTag records this binding on root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty and requests the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing, so the word becomes exactly 0x2 and any earlier 0x1
                // is dropped. The include is invalidated on its own on the next line.
                mDirtyFlags = 0x2L;
        }
        chimeAccountConflictContainer.invalidateAll();
        // Schedules executeBindings instead of running it immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending; for example, 0x1 after a change in the include
            // returns true here.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (chimeAccountConflictContainer.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ignores every id and value and always reports true, with nothing stored.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the included layout uses the same lifecycle owner as this one.
        chimeAccountConflictContainer.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Local field 0 is the included binding, matching the count of 1 given to super.
            case 0 :
                return onChangeChimeAccountConflictContainer((com.selrofen.enterprise.databinding.LayoutChimeAccountConflictBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeChimeAccountConflictContainer(com.selrofen.enterprise.databinding.LayoutChimeAccountConflictBinding ChimeAccountConflictContainer, int fieldId) {
        switch (fieldId) {
            // fieldId 0 stands for a change to the include as a whole: it sets bit 0 and returns
            // true so the base can request a rebind.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flags are cleared under the lock before any work is done, so a change that
            // arrives during the pass sets a new bit and leads to another pass.
            mDirtyFlags = 0;
        }
        // Runs the include's pending bindings. Nothing else on this layout has expressions to
        // evaluate.
        executeBindingsOn(chimeAccountConflictContainer);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): chimeAccountConflictContainer
        flag 1 (0x2L): null
    flag mapping end*/
}
