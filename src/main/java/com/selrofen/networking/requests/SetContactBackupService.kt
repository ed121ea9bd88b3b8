/*
 * Uploads an encrypted backup of the session's contacts on an IO thread, one upload at a time.
 * uploadContactBackup uses uploadDisposable to avoid overlapping uploads and runs
 * handleContactBackup. That method checks login, pending migration and that there are contacts to
 * back up. It then generates, encrypts, hashes and sends the backup and reads a one-byte API code
 * from the reply. Failures are logged rather than thrown.
 */
package com.selrofen.networking.requests

import android.content.Context

import com.lanbetro.db.MigrationHelper
import com.lanbetro.selrofen.SelrofenAPICode
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.SelrofenAPIException
import com.selrofen.networking.model.SetContactBackupRequest
import com.selrofen.session.Session
import com.selrofen.util.logNetworkError
import com.selrofen.util.SelrofenAppClock
import com.selrofen.utils.HexUtils

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class SetContactBackupService(
    private val context: Context,
    private val appClock: SelrofenAppClock,
    private val networkClient: NetworkClient,
    private val session: Session
) {

    /**
     * Non-null and not disposed while an upload runs. It is cleared in the success callback so the
     * next call can start another upload.
     */
    private var uploadDisposable: Disposable? = null

    fun uploadContactBackup() {
        if (uploadDisposable?.isDisposed == false) {
            Timber.i("Ignoring contact backup because one is in progress already")
            return
        }

        uploadDisposable = Single
            .create<Boolean> {
                // handleContactBackup returns false on every path, and the success callback does
                // not read the value.
                it.onSuccess(handleContactBackup())
            }
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    Timber.d("Finished contact backup task")
                    uploadDisposable?.dispose()
                    uploadDisposable = null
                },
                ::logNetworkError
            )
    }

    private fun handleContactBackup(): Boolean {
        if (!session.completedServerLogin) {
            Timber.e("Unable to upload contact backup, user has not logged into the server yet")
            return false
        }

        if (MigrationHelper.needsMigration(context)) {
            Timber.e("Unable to upload contact backup, migration is pending")
            return false
        }

        val contactManager = session.contactManager
        val backupUsers = contactManager.backupUsers
        if (backupUsers.isEmpty()) {
            Timber.e("Unable to upload contact backup, there are no users to back up")
            return false
        }

        try {
            val timestamp = appClock.currentTime
            // The same timestamp goes into both the generated backup and the request, so the two
            // match.
            val decryptedBackupData = contactManager.generateContactBackup(backupUsers, timestamp)

            val cipherResult = session.cryptoContext.cipherRemote(decryptedBackupData.toByteArray()) ?: run {
                Timber.e("Unable to encrypt contact backup")
                return false
            }
            val encryptedBackupData = cipherResult.serialize()

            // The SHA-256 is taken over the encrypted bytes, not the plaintext, and is sent as hex
            // along with them.
            val hash = HexUtils.toHexString(session.cipher.generateSHA256(encryptedBackupData))
            // Contacts outside the user's network are reported as guests
            val guestCount = backupUsers.filter { !it.isInNetwork }.count()
            // For example, with 5 backup users of whom 2 are outside the network, guestCount is 2.
            val request = SetContactBackupRequest(hash, timestamp, guestCount, encryptedBackupData)

            val data = networkClient
                .selrofenRestAPI
                .setContactBackup(request)
                .blockingGet()
                .data
            // The reply must be exactly one byte holding the API code as a text digit. For
            // example, byte '0' parses to code 0, while a non-digit byte fails toInt and lands in
            // the catch below.
            if (data.size != 1) {
                Timber.e("Server returned an unexpected response. Size: ${data.size}")
                return false
            }
            val int = String(data, Charsets.UTF_8).toInt()
            val apiCode = SelrofenAPICode(int)
            if (apiCode.isError()) {
                Timber.e("Unable to upload contact backup, server returned api code ${apiCode.value}")
            } else {
                Timber.i("Successfully uploaded contact backup with timestamp $timestamp")
            }
        } catch (error: Exception) {
            // Only the wrapped cause is checked for an API code, and the error is logged in every
            // case.
            val cause = error.cause
            if (cause is SelrofenAPIException) {
                Timber.e("Server returned API code: %d", cause.apiCode)
            }
            logNetworkError(error)
        }

        return false
    }
}
