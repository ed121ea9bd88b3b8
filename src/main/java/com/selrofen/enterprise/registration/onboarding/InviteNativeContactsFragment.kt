/*
 * Shows the phone's address-book contacts that have email addresses as a searchable, checkable
 * list, and passes the chosen addresses to the host activity. Each time the fragment starts, it
 * checks READ_CONTACTS. If the permission is held, the list loads; if it is not and has not been
 * permanently declined, a dialog appears whose callback either requests the permission or opens
 * the app's settings. Contacts are fetched once into a cache, and every query change filters that
 * cache and rebuilds the rows, one per email. Selection is keyed by contact id, capped at 50, and
 * controls whether the invite button is enabled.
 */
package com.selrofen.enterprise.registration.onboarding

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import com.lanbetro.selrofen.contacts.Contact
import com.lanbetro.selrofen.contacts.ContactFetcher
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.contacts.ContactFinderPermissionDialog
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.helpers.PermissionManager
import com.selrofen.enterprise.customviews.AdvancedRecyclerView

import java.util.Locale

import timber.log.Timber

class InviteNativeContactsFragment : BaseFragment(), NativeContactClickListener,
    SearchView.OnQueryTextListener, ContactFinderPermissionDialog.Callback {

    /**
     * Set only in onAttach, and only when the host implements InviteContactsCallback; while null,
     * the invite button's safe call does nothing.
     */
    private var callback: InviteContactsCallback? = null
    private var searchMenuItem: MenuItem? = null
    /**
     * Holds contacts sorted by Contact.contactComparator; it is never cleared, so every later
     * search filters this same cached list.
     */
    private val contactList = mutableListOf<Contact>()
    private val adapter by lazy { NativeContactsAdapter(this) }
    /**
     * Keys are contact ids rather than emails, so checking a second email of the same contact
     * replaces the first entry, and after a rebuild every row of that contact shows as checked.
     */
    private val selectedContacts = mutableMapOf<String, NativeContact>()
    /**
     * Stored lowercased; while empty, every contact matches because any string contains the empty
     * string.
     */
    private var searchQuery: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite_native_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(requireView().findViewById<AdvancedRecyclerView>(R.id.nativeContactList)) {
            layoutManager = LinearLayoutManager(context)
            adapter = this@InviteNativeContactsFragment.adapter
            addItemDecoration(
                com.selrofen.enterprise.base.helpers.DividerItemDecoration(
                    ViewUtil.getDrawable(requireContext(), R.drawable.list_divider)
                )
            )
        }

        requireView().findViewById<Button>(R.id.inviteButton).setOnClickListener {
            // mutableMapOf keeps insertion order, so addresses are passed in the order their
            // contacts were first checked.
            callback?.onContactsSelected(selectedContacts.values.map { it.email })
            SelrofenAnalytics.logEvent(getString(R.string.countly_invite_from_phone_book))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_invite_search, menu)
        searchMenuItem = menu.findItem(R.id.menu_search).apply {
            icon?.apply {
                // The icon drawable is mutated before tinting so the color filter does not leak
                // into other users of the same drawable.
                mutate()
                setColorFilter(
                    ViewUtil.getAttributeColor(requireContext(), R.attr.header_p2),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        }
        (searchMenuItem!!.actionView as SearchView).apply {
            // Without this, SearchView caps its own width; the maximum lets the expanded search
            // fill the action bar.
            maxWidth = Int.MAX_VALUE
            queryHint = getString(R.string.search_contacts)
            setOnQueryTextListener(this@InviteNativeContactsFragment)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InviteContactsCallback) {
            callback = context
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A cancelled request delivers an empty array, for which all() is true;
        // refreshNativeContacts rechecks the permission, so nothing loads in that case.
        val granted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        when (requestCode) {
            PERMISSION_REQUEST_CONTACTS -> {
                if (granted) refreshNativeContacts()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        (activity as ValidSessionActivity).supportActionBar?.apply {
            setHomeAsUpIndicator(
                ViewUtil.getAttributeResID(requireContext(), R.attr.homeAsUpIndicator)
            )
            title = getString(R.string.activity_title_invite_contacts)
        }

        when {
            // Runs on every start, so returning from system settings rechecks the permission. Once
            // the permission is permanently declined, neither branch matches and no dialog is
            // shown.
            PermissionManager.hasPermission(requireContext(), Manifest.permission.READ_CONTACTS) -> {
                refreshNativeContacts()
            }

            !PermissionManager.isPermanentlyDeclined(activity as Activity, Manifest.permission.READ_CONTACTS) -> {
                ContactFinderPermissionDialog.create().show(childFragmentManager, null)
            }
        }
    }

    override fun onNativeContactClicked(nativeContact: NativeContact, isChecked: Boolean): Boolean {
        Timber.d("Clicked native contact: ${nativeContact.name}, isChecked: $isChecked")

        if (isChecked) {
            // At the cap of 50, checking another row shows the alert and returns false, while
            // unchecking is always accepted; the button state below updates only for accepted
            // changes.
            if (selectedContacts.size < 50) {
                selectedContacts[nativeContact.id] = nativeContact
            } else {
                showAlert(
                    getString(R.string.dialog_title_notice),
                    getString(R.string.dialog_message_max_invites_reached, 50)
                )
                return false // Selection rejected, check box stays unchecked
            }
        } else {
            selectedContacts.remove(nativeContact.id)
        }

        // Enabled whenever at least one contact is selected, so an empty invite cannot be sent.
        requireView().findViewById<Button>(R.id.inviteButton).isEnabled = selectedContacts.isNotEmpty()
        return true
    }

    override fun onEnableContactFinderClicked() {
        when {
            PermissionManager.hasPermission(requireContext(), Manifest.permission.READ_CONTACTS) -> {
                refreshNativeContacts()
            }

            !PermissionManager.isPermanentlyDeclined(activity as Activity, Manifest.permission.READ_CONTACTS) -> {
                PermissionManager.requestPermissions(this, PERMISSION_REQUEST_CONTACTS, Manifest.permission.READ_CONTACTS)
            }

            else -> {
                // Used when the permission was permanently declined and the system will not prompt
                // again; the user can only grant it from the app's details screen.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context?.packageName}"))
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Consume the submit and only drop focus from the search view
        searchMenuItem?.actionView?.clearFocus()
        return true
    }

    override fun onQueryTextChange(query: String): Boolean {
        // Lowercased with the same default locale used for the candidates in
        // refreshNativeContacts, so matching ignores case.
        searchQuery = query.lowercase(Locale.getDefault())
        refreshNativeContacts()
        return true
    }

    private fun refreshNativeContacts() {
        // Without the permission, the adapter keeps whatever rows it already had.
        if (PermissionManager.hasPermission(requireContext(), Manifest.permission.READ_CONTACTS)) {
            // Device contacts are loaded only once
            if (contactList.isEmpty()) {
                contactList.addAll(
                    ContactFetcher.getInstance().emailContact.sortedWith(Contact.contactComparator)
                )
            }

            // A contact matches when its name, display name or any email contains the query; for
            // example, "ann" matches the name "Joanna".
            val items = contactList.filter {
                val nameContainsSearchQuery = it.name.lowercase(Locale.getDefault()).contains(searchQuery)
                val displayNameContainsSearchQuery = it.displayName.lowercase(Locale.getDefault()).contains(searchQuery)
                val emailContainsSearchQuery = it.emails.any { email ->
                    email.lowercase(Locale.getDefault()).contains(searchQuery)
                }

                nameContainsSearchQuery || displayNameContainsSearchQuery || emailContainsSearchQuery
            }.flatMap {
                it.emails.map { email ->
                    NativeContact(it.id, it.name, email, selectedContacts.containsKey(it.id))
                }
            }
            adapter.setItems(items)
        }
    }

    companion object {
        /**
         * Must match the code passed to requestPermissions so that onRequestPermissionsResult
         * recognizes the reply.
         */
        private const val PERMISSION_REQUEST_CONTACTS = 1000
    }
}
