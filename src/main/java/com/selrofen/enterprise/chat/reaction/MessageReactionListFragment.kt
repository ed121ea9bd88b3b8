/*
 * Shows who reacted to one message as swipeable pages, one per reaction ID, kept in step with a
 * row of tabs. The fragment reads the conversation and message IDs from its arguments, builds a
 * presenter once, and makes it the pager adapter's listener. The presenter is attached in onResume
 * and detached in onPause, and calls back through the view methods. Those methods switch to the UI
 * thread to rebuild tabs, toggle the progress bar, show profiles, show deletion alerts or close
 * the screen. The pager and tab listeners each move the other only when their positions differ, so
 * a switch never loops and logs one analytics event.
 */
package com.selrofen.enterprise.chat.reaction

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionFragment
import com.selrofen.enterprise.chat.ConversationPresenter
import com.selrofen.enterprise.di.MessageReactionListModule
import com.selrofen.enterprise.dialog.UserProfileDialogFragment
import com.selrofen.enterprise.emoji.EmojiList
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.runOnUiThread

class MessageReactionListFragment : ValidSessionFragment(),
        MessageReactionListPresenter.MessageReactionsListView {

    companion object {
        private const val ARGUMENT_CONVO_SERVER_ID = "ConvoServerID"
        private const val ARGUMENT_MESSAGE_SERVER_ID = "MessageServerID"

        /**
         * Both IDs are stored in the argument bundle so they survive fragment recreation;
         * onViewCreated reads them back.
         */
        fun newInstance(convoServerHashID: String, messageServerHashID: String):
                MessageReactionListFragment =
                MessageReactionListFragment().apply {
                    arguments = bundleOf(ARGUMENT_CONVO_SERVER_ID to convoServerHashID,
                            ARGUMENT_MESSAGE_SERVER_ID to messageServerHashID)
                }
    }

    private lateinit var presenter: MessageReactionListPresenter

    /**
     * Created on first use and kept for the fragment's lifetime, so a recreated view reuses the
     * same adapter instance.
     */
    private val adapterMessage: MessageReactionViewPagerAdapter by lazy {
        MessageReactionViewPagerAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_message_reaction_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments fall back to empty strings instead of failing, and are passed on to
        // the presenter as they are.
        val convoServerIdHash = arguments?.getString(ARGUMENT_CONVO_SERVER_ID) ?: ""
        val messageServerIdHash = arguments?.getString(ARGUMENT_MESSAGE_SERVER_ID) ?: ""
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        // Must run before the next line: presenter is lateinit, and reading it before assignment
        // throws.
        loadPresenter(convoServerIdHash, messageServerIdHash)

        adapterMessage.listener = presenter
        requireView().findViewById<ViewPager2>(R.id.reactionsViewPager).adapter = adapterMessage
        requireView().findViewById<ViewPager2>(R.id.reactionsViewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                view.findViewById<TabLayout>(R.id.reactionsTabLayout)?.run {
                    // This guard stops a feedback loop. Selecting the tab fires onTabSelected,
                    // which finds the pager already at this position and does nothing, so one
                    // swipe logs one event.
                    if (selectedTabPosition != position) {
                        getTabAt(position)?.select()
                        if (position == 0) {
                            SelrofenAnalytics.logEvent(getString(R.string.countly_reactions_list_all))
                        } else {
                            SelrofenAnalytics.logEvent(getString(R.string.countly_reactions_list_tab))
                        }
                    }
                }
            }
        })
        view.findViewById<TabLayout>(R.id.reactionsTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(newTab: TabLayout.Tab) {
                val reactionsViewPager = view.findViewById<ViewPager2>(R.id.reactionsViewPager)
                // This mirrors the pager guard. For example, tapping tab 2 sets the pager to 2,
                // and onPageSelected then sees the tab layout already on 2 and skips both
                // selecting and logging.
                if (reactionsViewPager?.currentItem != newTab.position) {
                    view.findViewById<ViewPager2>(R.id.reactionsViewPager)?.currentItem = newTab.position
                    if (newTab.position == 0) {
                        SelrofenAnalytics.logEvent(getString(R.string.countly_reactions_list_all))
                    } else {
                        SelrofenAnalytics.logEvent(getString(R.string.countly_reactions_list_tab))
                    }
                }
            }

            override fun onTabReselected(newTab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(newTab: TabLayout.Tab?) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The presenter holds this view only between onResume and onPause.
        presenter.attachView(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.detachView()
    }

    private fun setupToolbar(toolbar: Toolbar) {
        ViewUtil.setupToolbarBack(toolbar, activity)
        toolbar.title = getString(R.string.activity_title_reactions)

        ViewUtil.addTitleAccessibilityHeading(toolbar)
    }

    private fun loadPresenter(vGroupId: String, messageId: String) {
        // One presenter per fragment instance. When the view is recreated, onViewCreated runs
        // again but keeps the existing presenter and its state.
        if (::presenter.isInitialized) {
            return
        }

        // Builds a dependency scope from the app context plus a module carrying both IDs and an
        // emoji list, then takes the presenter from it.
        presenter = App.appContext
                .plus(MessageReactionListModule.create(App.appContext, vGroupId, messageId, EmojiList(requireContext())))
                .getMessageReactionListPresenter()
    }

    override fun updateMessageReactionPages(reactionPages: List<MessageReactionPage>) {
        runOnUiThread {
            // Tabs are rebuilt in the commit callback, so they are created only after the pager
            // holds the new pages and tab indexes match page indexes.
            adapterMessage.submitList(reactionPages, Runnable {
                // The callback can fire after the view is destroyed; requireView and
                // requireContext would then throw.
                if (view == null || context == null) return@Runnable
                val allReactionsId = requireContext().getString(R.string.reactions_tab_all)
                // The selection is remembered by tag (the reaction ID), not by index, because
                // removeAllTabs clears it and pages may shift position.
                val currentTabName = view?.findViewById<TabLayout>(R.id.reactionsTabLayout)?.run {
                    getTabAt(selectedTabPosition)?.tag as? String
                }

                requireView().findViewById<TabLayout>(R.id.reactionsTabLayout).removeAllTabs()
                // Keep the previously selected tab if it still exists, otherwise fall back to the "all" tab
                val selectedTab = currentTabName?.run {
                    reactionPages.find {
                        it.reactionID == this
                    }?.reactionID
                } ?: allReactionsId
                // Destructures each page into its reactionID and its reactions list.
                for ((reactionId, pageItems) in reactionPages) {
                    requireView().findViewById<TabLayout>(R.id.reactionsTabLayout).newTab().apply {
                        this.tag = reactionId
                        this.contentDescription =
                                if (reactionId == allReactionsId) {
                                    requireContext().getString(R.string.reaction_tab_all_content_description)
                                } else {
                                    // first() throws on an empty list, so every page other than
                                    // "all" needs at least one item.
                                    val emoji = pageItems.first().emoji
                                    // The spoken name prefers the talkback text, then the short
                                    // code, then the emoji itself.
                                    val name = emoji.talkback ?: emoji.shortCode ?: emoji.emoji
                                    requireContext().getString(R.string.reaction_tab_content_description, name, pageItems.size)
                                }
                        // The visible label is the reaction ID and its count; an ID with 3
                        // reactions reads as that ID, a space, then 3.
                        this.text = "$reactionId ${pageItems.size}"
                        // Only the remembered tab is added as selected. Selecting it fires
                        // onTabSelected, which moves the pager if its position differs.
                        requireView().findViewById<TabLayout>(R.id.reactionsTabLayout).addTab(this, reactionId == selectedTab)
                    }
                }
            })
        }
    }

    override fun showUserProfile(userServerIdHash: String) {
        UserProfileDialogFragment.showDialog(userServerIdHash, childFragmentManager)
    }

    override fun exitScreen() {
        runOnUiThread {
            // In a tablet parent, the side bar is closed instead of finishing the activity; if the
            // parent is not a ConversationView, nothing happens.
            if (isTablet && parentFragment != null) {
                (parentFragment as? ConversationPresenter.ConversationView)?.closeSideBar()
            } else {
                activity?.finish()
            }
        }
    }

    override fun showConversationDeletedAlert(userWasRemoved: Boolean) {
        // Inside a tablet parent, no alert is shown from here.
        if (isTablet && parentFragment != null) {
            return
        }
        runOnUiThread {
            val positiveOnClickListener = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // Confirming leaves the conversation and returns to the dashboard.
                SelrofenEnterpriseUtil.returnToDashboard(activity)
            }

            if (userWasRemoved) {
                showAlertDialog(getString(R.string.room_you_were_removed), "", true,
                        getString(R.string.dialog_button_ok), positiveOnClickListener)
            } else {
                showAlertDialog(getString(R.string.room_was_deleted), "", true,
                        getString(R.string.dialog_button_ok), positiveOnClickListener)
            }
        }
    }

    override fun showMessageDeletedAlert() {
        runOnUiThread {
            val positiveOnClickListener = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // After the expired-message alert is dismissed, the screen closes through the same
                // tablet or phone path as exitScreen.
                exitScreen()
            }
            showAlertDialog(getString(R.string.message_has_expired), "", true,
                    getString(R.string.dialog_button_ok), positiveOnClickListener)
        }
    }

    override fun showProgressDialog(message: String?) {
        runOnUiThread {
            // The loading state swaps the tabs for an inline spinner; the message text is not
            // shown.
            view?.findViewById<TabLayout>(R.id.reactionsTabLayout)?.visibility = View.GONE
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        }
    }

    override fun dismissProgressDialog() {
        runOnUiThread {
            // Reverses the loading state: the tabs return and the spinner hides.
            view?.findViewById<TabLayout>(R.id.reactionsTabLayout)?.visibility = View.VISIBLE
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        }
    }
}
