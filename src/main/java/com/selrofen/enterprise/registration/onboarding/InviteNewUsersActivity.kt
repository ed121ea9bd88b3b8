/*
 * Hosts the invite flow. It opens on a selection fragment and, when the selector callbacks fire,
 * swaps in the email or contacts fragment on the back stack. The chosen addresses arrive in
 * onContactsSelected, which sends one invite request on the io scheduler behind a progress dialog.
 * On success it looks up existing users, logs analytics and shows a completion dialog. That dialog
 * either clears the back stack and restarts at selection, or finishes; every finish stores
 * showInviteScreen as false.
 */
package com.selrofen.enterprise.registration.onboarding

import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.fragment.app.FragmentManager

import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.networking.requests.SearchContactService
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.networking.model.InviteProUsersRequest
import com.selrofen.util.logNetworkError
import com.selrofen.util.toSelrofenAPICode

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class InviteNewUsersActivity : ValidSessionActivity(),
    InviteContactsCallback,
    InviteNewUsersFragment.InviteNewUsersSelector,
    InviteUsersCompletedDialog.Listener {

    companion object {
        /**
         * Upper bound on the number of email rows in InviteNewEmailsFragment.
         */
        const val MAX_NUM_INVITES = 50
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_invite_new_users)

        // The window resizes when the soft keyboard opens, keeping the inputs and invite button
        // reachable.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // On recreation the FragmentManager restores the fragments itself, so adding here would
        // stack a duplicate.
        if (savedInstanceState == null) {
            showSelectionFragment()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow acts like back: it pops to the selection fragment, or leaves the
                // activity when already there.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        dismissKeyboard()
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish on every finish call; commit writes the preference synchronously
        // on the calling thread.
        SharedPreferencesHelper.getDefaultSharedPreferences(this).edit().putBoolean("showInviteScreen", false).commit()
    }

    /*
        Fragments
     */
    private fun showSelectionFragment() {
        // Not added to the back stack, so this is the root entry and back from it leaves the
        // activity.
        supportFragmentManager.beginTransaction()
            .replace(
                com.selrofen.pro.R.id.fragmentContainer,
                InviteNewUsersFragment(),
                InviteNewUsersFragment::class.simpleName
            )
            .commit()
    }

    private fun showEmailFragment() {
        // Added to the back stack so that back returns to the selection fragment.
        supportFragmentManager.beginTransaction()
            .replace(
                com.selrofen.pro.R.id.fragmentContainer,
                InviteNewEmailsFragment(),
                InviteNewEmailsFragment::class.simpleName
            )
            .addToBackStack(null)
            .commit()
    }

    private fun showContactsFragment() {
        supportFragmentManager.beginTransaction()
            .replace(
                com.selrofen.pro.R.id.fragmentContainer,
                InviteNativeContactsFragment(),
                InviteNativeContactsFragment::class.simpleName
            )
            .addToBackStack(null)
            .commit()
    }

    override fun onContactsSelected(emails: List<String>) {
        Timber.d("Sending invite to ${emails.joinToString()}")

        App.appContext.networkClient.selrofenRestAPI.inviteProUsers(
            InviteProUsersRequest(emails)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showProgressDialog() }
            .subscribe({
                dismissProgressDialog()

                // A response carrying an API error code shows that code's message and skips the
                // lookups, analytics and dialog.
                if (it.toSelrofenAPICode().isError()) {
                    showError(it.toSelrofenAPICode().toString(this))
                    return@subscribe
                }

                // Only invited users flagged existingUser are looked up.
                it.invitedUsers.filter { invitedUser -> invitedUser.existingUser }.forEach { existingUser ->
                    Timber.d("Searching for ${existingUser.email} as an existing user")
                    SearchContactService.findContact(this, existingUser.email, true)
                }

                val countlyEvent = getString(R.string.countly_pro_invites_sent)
                SelrofenAnalytics.logEvent(countlyEvent)

                InviteUsersCompletedDialog.newInstance()
                    .show(supportFragmentManager, InviteUsersCompletedDialog::class.simpleName)

            }, {
                dismissProgressDialog()

                it.logNetworkError()
                val errorEvent = getString(R.string.event_string_network_error_occurred)
                showError(errorEvent)
            })
            .disposeBy(activeUIBag)

    }

    override fun onInviteByEmailSelected() {
        showEmailFragment()
    }

    override fun onInviteContactsSelected() {
        showContactsFragment()
    }

    override fun onSkipSelected() {
        val countlyEvent = getString(R.string.countly_pro_invites_skipped)
        SelrofenAnalytics.logEvent(countlyEvent)

        finish()
    }

    override fun onAddMore(inviteUsersCompletedDialog: InviteUsersCompletedDialog) {
        val countlyEvent = getString(R.string.countly_pro_invites_more)
        SelrofenAnalytics.logEvent(countlyEvent)

        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry; a fresh selection
        // fragment then replaces the container.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        showSelectionFragment()

        inviteUsersCompletedDialog.dismiss()
    }

    override fun onFinished(inviteUsersCompletedDialog: InviteUsersCompletedDialog) {
        val countlyEvent = getString(R.string.countly_pro_invites_done)
        SelrofenAnalytics.logEvent(countlyEvent)

        // The dialog is dismissed before finish, so it is not left showing over a closing
        // activity.
        inviteUsersCompletedDialog.dismiss()
        finish()
    }

}
