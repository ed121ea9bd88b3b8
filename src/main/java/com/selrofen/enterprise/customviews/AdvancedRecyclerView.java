/*
 * A RecyclerView that keeps an optional empty view and an optional callback in step with whether
 * its adapter has any items. setAdapter moves one shared data observer from the old adapter to the
 * new one. Every change notification, and setAdapter itself, then calls updateEmptyView. That
 * method reads the item count, notifies the callback and swaps visibility between the list and the
 * empty view.
 */
package com.selrofen.enterprise.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AdvancedRecyclerView extends RecyclerView {
    /**
     * Told when the list becomes empty or gets items, for callers that show their own empty state.
     */
    public interface EmptyCallback {
        void onViewEmpty();

        void onViewPopulated();
    }

    private View mEmptyView;
    private EmptyCallback mEmptyCallback;
    /**
     * One instance is shared across adapters, so the same reference can be unregistered from the
     * old adapter when a new one is set.
     */
    private AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            AdvancedRecyclerView.this.updateEmptyView();
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            AdvancedRecyclerView.this.updateEmptyView();
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            AdvancedRecyclerView.this.updateEmptyView();
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            AdvancedRecyclerView.this.updateEmptyView();
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            AdvancedRecyclerView.this.updateEmptyView();
        }

        public void onChanged() {
            super.onChanged();
            AdvancedRecyclerView.this.updateEmptyView();
        }
    };

    public AdvancedRecyclerView(Context context) {
        super(context);
    }

    public AdvancedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does not refresh visibility by itself; the new view takes effect at the next adapter change
     * or setAdapter call.
     */
    public void setEmptyView(View emptyView) {
        this.mEmptyView = emptyView;
    }

    public EmptyCallback getEmptyCallback() {
        return this.mEmptyCallback;
    }

    public void setEmptyCallback(EmptyCallback emptyCallback) {
        this.mEmptyCallback = emptyCallback;
    }

    public void setAdapter(Adapter adapter) {
        // Must run before super.setAdapter, because afterwards getAdapter returns the new adapter
        // and the old one would keep this observer.
        if (this.getAdapter() != null) {
            this.getAdapter().unregisterAdapterDataObserver(this.mDataObserver);
        }

        if (adapter != null) {
            adapter.registerAdapterDataObserver(this.mDataObserver);
        }

        super.setAdapter(adapter);
        // Runs after super so getAdapter is the new adapter; with a null adapter nothing changes
        // and the views keep their last state.
        this.updateEmptyView();
    }

    private void updateEmptyView() {
        // Fires on every notification, not only when the state flips: each insert into a non-empty
        // list calls onViewPopulated again.
        if (this.mEmptyCallback != null && this.getAdapter() != null) {
            if (this.getAdapter().getItemCount() == 0) {
                this.mEmptyCallback.onViewEmpty();
            } else {
                this.mEmptyCallback.onViewPopulated();
            }
        }
        if (this.mEmptyView != null && this.getAdapter() != null) {
            boolean emptyViewVisible = this.getAdapter().getItemCount() == 0;
            // 0 is VISIBLE and 8 is GONE, so with zero items the empty view shows and the list is
            // removed from layout, and the reverse otherwise.
            this.mEmptyView.setVisibility((emptyViewVisible ? 0 : 8));
            this.setVisibility((emptyViewVisible ? 8 : 0));
        }

    }
}
