/*
 * Runs a background contact-matching pass. start enqueues the work, and onHandleWork checks the
 * session, the admin flag, the contacts permission and a one-day interval. findFriends then
 * uploads hashed emails and phone numbers of shuffled, size-trimmed device contacts and turns the
 * server's matches into saved users. The session's friendFinderTimestamp is the shared state that
 * gates rescans, and it is written only after the server answers with code zero. New matches are
 * collected and handed to the notification manager in one call at the end.
 */
package com.selrofen.networking.requests

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Patterns
import androidx.core.app.JobIntentService
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.contacts.Contact
import com.lanbetro.selrofen.contacts.ContactFetcher
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.networking.SelrofenRestAPI
import com.selrofen.networking.model.ContactFinderRequest
import com.selrofen.networking.model.ContactFinderResponse
import com.selrofen.networking.model.ContactFinderResult
import com.selrofen.networking.model.ContactFinderTarget
import com.selrofen.networking.model.ContactFinderTargetLink
import com.selrofen.networking.model.ContactFinderTargets
import com.selrofen.networking.model.LinkIDType
import com.selrofen.sdk.SelrofenCipher
import com.selrofen.session.Session
import com.selrofen.session.SessionManager
import com.selrofen.util.SelrofenAppClock
import com.selrofen.util.logNetworkError
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import timber.log.Timber

class ContactFinderService : JobIntentService() {
    /**
     * Taken lazily from SelrofenCore.coreContext the first time the job touches it, then cached.
     */
    private val selrofenAppClock: SelrofenAppClock by lazy { SelrofenCore.coreContext.appClock }
    private val cipher: SelrofenCipher by lazy { SelrofenCore.coreContext.cipher }
    /**
     * Unlike the lazy fields, this getter re-reads the network client's API on every access
     * instead of keeping the first value.
     */
    private val restAPI: SelrofenRestAPI
        get() = SelrofenCore.coreContext.networkClient.selrofenRestAPI
    private val sessionManager: SessionManager by lazy { SelrofenCore.coreContext.sessionManager }

    override fun onHandleWork(intent: Intent) {
        // Each guard returns early. The admin-flag and permission guards also switch the session's
        // friend-finder setting off, while a missing session or a recent scan leave it as it is.
        val session = sessionManager.activeSession ?: run {
            Timber.e("Session is null")
            return
        }

        if (!SelrofenConfig.isFriendFinderEnabled()) {
            Timber.e("Feature is disabled by the admin, disabling Contact Finder")
            session.settings.isFriendFinderEnabled = false
            return
        }

        if (checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Timber.e("User has not granted permission, disabling Contact Finder")
            session.settings.isFriendFinderEnabled = false
            return
        }

        if (!needsScan(session)) {
            Timber.e("Scan is not required")
            return
        }

        // These extras are set by start; the defaults of 200 and 1000 apply when the intent lacks
        // them.
        val batchSize = intent.getIntExtra(EXTRA_BATCH_SIZE, DEFAULT_BATCH_SIZE)
        val maxUploadSize = intent.getIntExtra(EXTRA_MAX_UPLOAD_SIZE, DEFAULT_MAX_UPLOAD_SIZE)
        findFriends(session, batchSize, maxUploadSize)
    }

    /**
     * SCAN_INTERVAL is one day in seconds (86400), so currentTime and the stored timestamp must be
     * in seconds. For example, stored 1000 and current 87400 give 86400, which allows a scan,
     * while 87399 does not.
     */
    private fun needsScan(session: Session): Boolean = selrofenAppClock.currentTime - session.settings.friendFinderTimestamp >= SCAN_INTERVAL

    private fun findFriends(session: Session, batchSize: Int, maxUploadSize: Int) {
        try {
            Timber.i("Finding friends with batch size: $batchSize and uploadSize: $maxUploadSize")

            // The list is shuffled as a mutable copy, so the trim below and the upload order
            // differ from run to run.
            val contacts = ContactFetcher.getInstance().contacts.toMutableList()
            contacts.shuffle()
            if (contacts.isEmpty()) {
                Timber.e("No native contacts were found")
                return
            }

            Timber.i("Processing ${contacts.size} contacts")

            // A maxUploadSize of zero or less disables trimming. With 1200 contacts and a limit of
            // 1000, the loop removes one random entry per pass, 200 passes in all.
            if (maxUploadSize > 0 && contacts.size > maxUploadSize) {
                Timber.w("Trimming contact list down to $maxUploadSize")
                // Randomly drop contacts until the list fits the upload limit
                val rnd = SecureRandom()
                do {
                    contacts.removeAt(rnd.nextInt(contacts.size - 1))
                    contacts.shuffle()
                } while (contacts.size > maxUploadSize)
            }

            // This snapshot of cached users is taken before matching; users created later in this
            // run are not appended to it.
            val currentUsers = SelrofenUser.getUserCacheList(true).toMutableList()
            val finderTargets = mutableListOf<ContactFinderTarget>()
            val matchedContacts = mutableListOf<Pair<Contact, SelrofenUser>>()

            for (contact: Contact in contacts) {
                // Each email and number is hashed with generateExternalHash, and null hashes are
                // dropped. A contact left with no links is not sent at all.
                val links = mutableListOf<ContactFinderTargetLink>()
                for (email in contact.emails) {
                    cipher.generateExternalHash(email)?.let {
                        links.add(ContactFinderTargetLink(it, LinkIDType.EMAIL))
                    }
                }

                for (phoneNumber in contact.numbers) {
                    cipher.generateExternalHash(phoneNumber)?.let {
                        links.add(ContactFinderTargetLink(it, LinkIDType.PHONE))
                    }
                }

                if (links.isNotEmpty()) {
                    Timber.d("Checking contact ${contact.displayName} with ${links.size} ID links")
                    finderTargets.add(ContactFinderTarget(contact.id, links))
                }
            }

            if (finderTargets.isEmpty()) {
                Timber.e("No valid contact entries were found")
                return
            }

            val targets = ContactFinderTargets(finderTargets)
            val contactFinderRequest = ContactFinderRequest(targets, true)
            // blockingGet holds this worker thread until the response arrives. Any failure is
            // logged and ends the run with the timestamp unchanged.
            val response: ContactFinderResponse = try {
                restAPI.findContacts(contactFinderRequest).blockingGet()
            } catch (e: Exception) {
                logNetworkError(e)
                return
            }

            if (response.apiCode != 0) {
                Timber.e("Server returned an error: ${SelrofenAPICode(response.apiCode).toString(this)}")
                return
            }

            // The timestamp is stored only after apiCode 0, so a network or server failure lets
            // the next start scan again at once.
            session.settings.friendFinderTimestamp = selrofenAppClock.currentTime

            Timber.d("Contact Finder results: $response")

            for (result: ContactFinderResult in response.results) {
                Timber.d("Contact finder returned user: ${result.idHash}")

                // This relies on each result's identifier matching an uploaded contact id. If none
                // matches, first throws and the outer catch stops processing of the remaining
                // results.
                val contact = contacts.first { it.id == result.identifier }

                // The name is chosen in order: the server username, then usernameAlias, then the
                // local email or number that the server matched.
                val username = when {
                    !result.username.isNullOrEmpty() -> {
                        Timber.d("Using username as username: ${result.username}")
                        result.username
                    }
                    !result.usernameAlias.isNullOrEmpty() -> {
                        Timber.d("Using usernameAlias as username: ${result.usernameAlias}")
                        result.usernameAlias
                    }
                    else -> {
                        // The contact's emails and then numbers are re-hashed to find the value
                        // whose hash equals linkIDHash; first throws if none does.
                        val localId = (contact.emails + contact.numbers).first {
                            cipher.generateExternalHash(it) == result.linkIDHash
                        }
                        Timber.d("Using local contact ID as username: $localId")
                        localId
                    }
                }

                // Results whose idHash already belongs to a cached user are skipped, so repeated
                // scans do not create the user again.
                val exists = currentUsers.any { it.getServerIdHash() == result.idHash }
                if (!exists) {
                    Timber.d("Creating new user with username: $username")
                    val selrofenUser = SelrofenUser.createUserFromInfo(result.idHash, username)
                    if (selrofenUser == null) {
                        Timber.e("Unable to create user from Contact Finder result")
                        continue
                    }

                    Timber.d("Successfully created user: ${selrofenUser.userAlias}")

                    // The contact's display name becomes the custom name only when the alias
                    // matches the phone-number pattern and the name is non-empty.
                    val match = Patterns.PHONE.matcher(selrofenUser.userAlias).matches()
                    if (match) {
                        if (!contact.displayName.isNullOrEmpty()) {
                            Timber.d("Setting user custom name to ${contact.displayName}")
                            selrofenUser.customName = contact.displayName
                        }
                    }

                    // Each saved user is marked new and paired with its contact for the single
                    // notification after the loop.
                    selrofenUser.setIsNew(true)
                    selrofenUser.save()
                    matchedContacts.add(Pair(contact, selrofenUser))
                } else {
                    Timber.d("Skipping $username because user already exists")
                }
            }

            if (matchedContacts.isNotEmpty()) {
                Timber.i("Notifying ${matchedContacts.size} contacts found")
                SelrofenCore.getNotificationManager().notifyContactsFound(matchedContacts)
            }
        } catch (e: Exception) {
            SelrofenBugReporter.report(e, Severity.WARNING)
        }
    }

    companion object {
        private const val EXTRA_BATCH_SIZE = "batchSize"
        private const val EXTRA_MAX_UPLOAD_SIZE = "maxUploadSize"
        /**
         * JobIntentService requires the same job ID for every enqueue of this service class.
         */
        private const val JOB_ID = 1070
        private const val DEFAULT_BATCH_SIZE = 200
        private const val DEFAULT_MAX_UPLOAD_SIZE = 1000
        private val SCAN_INTERVAL = TimeUnit.DAYS.toSeconds(1)

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, batchSize: Int = DEFAULT_BATCH_SIZE, maxUploadSize: Int = DEFAULT_MAX_UPLOAD_SIZE) {
            // The flag is checked here so that a disabled feature never enqueues work;
            // onHandleWork checks it again when the job runs.
            if (!SelrofenConfig.isFriendFinderEnabled()) {
                return
            }
            val friendFinderIntent = Intent(context, ContactFinderService::class.java)
            friendFinderIntent.putExtra(EXTRA_BATCH_SIZE, batchSize)
            friendFinderIntent.putExtra(EXTRA_MAX_UPLOAD_SIZE, maxUploadSize)
            JobIntentService.enqueueWork(context, ContactFinderService::class.java, JOB_ID, friendFinderIntent)
        }
    }
}
