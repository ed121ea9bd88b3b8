/*
 * Shows a dialog for picking an emoji reaction to one message, with a search field, a category tab
 * bar and a grid that mixes category header strings with emojis. The init block groups the emojis
 * by category once, and refreshEmojiList rebuilds the flat adapter list from those groups and the
 * current query, recording each header's position in categoryIndices. Tab taps scroll the grid to
 * a header, and user-driven scrolling selects the tab of the header it reaches; emojiTabClicked
 * keeps these two paths from triggering each other. show must run before the list fills, since it
 * starts the adapter and does the first refresh.
 */
package com.selrofen.enterprise.emoji

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.TooltipCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.dialog.SmartDialog
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.views.SuppressedGridLayoutManager
import timber.log.Timber

class EmojiPickerDialog constructor(
    private val context: Context,
    private val messageID: String,
    selectedEmojis: List<Emoji>,
    private val emojiList: EmojiList,
    private val clickListener: EmojiClickListener
) : SmartDialog(), EmojiItemClickListener {

    /**
     * Copied so that updateSelectedEmojis can replace the contents without touching the caller's
     * list.
     */
    private val selectedEmojis = ArrayList<Emoji>(selectedEmojis)
    /**
     * Each emoji goes into every category it lists, so one emoji can appear under several headers.
     */
    private val emojisByCategory = HashMap<EmojiCategory, List<Emoji>>()
    private var selectedCategory: EmojiCategory
    private val adapter: EmojiListAdapter
    /**
     * Adapter position of each category's header string, written by refreshEmojiList and read when
     * scrolling to a category or syncing tabs.
     */
    private val categoryIndices = HashMap<EmojiCategory, Int>()
    private val layoutManager: SuppressedGridLayoutManager
    private var searchQuery = ""

    /**
     * Last state from onScrollStateChanged, so onScrolled can tell user drags and flings from
     * other scrolls.
     */
    private var emojiListState = RecyclerView.SCROLL_STATE_IDLE
    /**
     * Set only by a touch on a tab's view, so onTabSelected can ignore selections made in code by
     * the scroll sync.
     */
    private var emojiTabClicked = false
    private var needsSearchAnalyticsEvent = true // `true` if no searchView input has been reported

    init {
        val recentUsedEmojis = emojiList.getRecentUsedEmojis()
        val currentCategories = emojiList.categories().sortedBy { it.ordinal }.toMutableList()
        if (recentUsedEmojis.isEmpty()) {
            // With no recent emojis, RECENTS is neither a group nor a candidate for the first
            // selected category.
            currentCategories.remove(EmojiCategory.RECENTS)
        }
        emojisByCategory.clear()
        // Recents are added in the order of emojiList.emojis(), not in the order they were used.
        emojiList.emojis().forEach {
            it.categories.forEach { category ->
                emojisByCategory[category] =
                    ((emojisByCategory[category] as? ArrayList<Emoji>) ?: ArrayList()).apply {
                        add(it)
                    }
            }
            if (recentUsedEmojis.contains(it)) {
                emojisByCategory[EmojiCategory.RECENTS] =
                    ((emojisByCategory[EmojiCategory.RECENTS] as? ArrayList<Emoji>)
                        ?: ArrayList()).apply { add(it) }
            }
        }
        // The first remaining category by ordinal starts selected; this needs at least one
        // category, or it throws.
        selectedCategory = currentCategories[0]
        adapter = EmojiListAdapter(this.context, this)
        layoutManager = SuppressedGridLayoutManager(
            context,
            R.dimen.emoji_width,
            PreferenceUtil.enableListErrorDetection(context)
        )
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Category headers span the full row
                return if (adapter.getItemViewType(position) == EmojiListAdapter.VIEW_TYPE_HEADER) layoutManager.spanCount else 1
            }
        }

        setBackPressedListener(this::onBackPressed)

    }

    /**
     * Inflating with a null parent is accepted here because SmartDialog places the returned view
     * itself.
     */
    @SuppressLint("InflateParams")
    override fun createLayout(context: Context, popupStyle: Boolean): View {
        val layout = LayoutInflater.from(context).inflate(R.layout.dialog_emoji_picker, null, false)

        val recyclerView = layout.findViewById<RecyclerView>(R.id.selectedEmojiList).apply {
            adapter = this@EmojiPickerDialog.adapter
            layoutManager = this@EmojiPickerDialog.layoutManager
        }

        layout.findViewById<SearchView>(R.id.searchView).setOnCloseListener {
            // Closing the search resets the query, so the next non-blank search is logged again.
            needsSearchAnalyticsEvent = true
            searchQuery = ""
            refreshEmojiList()
            false
        }

        layout.findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber.d("Search submitted: $query")
                searchQuery = query
                refreshEmojiList()

                if (query.isNullOrBlank()) {
                    needsSearchAnalyticsEvent = true
                } else {
                    // The event is logged once per search: typing "s" then "sm" logs once,
                    // clearing to blank re-arms it, and typing "h" logs again.
                    if (needsSearchAnalyticsEvent) {
                        needsSearchAnalyticsEvent = false
                        SelrofenAnalytics.logEvent(context.getString(R.string.countly_reactions_extended_search))
                    }
                }
                // Returning false leaves the default submit handling to SearchView.
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                Timber.d("Search changed to: $query")
                searchQuery = query
                refreshEmojiList()

                if (query.isNullOrBlank()) {
                    needsSearchAnalyticsEvent = true
                } else {
                    if (needsSearchAnalyticsEvent) {
                        needsSearchAnalyticsEvent = false
                        SelrofenAnalytics.logEvent(context.getString(R.string.countly_reactions_extended_search))
                    }
                }
                return true
            }
        })

        // Tabs are added in ordinal order, matching the header order in refreshEmojiList and the
        // index that tabIndex computes.
        emojisByCategory.keys.sortedBy { it.ordinal }.forEach {
            val tab = layout.findViewById<TabLayout>(R.id.emojiCategoryTabs).newTab()
            tab.apply {
                setCustomView(R.layout.custom_tab_icons)
                setIcon(it.iconRes)
                // The tag carries the category id so the listeners can look the category up
                // through emojiList.getCategory.
                tag = it.id
                contentDescription = context.getString(it.titleRes)
                TooltipCompat.setTooltipText(view, contentDescription)
                view.setOnClickListener { emojiTabClicked = true }
            }
            layout.findViewById<TabLayout>(R.id.emojiCategoryTabs).addTab(tab, it == selectedCategory)
        }
        layout.findViewById<TabLayout>(R.id.emojiCategoryTabs)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Selections made by the scroll sync arrive here with emojiTabClicked false
                    // and do nothing.
                    if (!emojiTabClicked) {
                        return
                    } else {
                        val category = emojiList.getCategory(tab.tag as String) ?: return
                        selectedCategory = category
                        if (searchQuery.isNotEmpty()) {
                            // While a search is active, the grid is not scrolled here; iconifying
                            // the search view is left to clear the query, and the refresh that
                            // follows scrolls to selectedCategory once the query is empty.
                            layout.findViewById<SearchView>(R.id.searchView).isIconified = true
                        } else {
                            // Needs a recorded header position for the category; the flag is
                            // cleared only after the jump so that the scroll it causes does not
                            // re-select tabs.
                            layoutManager.scrollToPositionWithOffset(categoryIndices[category]!!, 0)
                            emojiTabClicked = false
                        }

                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) = Unit
                override fun onTabReselected(tab: TabLayout.Tab) {
                    val tappedCategory = emojiList.getCategory(tab.tag as String)
                    // Tapping the current tab again jumps back to its header unless that header is
                    // already the first fully visible item.
                    categoryIndices[tappedCategory!!]!!.let {
                        if (it != layoutManager.findFirstCompletelyVisibleItemPosition()) {
                            layoutManager.scrollToPositionWithOffset(it, 0)
                        }
                    }
                }
            })

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                emojiListState = newState
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Scrolling started by a tab click must not change the selected tab
                if (emojiTabClicked) {
                    return
                }

                var firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
                // When no item is completely visible, for example when one tall item fills the
                // view, the first partly visible item is used.
                if (firstVisibleItem == -1) {
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                }

                // Only scrolls by the user update the tab; scrolls made in code leave it alone.
                if (emojiListState == RecyclerView.SCROLL_STATE_DRAGGING || emojiListState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // A tab changes only when the first visible position is exactly a header
                    // position, so scrolling within a category keeps its tab.
                    categoryIndices.forEach { (category, index) ->
                        if (index == null || firstVisibleItem != index) {
                            return@forEach
                        }
                        // Last category in the list
                        val last = emojiList.categories().last()

                        val tab = layout.findViewById<TabLayout>(R.id.emojiCategoryTabs).getTabAt(tabIndex(category))!!
                        if (!tab.isSelected) {
                            layout.findViewById<TabLayout>(R.id.emojiCategoryTabs).getTabAt(tabIndex(category))!!.select()
                        }

                        if (layoutManager.findLastCompletelyVisibleItemPosition() == last.ordinal) {
                            val last_tab = layout.findViewById<TabLayout>(R.id.emojiCategoryTabs).getTabAt(tabIndex(last))!!
                            if (!last_tab.isSelected) {
                                layout.findViewById<TabLayout>(R.id.emojiCategoryTabs).getTabAt(tabIndex(last))!!.select()
                            }
                            return
                        }
                    }
                }
            }
        })


        return layout
    }

    override fun show(context: Context, anchorView: View?, showPopupOnPhone: Boolean): SmartDialog {
        val dialog = super.show(context, anchorView, showPopupOnPhone)
        // The adapter is started before the first refresh hands it items.
        adapter.start()
        refreshEmojiList()
        return dialog
    }

    override fun dismiss() {
        super.dismiss()
        adapter.stop()
    }

    /**
     * An emoji already among the selected ones is counted as a removal, any other as a selection;
     * the caller then gets the message id and the emoji, and the dialog closes.
     */
    override fun onEmojiClicked(emoji: Emoji) {
        if(!selectedEmojis.contains(emoji)){
            SelrofenAnalytics.logEvent(context.getString(R.string.countly_reactions_extended_selected))
        } else{
            SelrofenAnalytics.logEvent(context.getString(R.string.countly_reactions_extended_remove))
        }
        clickListener.onEmojiClicked(messageID, emoji)
        dismiss()
    }

    fun updateSelectedEmojis(selectedEmojis: List<Emoji>) {
        this.selectedEmojis.clear()
        this.selectedEmojis.addAll(selectedEmojis)
        // Rebuilds the list so the adapter sees the new selection.
        refreshEmojiList()
    }

    /**
     * A category's tab is its place among the categories present, the order the tabs are added in.
     */
    private fun tabIndex(category: EmojiCategory) = emojisByCategory.keys.sortedBy { it.ordinal }.indexOf(category)

    private fun onBackPressed(): Boolean {
        // A non-blank query makes the back press collapse the search and consume the event;
        // otherwise false leaves the dialog to handle it.
        if (!contentView.findViewById<SearchView>(R.id.searchView).query.isNullOrBlank()) {
            contentView.findViewById<SearchView>(R.id.searchView).onActionViewCollapsed()
            return true
        }
        return false
    }

    private fun refreshEmojiList() {
        // Builds a flat list: a header string followed by that category's matches, so headers at 0
        // and 3 mean RECENTS has two matches and the next category starts at 3.
        val emojiList = ArrayList<Any>().apply {
            emojisByCategory.keys.sortedBy { it.ordinal }.forEach { category ->
                val emojis = emojisByCategory[category]!!.filter {
                    // Matching is case-sensitive on shortCode; an empty query keeps every emoji
                    // that has a shortCode, and emojis without one never show.
                    it.shortCode?.contains(searchQuery) == true
                }

                // Categories with no matches get no header, and their categoryIndices entry is
                // left unchanged.
                if (emojis.isNotEmpty()) {
                    categoryIndices[category] = size
                    add(context.getString(category.titleRes))
                    addAll(emojis)
                }
            }
        }

        adapter.setItems(emojiList) {
            // With no search, the grid is scrolled back to the selected category's header once the
            // adapter has taken the new items.
            if (searchQuery.isEmpty()) {
                layoutManager.scrollToPositionWithOffset(categoryIndices[selectedCategory]!!, 0)
            }
        }
    }
}
