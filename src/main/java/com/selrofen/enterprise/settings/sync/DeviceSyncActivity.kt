/*
 * Runs the flow for adding another device. The activity shows a scanning fragment built from its
 * intent extras, then reacts to that fragment's callbacks and the later screens' callbacks. A
 * scanned key or a passed fingerprint check starts an upload through the push service under a
 * cancellable dialog, and the activity finishes once the service reports success. Manual
 * verification first uploads verification data and swaps in a fingerprint-entry fragment built
 * from the reply. Every failure path shows an error alert whose button resets the scanning
 * fragment.
 */
package com.selrofen.enterprise.settings.sync

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager

import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.networking.requests.PushNewDeviceService
import com.selrofen.networking.requests.SelrofenPushNewDeviceService
import com.selrofen.utils.Base32Utils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class DeviceSyncActivity : ValidSessionActivity(),
                           ScanDeviceFragment.Callback,
                           EnterFingerprintFragment.Callback,
                           UploadingBackupDialog.Callback {
    /**
     * intent() writes these same keys as string literals, so renaming a key means changing it in
     * both places.
     */
    private val EXTRA_ENABLE_CONTENT_SYNC = "enableContentSync"
    private val EXTRA_NEW_DEVICE_KEY = "newDeviceKey"

    /**
     * Built lazily from the app-wide context on first use, so no service is created if the user
     * leaves before any request.
     */
    private val pushDeviceService: PushNewDeviceService by lazy {
            val appContext = App.appContext
            SelrofenPushNewDeviceService(appContext.appClock,
                                      appContext.networkClient,
                                      appContext.sessionManager,
                                      appContext.convoRepository,
                                      appContext.messageRepository,
                                      appContext.keyGenerator)
    }

    /**
     * Each field holds only the most recent subscription of its kind; onCancelSyncClicked and
     * onDestroy dispose through them.
     */
    private var syncDisposable: Disposable? = null
    private var verificationDisposable: Disposable? = null

    companion object {
        fun intent(context: Context, syncContent: Boolean, newDeviceKey: String?): Intent =
            Intent(context, DeviceSyncActivity::class.java).apply {
                putExtra("enableContentSync", syncContent)
                putExtra("newDeviceKey", newDeviceKey)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_device_sync)

        // A missing intent gives false for content sync and a null key.
        val fragment = ScanDeviceFragment.newInstance(intent?.getBooleanExtra(EXTRA_ENABLE_CONTENT_SYNC,false) ?: false, intent?.getStringExtra(EXTRA_NEW_DEVICE_KEY))
        // The tag is the fragment's simple class name, which onFailure later uses to find this
        // fragment again.
        supportFragmentManager.beginTransaction()
                              .replace(com.selrofen.pro.R.id.container, fragment, fragment.javaClass.simpleName)
                              .commit()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                // The Up button goes through the back dispatcher, so it acts like the system back
                // key.
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // The screen stays on only while the activity is visible; onStop clears the flag.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        super.onStop()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onDestroy() {
        // Disposing the sync here fires doOnDispose in syncDevice, which removes the upload dialog
        // even after state has been saved.
        verificationDisposable?.dispose()
        syncDisposable?.dispose()
        super.onDestroy()
    }

    override fun onQRKeyScanned(key: String, syncContent: Boolean){
        syncDevice(key, syncContent)
    }

    override fun onManualVerificationClicked(newDeviceKey: String) {
        // The key arrives as Base32 text and is decoded to bytes before the call; the work runs on
        // the io scheduler and results come back on the main thread.
        verificationDisposable = pushDeviceService.pushVerificationData(Base32Utils.fromBase32(newDeviceKey))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ verificationData ->
                    dismissProgressDialog()
                    // A null or empty reply counts as failure, just like an error.
                    if (!verificationData.isNullOrEmpty()) {
                        Timber.i("Successfully uploaded verification data")
                        val fragment = EnterFingerprintFragment.newInstance(verificationData)
                        supportFragmentManager.beginTransaction().replace(com.selrofen.pro.R.id.container, fragment, fragment.javaClass.simpleName).commit()
                    } else {
                        onFailure()
                    }
                }, { exception ->
                    Timber.e(exception)
                    onFailure()
                })
    }

    override fun onFingerprintAuthenticated() {
        // After fingerprint approval no key is passed, and content sync is always requested.
        syncDevice(null, true)
    }

    override fun onFingerprintFatalError() {
        onBackPressedDispatcher.onBackPressed()
    }

    private fun syncDevice(newDeviceKey: String?, syncContent: Boolean) {

        // This local variable is captured by the lambdas below: doOnSubscribe assigns the dialog,
        // and the success, error and dispose hooks dismiss it.
        var uploadingBackupFragment: UploadingBackupDialog? = null

        syncDisposable = pushDeviceService.pushNewDeviceData(newDeviceKey, syncContent, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { uploadingBackupFragment = UploadingBackupDialog().apply { show(supportFragmentManager, this.javaClass.simpleName) }}
                .doOnSuccess{ uploadingBackupFragment?.dismiss() }
                .doOnError{ uploadingBackupFragment?.dismiss() }
                .doOnDispose{ uploadingBackupFragment?.dismissAllowingStateLoss() }
                .subscribe({ successful ->
                    Timber.i("Successfully uploaded backup: $successful")
                    // A false result from the service is treated as a failure, not as success.
                    if (successful) {
                        finish()
                    } else {
                        onFailure()
                    }
                }, { exception ->
                    Timber.e(exception)
                    onFailure()
                })
    }

    private fun onFailure() {
        val activity = this
        showAlertDialog(
                getString(R.string.dialog_title_add_device_error),
                String.format(getString(R.string.dialog_message_add_device_error), getString(R.string.app_name)),
                true,
                getString(R.string.dialog_button_ok),
                { _, _ ->
                    val fragment = activity.supportFragmentManager
                            .findFragmentByTag(ScanDeviceFragment::class.simpleName) as? ScanDeviceFragment
                    // This resets only if the scanning fragment is still registered under its tag;
                    // once the fingerprint fragment has replaced it, the lookup yields null and
                    // nothing is reset.
                    fragment?.reset()
                }
        )
    }

    override fun onCancelSyncClicked() {
        // Disposing stops the upload and fires doOnDispose, which closes the dialog; neither
        // subscribe callback runs, so no error alert appears.
        syncDisposable?.dispose()
    }
}
