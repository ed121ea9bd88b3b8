/*
 * Hosts one ConversationFragment, tagged with its class name, and hands it the launching intent's
 * extras as arguments. The companion's intentFor writes the extras "vGroupID", "messageID",
 * "sharedText", "sharedUri" and "newConvo", which onCreate and onNewIntent read back. A new intent
 * for the shown vGroupID sends its shared text and uri to the existing fragment; any other
 * vGroupID replaces the fragment. Back presses go first to BaseFragment children, and the
 * dashboard is started when this activity is the task root. startConvoCallback creates a
 * conversation for a user and passes its group id to a callback on the main thread.
 */
package com.selrofen.enterprise.chat

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.dashboard.DashboardListActivity
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.CreateConvoObservable
import com.selrofen.enterprise.util.disposeBy
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import timber.log.Timber

class ConversationActivity: ValidSessionActivity() {

    override val enableSwipeBack = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_chat)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Returns after the toolbar is set up but before a fragment is added, so the container
        // stays empty until the app is initialized.
        if (!(application as App).isInitialized) {
            Timber.i("Ignoring activity onCreate because app is not initialized yet")
            return
        }
        if (PreferenceUtil.enableRotation(this)) {
            Timber.i("Enabling user rotation support")
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }
        // On recreation the fragment manager restores the tagged fragment itself, so adding it
        // again would place a second one.
        if (savedInstanceState == null) {
            Timber.d("Adding ConversationFragment to UI")
            val fragment = ConversationFragment()
            Timber.d("Applying arguments: ${intent.extras}")
            // The fragment gets the extras unchanged, so the keys written in intentFor are its
            // arguments.
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment, ConversationFragment::class.simpleName)
                    .commit()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Timber.i("Received new intent")
        if (intent == null) {
            return
        }
        // Storing the intent keeps getIntent() current for later reads, even when the intent has
        // no group id.
        setIntent(intent)
        val vGroupId = intent.getStringExtra("vGroupID")
                ?: return
        val fragment = supportFragmentManager.findFragmentByTag(ConversationFragment::class.simpleName) as? ConversationFragment
        // vGroupId is non-null here, so with no fragment the comparison is false and the else
        // branch runs; when true, fragment is known to be non-null.
        if (vGroupId == fragment?.vGroupID) {
            fragment.shareContent(intent.getStringExtra("sharedText"),
                    intent.getParcelableExtra("sharedUri"))
        } else {
            Timber.i("Replacing conversation fragment with new one")
            val newFragment = ConversationFragment()
            Timber.d("Applying arguments: ${intent.extras}")
            newFragment.arguments = intent.extras
            val transaction = supportFragmentManager.beginTransaction()
            if (fragment != null) {
                transaction.remove(fragment)
            }
            transaction.replace(R.id.fragment_container, newFragment, ConversationFragment::class.simpleName)
                    .commit()
        }
    }
    override fun onBackPressed() {
        // The first BaseFragment that returns true consumes the press, and later fragments are not
        // asked.
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is BaseFragment && fragment.onBackPressed()) {
                return
            }
        }
        // With no other activity below this one in the task, the dashboard is started so going
        // back leaves the user there instead of closing the task.
        if (isTaskRoot) {
            startActivity(Intent(this, DashboardListActivity::class.java))
        }
        super.onBackPressed()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun intentFor(
            context: Context,
            vGroupId: String,
            messageId: String? = null,
            sharedText: String? = null,
            sharedUri: Uri? = null,
            newConvo: Boolean = false
            ): Intent {
            // Every extra is put even when null; a missing "newConvo" reads as false.
            return Intent(context, ConversationActivity::class.java).apply {
                putExtra("vGroupID", vGroupId)
                putExtra("messageID", messageId)
                putExtra("sharedText", sharedText)
                putExtra("sharedUri", sharedUri)
                putExtra("newConvo", newConvo)
            }
        }
        @JvmStatic
        @JvmOverloads
        fun startConvo(
            context: Context,
            vGroupId: String,
            messageId: String? = null,
            newConvo: Boolean = false,
            addFlags: Boolean = false
        ) {
            // Shared text and uri are passed as null, so a conversation started this way carries
            // no shared content.
            intentFor(context,vGroupId,messageId,null,null,newConvo).apply {
                if (addFlags) {
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and clears
                    // the activities above it.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                context.startActivity(this)
            }
        }

        @JvmStatic
        fun startConvo(
            context: Context, user: SelrofenUserInterface, addFlags: Boolean = false
        ) {
            // The conversation opens only once the callback yields its group id; addFlags is
            // passed by name so messageId and newConvo keep their defaults.
            this.startConvoCallback(context, user) {
                vGroupID -> startConvo(
                    context, vGroupID, addFlags = addFlags)}
        }

        @JvmStatic
        fun startConvoCallback(
            context : Context, user: SelrofenUserInterface, callback: (vGroupID: String) -> Unit
        ) {
            // The callback gets a group id computed from the user for a PRIVATE_CHAT room, not the
            // emitted value; the subscription belongs to App.appBag, not to this activity.
            CreateConvoObservable(context, App.appContext.convoRepository).create(user)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                // The cast fails for a user interface that is not a SelrofenUser.
                callback( SelrofenConvo.getVGroupIDForUser(user as SelrofenUser,SelrofenConvo.RoomType.PRIVATE_CHAT)) }
                .disposeBy(App.Companion.appBag)
        }

    }

}
