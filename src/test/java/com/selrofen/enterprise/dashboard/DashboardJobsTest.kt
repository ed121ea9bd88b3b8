package com.selrofen.enterprise.dashboard

import android.Manifest
import android.app.Activity
import android.app.IntentService
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Rect
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.chat.ConversationActivity
import com.selrofen.enterprise.convo.create.CreateConversationActivity
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.registration.AuthenticationActivity
import com.selrofen.enterprise.testing.OtherDevice
import com.selrofen.enterprise.testing.click
import com.selrofen.enterprise.testing.openDrawer
import com.selrofen.enterprise.testing.SignedInApp
import com.selrofen.enterprise.testing.banner
import com.selrofen.enterprise.testing.png
import com.selrofen.enterprise.testing.shownBelow
import com.selrofen.enterprise.testing.QueuedJobWork
import com.selrofen.enterprise.testing.sendTo
import com.selrofen.enterprise.testing.tap
import com.selrofen.enterprise.testing.textBody
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

/**
 * The main screen's jobs from the app's start (SignedInApp: a registered account, the launcher routed to
 * DashboardListActivity): the conversation lists, search, contacts with phone-book matching, a 1:1 chat with a
 * directory user, inviting by email, and log out. The device's part is played here: started services are run
 * (Robolectric records them only), the phone book is a contacts provider with the rows a device would hold.
 */
@RunWith(RobolectricTestRunner::class)
// JobIntentService keeps each service's job scheduler across the tests: every test has the one that queues work.
@Config(shadows = [QueuedJobWork::class])
class DashboardJobsTest {
    private val app = SignedInApp()

    @After
    fun stop() {
        app.stop()
        RxJavaPlugins.reset()
    }

    @Test
    fun emptyListShowsTheEmptyState() {
        val main = mainScreen()
        val rooms = tab(main, R.id.tab_rooms) as DashboardListFragment
        SignedInApp.idleUntil { rooms.requireView().findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        assertEquals(0, rooms.requireView().findViewById<RecyclerView>(R.id.roomList).adapter!!.itemCount)
    }

    @Test
    fun listShowsTheNewestConversationFirst() {
        // the network's admin gives new chats a burn-on-read time
        app.server.setPermissions("""{"defaultBurnOnReadTTL": 30}""")
        val main = mainScreen()
        val me = com.lanbetro.selrofen.SelrofenUser.createNewUserWithAlias(app.email)
        val bob = app.otherDevice(named("bob"))
        val carol = app.otherDevice(named("carol"))
        val bobChat = startDirectMessage(main, bob)
        Thread.sleep(1100)
        // carol starts a chat with A (named by the pair's id hashes, as her app names it)
        val pair = listOf(me.serverIdHash, carol.usernameHash).sorted().joinToString("") { "$it\n" }
        val carolChat = java.security.MessageDigest.getInstance("SHA-256").digest(pair.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(0, carol.sendTo(me, carolChat, textBody("burn me"), bor = 30))
        val dms = tab(main, R.id.tab_dms) as DashboardListFragment
        SignedInApp.idleUntil { rows(dms).size == 2 }
        assertEquals(View.GONE, dms.requireView().findViewById<View>(R.id.emptyLayout).visibility)
        // the rows as the window lays them out at a phone size, top to bottom: the newest first, carol's chat was
        // made after bob's
        val laidOut = com.selrofen.enterprise.testing.rows(dms.requireView().findViewById(R.id.roomList))
            .filter { it.findViewById<View>(R.id.roomTitle) != null && it.height > 0 }.sortedBy { it.top }
        val titles = laidOut.map { it.findViewById<TextView>(R.id.roomTitle).text.toString() }
        assertEquals(2, titles.size)
        assertTrue(titles.toString(), titles[0].contains("carol", true) && titles[1].contains("bob", true))
        // her first message, unread and burnt once read, is not previewed
        assertTrue(texts(laidOut[0]).none { it.contains("burn me") })
        // bob writes: his row shows the unread count; each row's avatar shows its initial within its square
        assertEquals(0, bob.sendTo(me, bobChat.getStringExtra("vGroupID")!!, textBody("are you there")))
        val row = { com.selrofen.enterprise.testing.rows(dms.requireView().findViewById(R.id.roomList))
            .first { it.findViewById<TextView>(R.id.roomTitle)?.text?.contains("bob", true) == true } }
        SignedInApp.idleUntil { row().findViewById<View>(R.id.messageCount).isShown }
        val count = row().findViewById<ViewGroup>(R.id.messageCount)
        assertEquals(listOf("1"), texts(count))
        assertTrue(shownWithin(com.selrofen.enterprise.testing.views(count).first { it is TextView }, count))
        com.selrofen.enterprise.testing.rows(dms.requireView().findViewById(R.id.roomList)).filter { it.findViewById<View>(R.id.roomTitle) != null }
            .forEach { assertTrue(shownWithin(it.findViewById(R.id.userTextView), it.findViewById(R.id.userImageView))) }
        // the rooms tab lists no private chat
        val rooms = tab(main, R.id.tab_rooms) as DashboardListFragment
        SignedInApp.idleUntil { rooms.requireView().findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
    }

    @Test
    fun searchFindsAConversationAndADirectoryUser() {
        val main = mainScreen()
        val bob = app.otherDevice(named("bob"))
        val carol = app.otherDevice(named("carol"))
        val search = tab(main, R.id.menu_search)
        val results = search.requireView().findViewById<RecyclerView>(R.id.results_list)
        SignedInApp.idle()
        // an empty query shows nothing when there is nothing recent
        assertEquals(0, results.adapter!!.itemCount)

        startDirectMessage(main, bob)
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menu_search
        val field = search.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search).actionView as SearchView
        field.setQuery("bob", false)
        SignedInApp.idleUntil { texts(results).any { it.contains("bob", true) } }
        // the create screen's directory search also reached this tab, which the test keeps started behind that
        // screen (a device stops it), and may have opened bob's chat once more: that start is not this step's
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit

        // a directory user: submitting the email finds carol and opens a chat with her
        field.setQuery(carol.email, true)
        runStartedServices()
        val started = app.waitForStarted(main) ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, started?.component?.className)
        assertEquals(carol.usernameHash, App.appContext.convoRepository.get(started!!.getStringExtra("vGroupID")!!)!!.oneToOneUser.user.serverIdHash)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun contactsListAndPhoneBookMatching() {
        val main = mainScreen()
        val bob = app.otherDevice(named("bob"))
        val carol = app.otherDevice(named("carol"))
        // the device's phone book holds carol's address, and dave's, who has no account yet
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        val dave = named("dave")
        PhoneBook.emails = listOf(Triple("7", "Carol Phonebook", carol.email), Triple("8", "Dave Phonebook", dave))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        QueuedJobWork.clear()
        val contacts = tab(main, R.id.tab_contacts)
        runStartedServices()
        val dms = tab(main, R.id.tab_dms)
        // phone-book matching: the contact finder job the contacts tab queued uploads the hashed address, the server
        // matches carol
        SignedInApp.idleUntil { QueuedJobWork.run() }
        assertNotNull(com.lanbetro.selrofen.SelrofenUser.getUserWithAlias(carol.email))
        // the main screen's banner tells of the found contact; a tap on it opens the contacts tab
        val found = main.resources.getQuantityString(R.plurals.contacts_found_banner, 1, 1)
        SignedInApp.idleUntil { texts(main.findViewById(R.id.main_content)).contains(found) }
        // a strip at the top: the list stays shown below it
        val banner = banner(main, found)
        png(main, "contacts-found")
        assertTrue(shownBelow(dms.requireView(), banner))
        tap(main.findViewById(R.id.main_content), found)
        SignedInApp.idleUntil { main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId == R.id.tab_contacts }
        SignedInApp.idleUntil { !texts(main.findViewById(R.id.main_content)).contains(found) }
        val list = contacts.requireView().findViewById<RecyclerView>(R.id.contact_list)
        val tabs = contacts.requireView().findViewById<TabLayout>(R.id.tabs)
        // the contacts tab lists the matched user, not the whole directory (whose rows stay until its search returns)
        tabs.getTabAt(1)!!.select()
        tabs.getTabAt(0)!!.select()
        SignedInApp.idleUntil { texts(laidOut(list)).let { shown -> shown.any { it.contains(carol.email, true) } && shown.none { it.contains(bob.email, true) } } }
        // the network tab lists the directory
        tabs.getTabAt(1)!!.select()
        SignedInApp.idleUntil { texts(laidOut(list)).any { it.contains(bob.email, true) } }
        // the phone book tab lists the device's contacts
        tabs.getTabAt(2)!!.select()
        SignedInApp.idleUntil { texts(laidOut(list)).any { it.contains("Carol Phonebook") } }

        // the finder scans again once a day of the app clock has passed since its last scan, not sooner: each return to
        // the app logs in again, which queues the scan; dave, who has joined since, is matched only then
        app.otherDevice(dave)
        tab(main, R.id.tab_dms)
        // the device's time: the app clock ticks (on its own thread) only as the test moves it
        val time = TestScheduler()
        RxJavaPlugins.setNewThreadSchedulerHandler { time }
        val logins = java.util.concurrent.LinkedBlockingQueue<Any>()
        App.appContext.loginManager.events().subscribe { logins.add(it) }
        for (hours in listOf(23L, 25L)) {
            logins.clear()
            app.toBackground(main)
            app.toForeground(main)
            SignedInApp.idleUntil { logins.poll() != null }
            time.advanceTimeBy(hours, TimeUnit.HOURS)
            QueuedJobWork.run()
            assertEquals(hours > 24, com.lanbetro.selrofen.SelrofenUser.getUserWithAlias(dave) != null)
        }
    }

    @Test
    fun searchFindsAMessageAndOpensItsConversation() {
        val main = mainScreen()
        val bob = app.otherDevice(named("bob"))
        val chat = startDirectMessage(main, bob)
        val vGroupID = chat.getStringExtra("vGroupID")!!
        // a message sent in the conversation (a received one is searchable once read: SelrofenInbox.save)
        val convo = Robolectric.buildActivity(ConversationActivity::class.java, chat).setup().get()
        SignedInApp.idle()
        convo.findViewById<EditText>(R.id.messageInput).setText("lunch at noon on the roof")
        convo.findViewById<View>(R.id.sendButton).performClick()
        val dms = tab(main, R.id.tab_dms) as DashboardListFragment
        SignedInApp.idleUntil(30_000) { rows(dms).any { it.vGroupID == vGroupID && it.lastMessage?.cachedText?.contains("lunch at noon") == true } }

        val search = tab(main, R.id.menu_search)
        val field = search.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search).actionView as SearchView
        field.setQuery("noon", false)
        val results = search.requireView().findViewById<RecyclerView>(R.id.results_list)
        val adapter = results.adapter as com.selrofen.enterprise.search.adapter.ConsolidatedSearchAdapter
        SignedInApp.idleUntil { adapter.data.any { it is MessageModel && it.vGroupID == vGroupID } }
        val found = adapter.data.indexOfFirst { it is MessageModel }
        laidOut(results)
        assertTrue(texts(results.findViewHolderForAdapterPosition(found)!!.itemView).any { it.contains("lunch at noon") })

        // opening the result opens its conversation at the message
        results.findViewHolderForAdapterPosition(found)!!.itemView.performClick()
        val opened = app.waitForStarted(main)!!
        assertEquals(ConversationActivity::class.java.name, opened.component!!.className)
        assertEquals(vGroupID, opened.getStringExtra("vGroupID"))
        assertEquals((adapter.data[found] as MessageModel).messageID, opened.getStringExtra("messageID"))
    }

    @Test
    fun inAppUpdateCheckRunsToItsFailurePath() {
        mainScreen()
        // The main screen checks Play for an update; Play's update service is a host that is absent here (no Play
        // Store on the device), so the check ends in its failure path.
        SignedInApp.idleUntil { org.robolectric.shadows.ShadowLog.getLogs().any { it.msg == "Unable to check for Play Store updates" } }
    }

    @Test
    fun logOutReturnsToTheLoginScreen() {
        val main = mainScreen()
        openDrawer(main)
        click(main.findViewById(R.id.logoutButton))
        val front = app.follow(main)
        assertEquals(AuthenticationActivity::class.java, front.javaClass)
        assertFalse(App.appContext.sessionManager.isLoggedIn)
    }

    // ---- helpers ----

    private fun named(name: String) = "$name${System.nanoTime()}@example.com"

    private fun mainScreen(): DashboardListActivity = app.signIn() as DashboardListActivity

    /** Picks a bottom navigation tab and returns its page (ViewPager2 tags pages "f" + position). */
    private fun tab(main: DashboardListActivity, id: Int): Fragment {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id
        val index = main.bottomNavController.enabledBottomNavItems.indexOfFirst { it.id == id }
        var page: Fragment? = null
        SignedInApp.idleUntil {
            page = main.supportFragmentManager.findFragmentByTag("f$index")
            page?.view != null
        }
        return page!!
    }

    /** The DMs tab's FAB, then the directory search for [user]'s address and a tap on the found row. */
    private fun startDirectMessage(main: DashboardListActivity, user: OtherDevice): Intent {
        val dms = tab(main, R.id.tab_dms)
        dms.requireView().findViewById<View>(R.id.fab).performClick()
        val create = app.waitForStarted(main)!!
        assertEquals(CreateConversationActivity::class.java.name, create.component!!.className)
        val screen = Robolectric.buildActivity(CreateConversationActivity::class.java, create).setup().get()
        SignedInApp.idle()
        tapFoundMember(screen, user)
        var chat: Intent? = null
        SignedInApp.idleUntil(45_000) {
            chat = shadowOf(screen).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            chat != null
        }
        assertEquals(ConversationActivity::class.java.name, chat!!.component!!.className)
        return chat!!
    }

    /** The member search of the create screen: [user]'s address searched in the directory, then a tap on the found row. */
    private fun tapFoundMember(screen: Activity, user: OtherDevice) {
        val input = screen.findViewById<EditText>(R.id.searchMembersInput)
        input.setText(user.email)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        runStartedServices()
        val list = screen.findViewById<RecyclerView>(R.id.membersList)
        var row: View? = null
        SignedInApp.idleUntil {
            row = com.selrofen.enterprise.testing.rows(list).firstOrNull { v -> texts(v).any { it.contains(user.email, true) } }
            row != null
        }
        (row!!.findViewById<View>(R.id.contactRow) ?: row!!).performClick()
        SignedInApp.idle()
    }

    private fun rows(list: DashboardListFragment): List<com.selrofen.enterprise.dashboard.adapter.SelrofenConvoModel> {
        val adapter = list.requireView().findViewById<RecyclerView>(R.id.roomList).adapter as com.selrofen.enterprise.dashboard.adapter.DashboardAdapter
        return adapter.getAll().filterIsInstance<com.selrofen.enterprise.dashboard.adapter.SelrofenConvoModel>()
    }

    /** Runs the services the app started, as the device would (IntentServices handle their intent). */
    @Suppress("UNCHECKED_CAST")
    private fun runStartedServices() {
        val shadow = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = shadow.nextStartedService ?: break
            val cls = Class.forName(intent.component!!.className)
            if (IntentService::class.java.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls as Class<IntentService>, intent).create().handleIntent()
            }
        }
        SignedInApp.idle()
    }

    /**
     * [list] after its window's layout pass, as the device draws it. Under Robolectric's paused main looper a requested
     * layout waits for a Choreographer frame, so a list read without this may still show the rows of its last pass.
     */
    private fun laidOut(list: RecyclerView): RecyclerView = list.also { com.selrofen.enterprise.testing.frames() }

    /** Whether [view] is shown whole, inside [frame], as the window draws it. */
    private fun shownWithin(view: View, frame: View): Boolean {
        val shown = Rect().also { view.getGlobalVisibleRect(it) }
        val outer = Rect().also { frame.getGlobalVisibleRect(it) }
        return view.isShown && view.width > 0 && shown.width() == view.width && shown.height() == view.height && outer.contains(shown)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The device's phone book: the email rows ContactFetcher reads (contact id, display name, address). */
    class PhoneBook : ContentProvider() {
        companion object {
            var emails: List<Triple<String, String, String>> = emptyList()
        }

        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection ?: arrayOf())
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString())) {
                emails.forEach { (id, name, email) ->
                    cursor.addRow(projection!!.map {
                        when (it) {
                            ContactsContract.CommonDataKinds.Email.ADDRESS -> email
                            ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME -> name
                            ContactsContract.CommonDataKinds.Contactables.CONTACT_ID -> id
                            else -> null
                        }
                    }.toTypedArray())
                }
            }
            return cursor
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
