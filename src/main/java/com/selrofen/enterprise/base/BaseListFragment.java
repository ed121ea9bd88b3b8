package com.selrofen.enterprise.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

/**
 * This base class should be used if you'd like a fragment to contain a list view.
 */
public abstract class BaseListFragment extends BaseFragment {
    /**
     * List view used by all child classes
     */
    protected RecyclerView listView;
    /**
     * Layout manager used by all child classes
     */
    protected RecyclerView.LayoutManager listManager;
    /**
     * List divider (optional, for each item in the list)
     */
    protected RecyclerView.ItemDecoration listDivider;

    /**
     * List adapter used by all child classes
     */
    protected RecyclerView.Adapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container supplies the context, so a null container fails here.
        RecyclerView list = new AdvancedRecyclerView(container.getContext());
        // Must run before setAdapter, which relies on listView being set.
        setRecyclerView(list);
        return list;
    }

    /**
     * Returns the layout manager used by the RecyclerView.
     * Overriding this method is how we can alter what kind of layout manager our fragment uses.
     * By default, a basic LinearLayoutManager is used
     *
     * @return RecyclerView.LayoutManager
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Assigns the field as well as returning it; setRecyclerView assigns the same value again.
        listManager = new LinearLayoutManager(getContext());
        return listManager;
    }

    /**
     * If dividers are needed, override this method to change the divider used for the items in the RecyclerView.
     * By default, no dividers are set.
     *
     * @return RecyclerView.ItemDecoration
     */
    protected RecyclerView.ItemDecoration getDivider() {
        // Returns the field, which is null unless a subclass set it, so no decoration is added by
        // default.
        return listDivider;
    }

    /**
     * Sets up the RecyclerView. When overriding this method, not calling super on this method will result in this behavior changing.
     * listManager, listDivider, listAdapter, and the RecyclerView variable 'listView' will return null if not called. Only use if this list layout is dynamic.
     * If only a layout manager change is needed, override getLayoutManager(). If only a different divider is needed, override getDivider().
     *
     * @param recyclerView - The recycler view to set up
     */
    protected void setRecyclerView(RecyclerView recyclerView) {
        listView = recyclerView;
        listManager = getLayoutManager(); //Sets the layout manager so items are correctly handled with the recycler view
        // Dividers are added, not replaced; calling this twice on the same view stacks
        // decorations.
        listDivider = getDivider();
        listView.setLayoutManager(listManager); //Layout Manager is set so the fragment knows how to handle its children
        if (listDivider != null) { //If there's a divider set up, add it to the list.
            listView.addItemDecoration(listDivider);
        }
    }

    /**
     * Stores the adapter and attaches it to the RecyclerView. Null adapters are ignored.
     * listView must not be null before calling this method
     *
     * @param adapter - The adapter to be used in the RecyclerView. Allows for our list to populate itself with items
     */
    protected void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter == null) {
            return;
        }
        // A null adapter keeps the previous one attached rather than clearing the list.
        listAdapter = adapter;
        listView.setAdapter(listAdapter);
    }
}
