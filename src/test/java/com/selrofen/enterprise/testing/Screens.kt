package com.selrofen.enterprise.testing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.chat.ConversationActivity
import com.selrofen.enterprise.chat.ConversationFragment
import com.selrofen.enterprise.chat.rooms.AddRoomMembersFragment
import com.selrofen.enterprise.convo.create.CreateConversationActivity
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.messages.model.TextMessageModel
import com.selrofen.enterprise.testing.SignedInApp.Companion.idle
import com.selrofen.enterprise.testing.SignedInApp.Companion.idleUntil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Steps through the app's screens shared by the job tests: conversation, rooms, settings.

// ---- views ----

/** The views under [v], once the main looper has run the frames its window asked for (layout), as the device draws it. */
fun views(v: View): List<View> {
    frames()
    return all(v)
}

/**
 * Lets the main looper run the frames the app's windows asked for: under Robolectric's paused looper a requested
 * layout waits for a Choreographer frame, which runs only once the clock reaches it.
 */
fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

private fun all(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

/** The texts of the text views under [view]. */
fun texts(view: View): List<String> = views(view).filterIsInstance<TextView>().map { it.text.toString() }

/** The banner whose title starts with [title] on [activity]'s screen, once it has slid in (a user looks a moment). */
fun banner(activity: Activity, title: String): View {
    idleUntil { texts(activity.window.decorView).any { it.startsWith(title) } }
    repeat(6) { frames() }
    return views(activity.window.decorView).first { it is TextView && it.text.startsWith(title) }.parent as View
}

/** Whether [view] is shown on screen with a size, wholly below [above], which covers none of it. */
fun shownBelow(view: View, above: View): Boolean {
    frames()
    val shown = android.graphics.Rect()
    val over = android.graphics.Rect()
    return view.isShown && view.width > 0 && view.height > 0 && view.getGlobalVisibleRect(shown) &&
        above.getGlobalVisibleRect(over) && over.bottom <= shown.top
}

/** -Dscreen=PREFIX: a PNG of [activity]'s screen as its window lays it out, at PREFIX-[name].png (graphics mode NATIVE). */
fun png(activity: Activity, name: String) = System.getProperty("screen")?.takeIf { it.isNotEmpty() }?.let { prefix ->
    frames()
    val root = activity.window.decorView
    val bitmap = android.graphics.Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888)
    root.draw(android.graphics.Canvas(bitmap))
    java.io.File("$prefix-$name.png").absoluteFile.also { it.parentFile?.mkdirs() }.outputStream()
        .use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
}

/** The child views of [list], as its window lays it out. */
fun rows(list: ViewGroup): List<View> {
    frames()
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** Taps the view [matches] picks in [root] (or the clickable view holding it). */
fun tap(root: View, matches: (View) -> Boolean) {
    var target: View = views(root).first(matches)
    while (!target.isClickable) target = target.parent as View
    click(target)
}

/** Taps the clickable view holding the text [label] under [root]. */
fun tap(root: View, label: String) = tap(root) { it is TextView && it.text.toString() == label }

/** Starts the activity [from] started last, as the device would; returns it. */
inline fun <reified T : Activity> started(from: Activity): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(T::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }
}

/** The fragments shown in the activity, nested ones included. */
fun shown(activity: Activity): List<Fragment> {
    fun all(fm: FragmentManager): List<Fragment> = fm.fragments.filter { it.isVisible }.flatMap { listOf(it) + all(it.childFragmentManager) }
    return all((activity as FragmentActivity).supportFragmentManager)
}

// ---- conversation ----

/** Opens this account's 1:1 conversation with [other] as the app does (startConvoCallback, then its intent). */
fun openConversation(other: OtherDevice): ConversationFragment {
    val context = RuntimeEnvironment.getApplication()
    var id: String? = null
    ConversationActivity.startConvoCallback(context, SelrofenUser.createNewUserWithAlias(other.email)) { id = it }
    idleUntil { id != null }
    val activity = Robolectric.buildActivity(ConversationActivity::class.java, ConversationActivity.intentFor(context, id!!)).setup().get()
    idle()
    return conversationOf(activity)
}

/** The conversation screen of [convo] (a ConversationActivity), once its view is made. */
fun conversationOf(convo: Activity): ConversationFragment {
    val fragments = (convo as FragmentActivity).supportFragmentManager
    idleUntil { fragments.findFragmentByTag(ConversationFragment::class.simpleName)?.view != null }
    return fragments.findFragmentByTag(ConversationFragment::class.simpleName) as ConversationFragment
}

/** The text messages of the conversation. */
fun ConversationFragment.texts() = messageAdapter.data.filterIsInstance<TextMessageModel>()

/** Types [text] into the composer and taps send. */
fun ConversationFragment.type(text: String) {
    requireView().findViewById<EditText>(R.id.messageInput).setText(text)
    requireView().findViewById<View>(R.id.sendButton).performClick()
    idle()
}

/** Types and sends [text]; returns it once the server took it. */
fun ConversationFragment.sent(text: String): TextMessageModel {
    type(text)
    idleUntil { texts().any { it.text.toString() == text && it.sendState == SendState.SENT } }
    return texts().first { it.text.toString() == text }
}

/** The row of [message] in the list, scrolled to as a user would and laid out by its window. */
fun ConversationFragment.row(message: MessageModel): View {
    val list = requireView().findViewById<RecyclerView>(R.id.messageRecyclerView)
    val position = messageAdapter.data.indexOfFirst { it is MessageModel && it.id == message.id }
    frames()
    if (list.findViewHolderForAdapterPosition(position) == null) list.scrollToPosition(position)
    frames()
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Long-presses [message]'s row and returns the options sheet it opens. */
fun ConversationFragment.options(message: MessageModel): View {
    assertTrue(row(message).performLongClick())
    idle()
    return ShadowDialog.getLatestDialog().window!!.decorView
}

/** Long-presses [message]'s row and taps [option] in the options sheet it opens. */
fun ConversationFragment.choose(message: MessageModel, option: Int) = tap(options(message), getString(option))

/** Attaches [picked] with the composer's attach button (the device's file picker hands it back) and confirms the send. */
fun ConversationFragment.attach(picked: java.io.File) {
    click(requireView().findViewById(R.id.addButton) ?: requireView().findViewById<View>(R.id.attachmentButton))
    (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.let { it.performItemClick(it, 0, 0) }
    pick(requireActivity(), picked)
}

/** The device's file picker [activity] opened hands back [picked], and the upload confirmation it opens next is confirmed. */
fun pick(activity: Activity, picked: java.io.File) {
    idle()
    val pick = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(picked)))
    idle()
    val confirm = shadowOf(activity).nextStartedActivityForResult
    val confirmation = Robolectric.buildActivity(com.selrofen.enterprise.messages.files.FileUploadConfirmationActivity::class.java, confirm.intent).setup().get()
    idleUntil { confirmation.findViewById<TextView>(com.selrofen.pro.R.id.confirmButton).text.toString() == confirmation.getString(R.string.button_choose) }
    // the screen's buttons lie below its toolbar, which covers none of them
    val toolbar = confirmation.findViewById<View>(R.id.toolbar).also { frames() }
    assertTrue(toolbar.height > 0 && confirmation.findViewById<View>(com.selrofen.pro.R.id.cancelButton).top >= toolbar.bottom)
    click(confirmation.findViewById(com.selrofen.pro.R.id.confirmButton))
    idleUntil { confirmation.isFinishing }
    shadowOf(activity).receiveResult(confirm.intent, shadowOf(confirmation).resultCode, shadowOf(confirmation).resultIntent)
}

// ---- rooms ----

/** Opens the create-room screen from the dashboard's new-room button. */
fun SignedInApp.openCreateRoom(dashboard: Activity): Activity {
    idleUntil { dashboard.findViewById<View>(R.id.fab)?.isShown == true }
    click(dashboard.findViewById<View>(R.id.fab))
    val create = follow(dashboard, 1)
    assertTrue(create is CreateConversationActivity)
    idleUntil { create.findViewById<View>(R.id.roomTitleEditText) != null }
    return create
}

/** Creates a room with [members] through the dashboard's new-room button; returns its open conversation. */
fun SignedInApp.createRoom(dashboard: Activity, name: String, vararg members: OtherDevice): Activity {
    val create = openCreateRoom(dashboard)
    create.findViewById<EditText>(R.id.roomTitleEditText).setText(name)
    idle()
    click(create.findViewById(R.id.createRoomButton))
    members.forEach { pickMember(create, it) }
    click(picker(create).findViewById(R.id.addMemberButton))
    return waitForConversation(create)
}

/** Waits for [from] to start the conversation screen; returns it. */
fun SignedInApp.waitForConversation(from: Activity): Activity {
    idleUntil { shadowOf(from).peekNextStartedActivity() != null }
    val convo = follow(from, 1)
    assertTrue("${convo.javaClass.name} in front", convo is ConversationActivity)
    return convo
}

/** Searches the member picker for the account's email and taps its row. */
fun pickMember(activity: Activity, other: OtherDevice) {
    val screen = picker(activity)
    val search = screen.findViewById<EditText>(R.id.searchMembersInput)
    search.setText(other.email)
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    val list = screen.findViewById<ViewGroup>(R.id.membersList)
    // each search source's answer redraws the rows; a row replaced before the tap is found again
    idleUntil {
        val row = rows(list).firstOrNull { r -> texts(r).any { t -> t.contains(other.email, true) } }
        val target = row?.findViewById(R.id.contactRow) ?: row
        target?.isShown == true && runCatching { click(target) }.isSuccess
    }
    search.setText("")
    idle()
}

/** The view of the member picker (AddRoomMembersFragment) shown in the activity. */
fun picker(activity: Activity): View {
    fun find(fm: FragmentManager): AddRoomMembersFragment? =
        fm.fragments.filterIsInstance<AddRoomMembersFragment>().lastOrNull { it.isVisible }
            ?: fm.fragments.firstNotNullOfOrNull { find(it.childFragmentManager) }
    idleUntil { find((activity as FragmentActivity).supportFragmentManager)?.view != null }
    return find((activity as FragmentActivity).supportFragmentManager)!!.requireView()
}

/** The vGroupID of the secure room [convo] shows. */
fun roomIdOf(convo: Activity): String =
    convo.intent.extras!!.keySet().map { convo.intent.extras!!.get(it) }.filterIsInstance<String>()
        .first { SelrofenConvo.getRoomTypeForVGroupID(it) == SelrofenConvo.RoomType.SECURE_ROOM }

// ---- settings ----

/**
 * Opens the main screen's drawer with its toolbar's navigation button, as a user does (it stays open after an item
 * opened its screen); returns the drawer's view.
 */
fun openDrawer(dashboard: Activity): NavigationView {
    val drawer = dashboard.findViewById<DrawerLayout>(R.id.drawerLayout)
    if (drawer.isDrawerOpen(GravityCompat.START)) return dashboard.findViewById(R.id.navigationView)
    val toolbar = dashboard.findViewById<View>(R.id.toolbar)
    click(views(toolbar).first { it.contentDescription == dashboard.getString(R.string.dashboard_drawer_open) })
    // The drawer slides open as frames are drawn (a draw pass scrolls it on; Robolectric's window lays out but draws nothing).
    idleUntil { frames(); drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
    return dashboard.findViewById(R.id.navigationView)
}

/** Opens the main screen's drawer and taps its item titled [title]; returns the screen it opens. */
fun SignedInApp.openDrawerItem(dashboard: Activity, title: Int): Activity {
    tap(openDrawer(dashboard), dashboard.getString(title))
    return follow(dashboard, 1)
}

/** Taps the back arrow of [screen]'s title bar (its toolbar). */
fun up(screen: Activity) = click(views(screen.findViewById(R.id.toolbar)).first {
    it.contentDescription == screen.getString(R.string.abc_action_bar_up_description)
})

/**
 * A new device of the signed-in account on an install of its own ([OtherDevice.NewDevice]: the user signs on there
 * with the network's provider, as a user the network's provider knows, and it waits for the account's keys). This
 * app approves it from the main screen's prompt: no camera here, so the key the new device shows is typed in, and the
 * fingerprint the new device then shows is confirmed by its first 6 characters ([beforeSubmit] runs on the sync screen
 * with them typed). Returns the new device once the sync screen is done and its addDevice.php request has been
 * answered.
 */
fun SignedInApp.addDevice(dashboard: Activity, beforeSubmit: (FragmentActivity) -> Unit = {}): OtherDevice.NewDevice {
    val device = OtherDevice.NewDevice(server, email, server.addSsoUser(email, "Example Corp")).receive()
    val main = dashboard as FragmentActivity
    val prompt = { main.supportFragmentManager.findFragmentByTag("DeviceSyncPromptDialogFragment") as? androidx.fragment.app.DialogFragment }
    idleUntil { prompt()?.dialog?.isShowing == true }
    click((prompt()!!.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE))
    val sync = follow(main, 1) as FragmentActivity
    assertEquals(com.selrofen.enterprise.settings.sync.DeviceSyncActivity::class.java, sync.javaClass)
    click(sync.findViewById(R.id.enterCodeManuallyButton))
    val entry = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
    editText(entry.window!!.decorView)!!.setText(device.shownKey)
    click(entry.getButton(android.content.DialogInterface.BUTTON_POSITIVE))
    idleUntil { sync.supportFragmentManager.findFragmentByTag("EnterFingerprintFragment")?.view != null && device.fingerprint != null }
    // A wrong code is refused with the error under the field; the right one goes on.
    val typed = device.fingerprint!!.substring(0, 6)
    sync.findViewById<EditText>(R.id.fingerprintInput).setText(if (typed.uppercase() == "AAAAAA") "BBBBBB" else "AAAAAA")
    click(sync.findViewById(R.id.submitButton))
    val error = sync.findViewById<TextView>(R.id.errorText)
    frames()
    assertTrue(error.isShown && error.height > 0 && error.text.isNotBlank())
    sync.findViewById<EditText>(R.id.fingerprintInput).setText(typed)
    beforeSubmit(sync)
    click(sync.findViewById(R.id.submitButton))
    idleUntil(60_000) { sync.isFinishing && (device.added != null || device.error != null) }
    return device
}

private fun editText(view: View): EditText? = when (view) {
    is EditText -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
    else -> null
}

/** Types [text] into the view [id] of an onboarding screen. */
fun type(fragment: Fragment, id: Int, text: String) {
    fragment.requireView().findViewById<TextView>(id).text = text
    idle()
}

/** Taps [view], which must be shown on screen with a size a user can tap and must take the tap. */
fun click(view: View) {
    frames()
    assertTrue("$view is not shown", view.isShown && view.width > 0 && view.height > 0 && view.getGlobalVisibleRect(android.graphics.Rect()))
    // a check box takes the tap by changing its state
    val checked = (view as? android.widget.Checkable)?.isChecked
    assertTrue(view.performClick() || (view is android.widget.Checkable && view.isChecked != checked))
    idle()
}

/** An onboarding screen's main button. */
fun mainButton(fragment: Fragment): View =
    fragment.requireView().findViewById<ViewGroup>(R.id.mainButtonFrame).getChildAt(0)
