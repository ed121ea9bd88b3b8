/*
 * Fills LayoutMeetingBinding's fields from an inflated layout_meeting tree and tracks whether a
 * rebind is pending. The constructor maps tagged views into a five-slot array, passes them to the
 * superclass and schedules a first rebind. The only state is a dirty-flag word, read and written
 * while holding the instance's monitor. executeBindings only clears that word, because no
 * expressions are evaluated.
 */
package com.selrofen.enterprise.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.selrofen.enterprise.R;

public class LayoutMeetingBindingImpl extends LayoutMeetingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each id maps to an array slot; slot 0 is left for the root. For example,
        // button_join_meeting goes to slot 4 and later becomes buttonJoinMeeting.
        sViewsWithIds.put(R.id.meeting_title, 1);
        sViewsWithIds.put(R.id.organizer_info, 2);
        sViewsWithIds.put(R.id.meeting_time, 3);
        sViewsWithIds.put(R.id.button_join_meeting, 4);
    }

    public LayoutMeetingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree and fills 5 slots: the root plus the four ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private LayoutMeetingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order must match the table above: 4 is the button, 0 the root card, 3 meeting time,
        // 1 title and 2 organizer. A wrong index or view type fails these casts.
        super(bindingComponent, root, 0
            , (MaterialButton) bindings[4]
            , (MaterialCardView) bindings[0]
            , (TextView) bindings[3]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            );
        // Clears the layout tag on the root card, then setRootTag links the root view to this
        // binding.
        this.meetingCardViewContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones starting value with one pending bit; requestRebind then
                // schedules executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored, and true is returned for any variableId.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // No views are updated; clearing the flags makes hasPendingBindings report false until the
        // next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
