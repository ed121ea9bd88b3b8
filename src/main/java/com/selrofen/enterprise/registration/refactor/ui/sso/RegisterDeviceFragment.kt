/*
 * Shows the screen where a new device is linked to an account, either by scanning a QR code or by
 * comparing a fingerprint. The host activity is reached through RegistrationHelper: while the
 * fragment is started it listens for device data, and the socket events come back to four handler
 * methods. The QR code needs two inputs that can arrive in either order: the image width from the
 * first layout pass, and the key from the socket. Whichever arrives second starts generateQRCode.
 * The two tab methods switch the screen between the QR and fingerprint layouts, and
 * handleSyncingStarted swaps everything for the syncing view.
 */
package com.selrofen.enterprise.registration.refactor.ui.sso

import android.animation.AnimatorInflater
import android.animation.StateListAnimator
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ContentLoadingProgressBar

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.customviews.SelrofenTextButton
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.StringUtils
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.hide
import com.selrofen.enterprise.util.show

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

class RegisterDeviceFragment : BaseFragment() {

    /** Callback **/
    private var callback: RegistrationHelper? = null

    /** Local Variables **/
    private var deviceSyncKey: String? = null
    /**
     * Zero means the QR image has not been laid out yet; it holds the image width in pixels and is
     * used as the bitmap size.
     */
    private var qrCodeSize: Int = 0
    /**
     * Each match of the regex is any three characters, so "ABCDEF" becomes "ABC DEF " once a space
     * is added after each match.
     */
    private val threeCharRegex = "...".toRegex()
    private val sixCharRegex = "......".toRegex()
    /**
     * One loaded animator instance that is moved between the two tabs, so only the selected tab
     * holds it after each switch.
     */
    private lateinit var tabButtonStateListAnimator : StateListAnimator

    /** onCreateView **/
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Passes false for attach because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sso_register_new_device_new, container, false)
    }

    /** onViewCreated **/
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tabButtonStateListAnimator = AnimatorInflater.loadStateListAnimator(requireContext(),
                R.animator.mtrl_btn_unelevated_state_list_anim)

        // Makes the toolbar and its title transparent and hides the divider, so only the layout's
        // own title shows.
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).also {
            it.setBackgroundResource(android.R.color.transparent)
            it.setTitleTextColor(
                    ContextCompat.getColor(
                            it.context,
                            android.R.color.transparent
                    )
            )
            requireView().findViewById<View>(R.id.toolbarDivider)?.visibility =
                    View.INVISIBLE
        }
        // Clears the action bar title and turns off the home and up buttons, so the toolbar offers
        // no navigation.
        setActivityToolbar(requireView().findViewById<MaterialToolbar>(R.id.toolbar))?.run {
            title = ""
            setHomeButtonEnabled(false)
            setDisplayShowHomeEnabled(false)
            setDisplayHomeAsUpEnabled(false)
        }

        // Marks the title as a heading so screen readers can jump to it.
        ViewCompat.setAccessibilityHeading(requireView().findViewById<TextView>(R.id.title), true)

        // Hookup listeners
        requireView().findViewById<MaterialButton>(R.id.qrTab).setOnClickListener {
            showQRCodeLayout()
        }

        requireView().findViewById<MaterialButton>(R.id.fingerprintTab).setOnClickListener {
            showFingerprintState()
        }

        requireView().findViewById<SelrofenTextButton>(R.id.resendButton).setOnClickListener {
            showConfirmResendDialog()
        }
        requireView().findViewById<SelrofenTextButton>(R.id.resetButton).setOnClickListener {
            callback?.onContinueWithoutTransferringClicked()
        }
        requireView().findViewById<ImageView>(R.id.qrCodeImage).addOnLayoutChangeListener(object:
                View.OnLayoutChangeListener {
            override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
            ) {
                // Layout can run before the image has a width. The listener stays attached until
                // the width is positive, then removes itself, so the size is read only once.
                if (requireView().findViewById<ImageView>(R.id.qrCodeImage).width > 0) {
                    qrCodeSize = requireView().findViewById<ImageView>(R.id.qrCodeImage).width
                    // Generates here only if the socket key came first; otherwise
                    // handleSocketConnected does it once the key arrives. v is the QR image, so
                    // the verify layout's minimum height follows the image height.
                    deviceSyncKey?.let {
                        if (!it.isNullOrEmpty()) {
                            generateQRCode(it)
                            requireView().findViewById<ConstraintLayout>(R.id.verifyLayout).minimumHeight =
                                    v.height
                        }
                    }
                    requireView().findViewById<ImageView>(R.id.qrCodeImage)
                            .removeOnLayoutChangeListener(this)
                }
            }
        })
        // Start with the qr code
        showQRCodeLayout()
    }

    /** Lifecycle **/
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity is expected to implement RegistrationHelper; any other host leaves callback
        // null.
        if (context is RegistrationHelper) callback = context
    }

    override fun onStart() {
        super.onStart()
        // Listening and the keep-screen-on flag are both tied to the started state and are undone
        // together in onStop.
        startListening()
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        super.onStop()
        stopListening()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /** Fragment Overrides **/
    override fun showError(errorMessage: String) {
        // An error shows a toast and then leaves the screen through the activity's back handling.
        showToast(errorMessage)
        activity?.onBackPressed()
    }

    /** Connectivity **/
    private fun startListening() {
        // Passes this fragment's handlers as function references, in the order verify, connect,
        // syncing, finished, matching the RegistrationHelper parameters.
        callback?.beginListeningForNewDeviceData(
                ::handleSocketVerify,
                ::handleSocketConnected,
                ::handleSyncingStarted,
                ::handleSyncingFinished
        )
    }

    private fun stopListening() {
        callback?.stopListeningForNewDeviceData()
    }

    fun handleSocketVerify(fingerprint: String) {
        Timber.d("Fingerprint received")
        showFingerprintState(fingerprint)
    }

    /**
     * Stores the key so the layout listener can use it later; generates immediately only if the
     * image width is already known.
     */
    fun handleSocketConnected(localKey: String) {
        Timber.d("Connected to registration socket")
        deviceSyncKey = localKey
        if (qrCodeSize > 0) generateQRCode(localKey)
    }

    /** Device Linking **/
    private fun generateQRCode(key: String, delay: Long = 0L) {
        // Brightness is raised before the bitmap is built so the displayed code is easier to scan.
        brightenScreen()
        // The bitmap is built on the IO scheduler and shown on the main thread. delay is in
        // seconds and is 0 on the first try.
        Single.just(key)
                .subscribeOn(Schedulers.io())
                .delay(delay, TimeUnit.SECONDS)
                .map {
                    val backgroundColorRef =
                            ContextCompat.getColor(requireContext(),
                                    R.color.registration_background_solid)
                    // The bitmap is square, with width and height equal to the measured image
                    // width, drawn against the registration background colour.
                    StringUtils.generateQRCode(it, qrCodeSize, 0, backgroundColorRef)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // If the image view is not found, the method calls itself again with a
                    // two-second delay and rebuilds the same key.
                    if(requireView().findViewById<ImageView>(R.id.qrCodeImage) != null) {
                        requireView().findViewById<ImageView>(R.id.qrCodeImage)
                                .setImageBitmap(it)
                        requireView().findViewById<ImageView>(R.id.qrCodeImage).visibility =
                                View.VISIBLE
                        requireView().findViewById<ContentLoadingProgressBar>(R.id.loadingProgressBar).visibility =
                                View.GONE

                        requireView().findViewById<ImageView>(R.id.qrCodeImage).invalidate()
                    } else {
                        generateQRCode(key, 2)
                    }
                },
                        {
                            Timber.e(it)
                            // Any failure while building the bitmap is logged, and the screen is
                            // left through the back dispatcher.
                            activity?.onBackPressedDispatcher?.onBackPressed()
                        })
                .disposeBy(activeUIBag)
    }

    private fun brightenScreen() {
        val layout = activity?.window?.attributes
        // 1.0f is full brightness for this window only. The changed attributes must be assigned
        // back to the window before they take effect.
        layout?.screenBrightness = 1.0f
        activity?.window?.attributes = layout
    }

    /**
     * The selected tab is disabled so that tapping it again does nothing. It also gets the shared
     * animator and 4 dp of elevation, while the other tab is set flat.
     */
    private fun showQRCodeLayout() {
        requireView().findViewById<MaterialButton>(R.id.qrTab).isEnabled = false
        requireView().findViewById<MaterialButton>(R.id.fingerprintTab).isEnabled = true
        requireView().findViewById<ConstraintLayout>(R.id.qrLayout).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.fingerprintLayout).visibility =
                View.GONE
        requireView().findViewById<SelrofenTextButton>(R.id.resendButton).visibility =
                View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.qrTab).stateListAnimator = tabButtonStateListAnimator
        requireView().findViewById<MaterialButton>(R.id.qrTab).elevation = ContextUtils.toDp(requireContext(), 4).toFloat()
        requireView().findViewById<MaterialButton>(R.id.fingerprintTab).stateListAnimator = null
        requireView().findViewById<MaterialButton>(R.id.fingerprintTab).elevation = 0f
    }

    /**
     * Called with no argument from the tab click, it only switches layouts. With a fingerprint
     * from the socket, it also fills in the fingerprint text and shows the resend button.
     */
    private fun showFingerprintState(fingerprint: String? = null) {
        requireView().findViewById<MaterialButton>(R.id.qrTab).isEnabled = true
        requireView().findViewById<MaterialButton>(R.id.fingerprintTab).isEnabled = false
        requireView().findViewById<ConstraintLayout>(R.id.qrLayout).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.fingerprintLayout).visibility =
                View.VISIBLE
        requireView().findViewById<SelrofenTextButton>(R.id.resendButton).visibility =
                View.GONE
        requireView().findViewById<MaterialButton>(R.id.qrTab).stateListAnimator = null
        requireView().findViewById<MaterialButton>(R.id.qrTab).elevation = 0f
        requireView().findViewById<MaterialButton>(R.id.fingerprintTab).stateListAnimator = tabButtonStateListAnimator
        requireView().findViewById<MaterialButton>(R.id.fingerprintTab).elevation = ContextUtils.toDp(requireContext(), 4).toFloat()

        // A null or empty fingerprint skips the text update, so any fingerprint shown earlier
        // stays.
        fingerprint.let {
            if (!it.isNullOrEmpty()) {
                requireView().findViewById<SelrofenTextButton>(R.id.resendButton).visibility =
                        View.VISIBLE
                requireView().findViewById<TextView>(R.id.fingerprintDescription).text =
                        getString(R.string.newonboarding_device_sync_manual_desc_fingerprint)
                requireView().findViewById<ConstraintLayout>(R.id.fingerprintTextLayout).visibility =
                        View.VISIBLE
                // The fingerprint must have at least six characters or substring throws. The first
                // six are shown in groups of three, for example "ABCDEF" becomes "ABC DEF ". The
                // rest is shown in groups of six, for example "GHIJKLMN" becomes "GHIJKL MN",
                // where a short tail gets no space.
                requireView().findViewById<TextView>(R.id.fingerprintText).text =
                        it.substring(0,
                                6).replace(threeCharRegex) { matchResult -> matchResult.value + " " }
                requireView().findViewById<TextView>(R.id.fingerprintText2).text =
                        it.substring(
                                6).replace(sixCharRegex) { matchResult -> matchResult.value + " " }
            }
        }
    }

    /**
     * Replaces the verify controls with the sync layout and updates the title and subtitle.
     */
    fun handleSyncingStarted() {
        requireView().findViewById<TextView>(R.id.title)
                .text = getString(R.string.newonboarding_syncing_title)
        requireView().findViewById<TextView>(R.id.subtitle).text = getString(R.string.newonboarding_syncing_description)
        requireView().findViewById<ConstraintLayout>(R.id.verifyLayout).hide(true)
        requireView().findViewById<SelrofenTextButton>(R.id.resetButton).hide(true)
        requireView().findViewById<ConstraintLayout>(R.id.syncLayout).show()
        // Focus and an accessibility event on the title make screen readers announce the new
        // heading.
        requireView().findViewById<TextView>(R.id.title).requestFocus()
        requireView().findViewById<TextView>(R.id.title)
                .sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    /**
     * Passed as the finished callback, but it only logs.
     */
    fun handleSyncingFinished(){
        Timber.d("Syncing finished")
    }

    private fun showConfirmResendDialog() {
        // One listener serves both dialog buttons. Cancel only dismisses the dialog, while Resend
        // stops and restarts listening, which registers the handlers with the host again.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                stopListening()
                startListening()
            }
        }
        showAlertDialog(
                requireContext().getString(R.string.dialog_title_resend_notification),
                requireContext().getString(
                        R.string.dialog_message_check_other_devices,
                        requireActivity().getString(R.string.app_name)
                ),
                true,
                requireContext().getString(R.string.button_resend),
                listener,
                requireContext().getString(R.string.dialog_button_cancel),
                listener
        )
    }

    companion object {
        fun create(): RegisterDeviceFragment {
            return RegisterDeviceFragment()
        }
    }

    /** Registration Helper **/
    interface RegistrationHelper {
        /**
         * The host is expected to call onVerify with a fingerprint, onConnect with the local sync
         * key, and the two no-argument callbacks when syncing starts and finishes.
         */
        fun beginListeningForNewDeviceData(
                onVerify: (String) -> Unit,
                onConnect: (String) -> Unit,
                onSyncing: () -> Unit,
                onFinished: () -> Unit
        )

        fun stopListeningForNewDeviceData()

        /**
         * Called from the reset button so the host can continue without a device transfer.
         */
        fun onContinueWithoutTransferringClicked()
    }

    /**
     * Always returns true, whatever the screen state. The effect on back navigation depends on how
     * the caller treats that value.
     */
    override fun onBackPressed(): Boolean {
        return true
    }
}
