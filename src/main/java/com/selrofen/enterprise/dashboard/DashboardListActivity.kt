package com.selrofen.enterprise.dashboard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.chat.ConversationActivity
import com.selrofen.enterprise.contacts.ContactsFragment
import com.selrofen.enterprise.convo.create.CreateConversationActivity
import com.selrofen.enterprise.registration.onboarding.InviteNewUsersActivity
import com.selrofen.enterprise.search.ConsolidatedSearchFragment
import com.selrofen.enterprise.settings.AppInfoActivity
import com.selrofen.enterprise.settings.CallBetaSettingsFragment
import com.selrofen.enterprise.settings.CallFeaturesFragment
import com.selrofen.enterprise.settings.DeviceManagementFragment
import com.selrofen.enterprise.settings.KeyManagementActivity
import com.selrofen.enterprise.settings.NotificationSettingsFragment
import com.selrofen.enterprise.settings.PerformanceSettingsFragment
import com.selrofen.enterprise.settings.PrivacySettingsFragment
import com.selrofen.enterprise.settings.SettingsActivity
import com.selrofen.enterprise.settings.SupportFragment
import com.selrofen.enterprise.status.MyAccountActivity
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.notifications.SelrofenNotificationManager
import com.selrofen.enterprise.views.BannerManager
import com.selrofen.enterprise.views.ContactsFoundBannerStyle
import com.google.android.play.core.install.model.InstallStatus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The main screen after login: a bottom navigation over the rooms, direct messages, meetings,
 * contacts and search tabs (pages of a ViewPager2), a drawer with the user's header, and log out.
 * Conversations open in [ConversationActivity]; new ones start in [CreateConversationActivity].
 */
class DashboardListActivity : ValidSessionActivity(), DashboardPresenter.View {

    companion object {
        // Index of the tab to show, as put by the notifications
        const val EXTRA_SELECTED_TAB = "selectedTab"
        private const val STATE_SELECTED_TAB = "dashboardSelectedTab"
    }

    lateinit var presenter: DashboardPresenter
        private set

    /**
     * The floating action button of the shown list, handed to the coachmarks; empty until a list
     * page sets it.
     */
    var chatFABReference: WeakReference<View> = WeakReference(null)

    lateinit var bottomNavController: BottomNavDashboardController
        private set
    private var fragmentAdapter: DashboardFragmentAdapter? = null
    private var viewPager: ViewPager2? = null
    private var bottomNavigation: BottomNavigationView? = null
    private val bannerManager = BannerManager()
    private var inAppUpdate: InAppUpdateUtils? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base class finishes the activity when the app is not initialized yet.
        if (isFinishing) return

        presenter = DashboardPresenter(this, App.appContext.convoRepository)
        setContentView(R.layout.activity_dashboard_new)

        bottomNavController = BottomNavDashboardControllerImpl(
            listOf(
                BottomNavMenuItem(R.id.tab_rooms, R.string.dashboard_header_rooms, fragmentFactory = RoomsListFragmentProvider),
                BottomNavMenuItem(R.id.tab_dms, R.string.dashboard_header_dms, fragmentFactory = DmsListFragmentProvider),
                BottomNavMenuItem(R.id.meeting_section, R.string.dashboard_header_meetings, fragmentFactory = MeetingsFragmentProvider),
                BottomNavMenuItem(R.id.tab_contacts, R.string.nav_drawer_menu_contacts, fragmentFactory = { ContactsFragment.newPrivateChatFromMenuInstance(this) }),
                BottomNavMenuItem(R.id.menu_search, R.string.abc_search_hint, fragmentFactory = { ConsolidatedSearchFragment.newInstance() })
            )
        )
        setupTabs()
        setupDrawer()
        bannerManager.attachView(findViewById(R.id.main_content))
        lifecycle.addObserver(bannerManager)
        // Play's in-app update: checked once the main screen opens (see InAppUpdateUtils).
        val stateUpdates = StateUpdateHandler(this)
        inAppUpdate = InAppUpdateUtils(this) { state -> state?.let(stateUpdates) }.apply {
            initAppUpdateAndCheckForUpdate()
            checkUpdateAvailability()
        }

        val selected = savedInstanceState?.getInt(STATE_SELECTED_TAB)
            ?: intent?.getIntExtra(EXTRA_SELECTED_TAB, 0) ?: 0
        selectTab(selected)

        // Registration sets this for a user who created a new network; InviteNewUsersActivity clears it when it
        // finishes, so the invite screen is offered once.
        if (SharedPreferencesHelper.getDefaultSharedPreferences(this).getBoolean("showInviteScreen", false)) {
            startActivity(Intent(this, InviteNewUsersActivity::class.java))
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.takeIf { it.hasExtra(EXTRA_SELECTED_TAB) }?.let { selectTab(it.getIntExtra(EXTRA_SELECTED_TAB, 0)) }
    }

    override fun onStart() {
        super.onStart()
        if (::presenter.isInitialized) presenter.attachView(this)
        App.subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        if (::presenter.isInitialized) presenter.detachView()
        App.unsubscribe(this)
    }

    override fun onDestroy() {
        inAppUpdate?.unregisterListener()
        super.onDestroy()
    }

    /** The contact finder found phone-book contacts on the network: the banner offers them (the contacts tab). */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onContactsFound(event: SelrofenNotificationManager.ContactsFoundEvent) {
        App.removeStickyEvent(event)
        if (event.contactCount == 0) return
        bannerManager.show(ContactsFoundBannerStyle(this, event.contactCount) {
            selectTab(bottomNavController.enabledBottomNavItems.indexOfFirst { it.id == R.id.tab_contacts })
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewPager?.let { outState.putInt(STATE_SELECTED_TAB, it.currentItem) }
    }

    private fun setupTabs() {
        val pager = findViewById<ViewPager2>(R.id.viewpager)!!
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottomNavigation)!!
        viewPager = pager
        bottomNavigation = bottomNav

        val adapter = DashboardFragmentAdapter(this, bottomNavController)
        fragmentAdapter = adapter
        pager.adapter = adapter
        // Pages are switched from the bottom navigation only.
        pager.isUserInputEnabled = false
        pager.offscreenPageLimit = 1

        bottomNav.menu.clear()
        bottomNavController.enabledBottomNavItems.forEachIndexed { index, item ->
            bottomNav.menu.add(0, item.id, index, item.title)
        }
        bottomNav.setOnItemSelectedListener { menuItem -> onBottomNavItemSelected(menuItem) }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val item = bottomNavController.enabledBottomNavItems.getOrNull(position) ?: return
                if (bottomNav.selectedItemId != item.id) {
                    bottomNav.selectedItemId = item.id
                }
            }
        })
    }

    private fun onBottomNavItemSelected(menuItem: MenuItem): Boolean {
        val index = bottomNavController.enabledBottomNavItems.indexOfFirst { it.id == menuItem.itemId }
        if (index < 0) return false
        if (viewPager?.currentItem != index) {
            viewPager?.setCurrentItem(index, false)
        }
        // The contacts tab shows the found contacts: their banner is done.
        if (menuItem.itemId == R.id.tab_contacts) {
            bannerManager.currentStyle?.let { if (ContactsFoundBannerDismisser(it)) bannerManager.dismiss() }
        }
        return true
    }

    /**
     * Shows the tab at the given position among the enabled tabs; an out-of-range position shows
     * the first tab.
     */
    fun selectTab(position: Int) {
        val items = bottomNavController.enabledBottomNavItems
        if (items.isEmpty()) return
        val index = if (position in items.indices) position else 0
        viewPager?.setCurrentItem(index, false)
        bottomNavigation?.selectedItemId = items[index].id
    }

    val selectedTabIndex: Int
        get() = viewPager?.currentItem ?: 0

    private fun setupDrawer() {
        findViewById<View>(R.id.logoutButton)?.setOnClickListener { onLogoutClicked() }
        // The toolbar's navigation button opens the drawer.
        val drawer = findViewById<DrawerLayout>(R.id.drawerLayout)
        ActionBarDrawerToggle(this, drawer, findViewById(R.id.toolbar), R.string.dashboard_drawer_open, R.string.dashboard_drawer_close).also {
            drawer.addDrawerListener(it)
            it.syncState()
        }

        val navigationView = findViewById<NavigationView>(R.id.navigationView) ?: return
        val header = navigationView.inflateHeaderView(R.layout.layout_nav_drawer_new)
        sessionManager?.activeSession?.user?.let { user ->
            try {
                NavHeaderBinder(header, this).invoke(user)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        // The header opens the user's account; the drawer's items open the settings screens.
        header.setOnClickListener { startActivity(Intent(this, MyAccountActivity::class.java)) }
        listOf(
            R.string.settings_title_notifications to NotificationSettingsFragment::class.java,
            R.string.settings_title_privacy_safety to PrivacySettingsFragment::class.java,
            R.string.settings_title_performance to PerformanceSettingsFragment::class.java,
            R.string.settings_title_call_features to CallFeaturesFragment::class.java,
            R.string.settings_title_call_beta_features to CallBetaSettingsFragment::class.java,
            R.string.settings_title_devices to DeviceManagementFragment::class.java,
            R.string.settings_title_support to SupportFragment::class.java
        ).forEach { (title, screen) ->
            navigationView.menu.add(title).setOnMenuItemClickListener { startActivity(SettingsActivity.intentFor(this, screen)); true }
        }
        // Screens for inspecting the app, outside production builds (AppInfoActivity closes itself there).
        if (!BuildUtils.isProductionVariant()) {
            navigationView.menu.add(R.string.pref_title_view_app_info).setOnMenuItemClickListener { startActivity(Intent(this, AppInfoActivity::class.java)); true }
            navigationView.menu.add(R.string.settings_title_keys).setOnMenuItemClickListener { startActivity(Intent(this, KeyManagementActivity::class.java)); true }
        }
    }

    /**
     * Logs the active session out (SSO sessions confirm first); the app then restarts at the
     * login screen.
     */
    fun onLogoutClicked() {
        val session = sessionManager?.activeSession ?: return
        lifecycleScope.launch {
            performLogout(session, this@DashboardListActivity)
        }
    }

    /**
     * Shows the unread count of rooms or of direct messages as a badge on its tab; no badge for
     * zero.
     */
    fun updateUnreadIndicator(roomType: SelrofenConvo.RoomType, unreadCount: Int) {
        val tabId = when (roomType) {
            SelrofenConvo.RoomType.PRIVATE_CHAT -> R.id.tab_dms
            else -> R.id.tab_rooms
        }
        if (bottomNavController.enabledBottomNavItemsMap[tabId] == null) return
        val bottomNav = bottomNavigation ?: return
        if (unreadCount > 0) {
            bottomNav.getOrCreateBadge(tabId).apply {
                number = unreadCount
                isVisible = true
            }
        } else {
            bottomNav.removeBadge(tabId)
        }
    }

    /**
     * Rebuilds the tab pages, e.g. after the lists changed outside of them.
     */
    fun refreshTabs(recreatePages: Boolean) {
        if (recreatePages) {
            fragmentAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Receives the in-app update install state (see InAppUpdateUtils).
     */
    fun onStateUpdateChange(state: Int) {
        Timber.i("In-app update state changed: $state")
        val update = inAppUpdate ?: return
        when {
            // Downloaded in the background: install it.
            state == InstallStatus.DOWNLOADED -> update.completeUpdate()
            // Available and not started yet: start Play's flexible update flow.
            state == InstallStatus.UNKNOWN && update.getUpdateAvailabilityStatus() && !update.getInAppUpdateForegroundStatus() ->
                update.startInAppUpdate()
        }
    }

    // DashboardPresenter.View

    override fun showConversation(vGroupId: String, messageId: String?, sharedText: String?, sharedUri: Uri?, newConvo: Boolean) {
        startActivity(ConversationActivity.intentFor(this, vGroupId, messageId, sharedText, sharedUri, newConvo))
    }

    override fun startRoomCreateFlow(roomType: SelrofenConvo.RoomType, showContactScreen: Boolean) {
        startActivity(Intent(this, CreateConversationActivity::class.java).apply {
            putExtra(CreateConversationActivity.EXTRA_ROOM_TYPE, roomType.value)
            putExtra(CreateConversationActivity.EXTRA_SHOW_CONTACT_SCREEN, showContactScreen)
        })
    }

    // Conversations open in their own activity, so this screen never shows one itself.
    override fun closeConversation() {}

    override fun getShownConversationId(): String? = null

    override fun closeCreateConversationFlow() {}
}
