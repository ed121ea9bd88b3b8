/*
 * Shows the security code shared by the signed-in user and one contact, both as text and as a QR
 * code, and lets the user verify or unverify that contact. onCreateView resolves both users and
 * the private-chat vGroupID from the arguments. onStart subscribes to the event bus and fetches
 * the contact's signing key on an io thread when it is missing. refreshUI then computes the
 * fingerprint off the main thread and draws it. The verify button sends a verify or unverify
 * message, creating the 1:1 convo first when needed, and the matching upload event refreshes the
 * screen or reports failure. startedCamera and alreadyVerified carry state across a trip to the QR
 * scanner, so the screen closes when a scan has just verified the contact.
 */
package com.selrofen.enterprise.verification

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.repository.Repository
import com.lanbetro.selrofen.SelrofenContactMan
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.enterprise.control.VideoVerificationMessage
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.crypto.Fingerprint
import com.selrofen.crypto.FingerprintOutputType
import com.selrofen.crypto.IdentityType
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionFragment
import com.selrofen.enterprise.coachmarks.CoachmarksHelper
import com.selrofen.enterprise.customviews.SelrofenTextButton
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.formatAsRecoveryKey
import com.selrofen.enterprise.util.generateQRCode
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.enterprise.util.setDefaultAnimation
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkDialog
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkItem
import com.selrofen.enterprise.wickrcoachmark.SelrofenCoachmarkListener
import com.selrofen.sdk.identityFromValues
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Listens to the convo repository only to learn when a convo it created has been added. It
 * implements the coachmark helper to run the first-time tutorial.
 */
class VerificationFragment : ValidSessionFragment(), Repository.RepositoryEventListener<SelrofenConvoInterface>, CoachmarksHelper {
    /**
     * Both users are set in onCreateView and read by nearly every later method, so nothing may
     * touch them before that call.
     */
    private lateinit var otherUser: SelrofenUserInterface
    private lateinit var selfUser: SelrofenUserInterface
    /**
     * Identifies the private chat with otherUser. It is used to check that the convo exists and to
     * drop upload events for other chats.
     */
    private lateinit var vGroupID: String
    /**
     * Set when the contact is already verified as the view is created. onStart uses it to close
     * the screen only when verification changed during a scan. A successful unverify upload clears
     * it.
     */
    private var alreadyVerified = false
    /**
     * Set when the QR area is tapped. onStart reads it once when the user comes back from the
     * scanner, then resets it.
     */
    private var startedCamera = false
    /**
     * Decides whether the scanner replaces this fragment in its parent container or opens as a
     * separate activity.
     */
    private var isSubScreen = false
    /**
     * Assigned by refreshUI's background chain. The share icon checks isInitialized, so it does
     * nothing until the first code exists.
     */
    private lateinit var fingerprint : Fingerprint

    companion object {
        private const val ARG_IS_SUBSCREEN = "isSubScreen"

        /**
         * Stores the contact's server id hash under "userHash" together with the sub-screen flag.
         * onCreateView fails fast if the hash is missing.
         */
        fun newInstance(userId: String, isSubscreen: Boolean = false): VerificationFragment =
            VerificationFragment().apply {
                arguments = bundleOf("userHash" to userId, ARG_IS_SUBSCREEN to isSubscreen)
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.fragment_verification, container, false)
        // A missing hash throws IllegalArgumentException instead of showing a screen with no
        // contact.
        val serverIdHash = arguments?.getString("userHash") ?: throw IllegalArgumentException("Must provide valid EXTRA_SERVERIDHASH")
        isSubScreen = arguments?.getBoolean(ARG_IS_SUBSCREEN, false) ?: false

        // Throws if no signed-in user exists, because the code cannot be computed without one.
        selfUser = SelrofenUser.getSelfUser()!!
        otherUser = SelrofenUser.getUserWithServerIDHash(serverIdHash)
        // The cast throws ClassCastException unless the user object is a SelrofenUser. The ID
        // computed here is what later convo and upload checks compare against.
        vGroupID = SelrofenConvo.getVGroupIDForUser(otherUser as SelrofenUser, SelrofenConvo.RoomType.PRIVATE_CHAT)

        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One button serves both directions. sendVerificationMessage reads the current state at
        // tap time to choose verify or unverify.
        requireView().findViewById<Button>(R.id.verifyButton).setOnClickListener {
            sendVerificationMessage()
        }

        requireView().findViewById<ImageView>(R.id.closeIcon).setOnClickListener {
            exitScreen()
        }

        requireView().findViewById<SelrofenTextButton>(R.id.learnMoreText).setOnClickListener {
            if (BuildUtils.isEnterpriseBuild()) {
                // When the fragment is detached, the manager is null and the tap is ignored.
                val fragmentManager = fragmentManager ?: return@setOnClickListener
                // The tag lookup stops repeated taps from stacking a second learn-more dialog.
                if (fragmentManager.findFragmentByTag("VerificationLearnMoreDialogFragment") == null) {
                    val dialog = VerificationLearnMoreDialogFragment()
                    dialog.show(fragmentManager, "VerificationLearnMoreDialogFragment")
                }
            } else {
                val url = getString(R.string.faq_verification_url)
                val verificationLearnMoreIntent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(url)
                }
                // The browser intent starts only if some app can handle it. Otherwise the tap does
                // nothing rather than failing to launch.
                if (verificationLearnMoreIntent.resolveActivity(it.context.packageManager) != null) {
                    startActivity(verificationLearnMoreIntent)
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.shareIcon).setOnClickListener {
            // Taps are ignored until a fingerprint exists, for example while the contact's key is
            // still being fetched.
            if (!::fingerprint.isInitialized) return@setOnClickListener
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                // Shares the short base32 form, which is the same string refreshUI formats for the
                // on-screen code.
                putExtra(Intent.EXTRA_TEXT, fingerprint.getBase32String(FingerprintOutputType.FINGERPRINT_OUTPUT_SHORT));
                type = "text/plain"
            }
            startActivity(Intent.createChooser(intent, getString(R.string.verification_share_title)))
            SelrofenAnalytics.logEvent(getString(R.string.countly_share_verification_code_clicked));
        }

        // Records the state on entry so onStart can tell whether a later scan changed it.
        if (otherUser.isVerified) {
            alreadyVerified = true
        }
    }

    private fun exitScreen() {
        // Closing goes through the activity's back handling, so it behaves like the system back
        // action.
        activity?.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // Registers the @Subscribe handlers for the started period only. onStop unregisters them.
        App.subscribe(this)

        // Example: the contact was unverified, the user tapped the QR area and scanned, and is now
        // back. If the contact is now verified the screen exits. Otherwise the flag resets and the
        // screen stays. In every other case the flag simply resets.
        if (startedCamera && !alreadyVerified) {
            if (otherUser.isVerified) {
                exitScreen()
            } else {
                startedCamera = false
            }
        } else {
            startedCamera = false
        }

        // Draws the screen at once. If a key is missing, refreshUI's filter skips the code, and
        // the fetch below calls refreshUI again on success.
        refreshUI()

        // lazily fetch key if not present
        if (otherUser.userSigningKey == null) {
            Timber.i("Refreshing user signing key")
            // The progress dialog stays up until the success or error callback dismisses it.
            showProgressDialog()
            val disposable = Single.just(otherUser)
                    .subscribeOn(Schedulers.io())
                    .map { SelrofenEnterpriseUtil.fetchUserKeys(listOf(it)) }
                    .doOnSuccess {
                        // Throwing here turns an unsuccessful fetch result into the error
                        // callback. refreshFromDB reloads the user so userSigningKey is filled
                        // before refreshUI runs.
                        if (!it.isSuccess) {
                            throw IllegalStateException("Could not refresh keys")
                        } else {
                            otherUser.refreshFromDB()
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dismissProgressDialog()
                        refreshUI()
                    }, {
                        dismissProgressDialog()
                        Timber.e(it)

                        // OK closes the screen, because without the contact's key no code can be
                        // shown.
                        val dialogOnClickListener = DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                            exitScreen()
                        }
                        showAlertDialog(getString(R.string.dialog_title_error),
                                getString(R.string.error_verification_fetching_key), true,
                                getString(R.string.dialog_button_ok), dialogOnClickListener)
                    })
            // Held in activeUIBag, the same bag refreshUI registers its work with.
            activeUIBag.add(disposable)
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with App.subscribe in onStart, so upload and backup events are not handled while
        // stopped.
        App.unsubscribe(this)
    }

    private fun refreshUI() {
        // Returns when detached, so late events do not touch views.
        val activity = activity ?: return

        val instructions = getString(R.string.verification_instructions, otherUser.getPrimaryName())
        val ssbInstructions = SpannableStringBuilder(instructions)
        // The span covers the first occurrence of the name in the formatted text. Example:
        // "Compare codes with Ana" gives first 19 and last 22, which styles "Ana".
        val firstInstruction = ssbInstructions.indexOf(otherUser.getPrimaryName())
        val lastInstruction = firstInstruction + otherUser.getPrimaryName().length
        ssbInstructions.setSpan(StyleSpan(Typeface.ITALIC), firstInstruction, lastInstruction, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssbInstructions.setSpan(TypefaceSpan("sans-serif-medium"), firstInstruction, lastInstruction, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.instructions).text = ssbInstructions

        // The verified branch shows the checkmark and relabels the button as unverify. The other
        // branch hides the checkmark and shows verify. Both style the name the same way.
        if (otherUser.isVerified) {
            val subtitle = getString(R.string.verification_subtitle_verified, otherUser.getPrimaryName())
            val ssbSubtitle = SpannableStringBuilder(subtitle)
            val firstSubtitle = ssbSubtitle.indexOf(otherUser.getPrimaryName())
            val lastSubtitle = firstSubtitle + otherUser.getPrimaryName().length
            ssbSubtitle.setSpan(StyleSpan(Typeface.ITALIC), firstSubtitle, lastSubtitle, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssbSubtitle.setSpan(TypefaceSpan("sans-serif-medium"), firstSubtitle, lastSubtitle, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.subtitle).text = ssbSubtitle
            requireView().findViewById<ImageView>(R.id.verifiedCheckmark).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.verifyButton).text = getString(R.string.verification_button_unverify)
        } else {
            val subtitle = getString(R.string.verification_subtitle_not_verified, otherUser.getPrimaryName())
            val ssbSubtitle = SpannableStringBuilder(subtitle)
            val firstSubtitle = ssbSubtitle.indexOf(otherUser.getPrimaryName())
            val lastSubtitle = firstSubtitle + otherUser.getPrimaryName().length
            ssbSubtitle.setSpan(StyleSpan(Typeface.ITALIC), firstSubtitle, lastSubtitle, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssbSubtitle.setSpan(TypefaceSpan("sans-serif-medium"), firstSubtitle, lastSubtitle, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.subtitle).text = ssbSubtitle
            requireView().findViewById<ImageView>(R.id.verifiedCheckmark).visibility = View.GONE
            requireView().findViewById<Button>(R.id.verifyButton).text = getString(R.string.button_verify)
        }

        // Runs entirely on io threads until the final observeOn. The filter ends the chain without
        // emitting while either user lacks a signing key.
        val disposable = Single.just(Pair(selfUser, otherUser))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter { (self, other) ->
                    // continue only once both users have a signing key
                    self.userSigningKey != null && other.userSigningKey != null
                }
                .map { (self, other) ->
                    val selfIdentity = identityFromValues(IdentityType.IDENTITY_TYPE_ROOT, self.serverIdHash, self.userSigningKey)!!
                    // Both sides are built as root identities from server id hash and signing key.
                    // A null from identityFromValues throws into the error callback, which only
                    // logs.
                    val otherIdentity = identityFromValues(IdentityType.IDENTITY_TYPE_ROOT, other.serverIdHash, other.userSigningKey)!!
                    // The fingerprint is derived from both identities together, not from the
                    // contact's key alone.
                    val fp = selfIdentity.bilateralFingerprint(otherIdentity)
                    // Set on an io thread. The share icon reads this lateinit field and does
                    // nothing until the first fingerprint has been computed.
                    fingerprint = fp
                    // Passes the fingerprint on to the formatting step after storing it for the
                    // share icon.
                    fp
                }
                .map { fp ->
                    val fingerprintText = fp.getBase32String(FingerprintOutputType.FINGERPRINT_OUTPUT_SHORT)
                    // The on-screen code is the short base32 string run through
                    // formatAsRecoveryKey.
                    val displayCode = fingerprintText.formatAsRecoveryKey()
                    // The QR payload is the fingerprint type's numeric value followed by the long
                    // base32 form. The same text goes to the scanner as its first argument.
                    val qrText = fp.type.swigValue().toString() + fp.getBase32String(FingerprintOutputType.FINGERPRINT_OUTPUT_LONG)
                    // The bitmap is generated at the QR ImageView's layout width, so it fills the
                    // view without scaling.
                    val bitmap = qrText.generateQRCode(requireView().findViewById<ImageView>(R.id.qrCode).layoutParams.width)
                    // Carries the code, payload and bitmap together to the main thread.
                    return@map Triple(displayCode, qrText, bitmap)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (displayCode, qrText, bitmap) ->
                    requireView().findViewById<TextView>(R.id.verificationCode).text = displayCode
                    requireView().findViewById<TextView>(R.id.verificationCode).visibility = View.VISIBLE
                    // The content description prefixes the code with the security-code title, so
                    // screen readers announce what the digits are.
                    requireView().findViewById<TextView>(R.id.verificationCode).contentDescription = "${context?.getString(R.string.coachmarks_security_code_title)}. ${requireView().findViewById<TextView>(R.id.verificationCode)?.text}"

                    // Replaces the loading spinner with the QR image and its tap hint only once a
                    // code exists.
                    requireView().findViewById<ProgressBar>(R.id.qrCodeProgress).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.qrCode).setImageBitmap(bitmap)
                    requireView().findViewById<ImageView>(R.id.qrCode).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tapToScanText).visibility = View.VISIBLE

                    // setup the listener again
                    requireView().findViewById<ConstraintLayout>(R.id.qrCodeLayout).setOnClickListener {
                        // Set before leaving, so onStart can recognise the return from the
                        // scanner.
                        startedCamera = true
                        showVerificationScanQR(qrText, otherUser.getServerIdHash())
                    }

                    // Coachmarks start only after the code is visible, so the visibility checks in
                    // startSelrofenCoachmark include it. startCoachMarks clears the preference, so
                    // later refreshes do not repeat them.
                    if (PreferenceUtil.shouldShowVerificationCoachMarks(activity)) {
                        startCoachMarks()
                    }
                }, {
                    Timber.e(it)
                })
        // Registered in activeUIBag along with the key fetch.
        disposable.disposeBy(activeUIBag)
    }

    private fun showVerificationScanQR(localUserIdHash: String, otherUserIdHash: String) {
        val activity = activity ?: return
        if (isSubScreen) {
            // The container is this fragment's parent view. The scanner replaces this fragment
            // there and joins the back stack, so pressing back recreates this view and runs
            // onStart.
            val integer = (view?.parent as? View?)?.id
            if (integer != null) {
                val newFragment = VerificationScanQRFragment.newInstance(localUserIdHash, otherUserIdHash)
                fragmentManager?.beginTransaction()?.let {
                    val transaction = it.setDefaultAnimation(isTablet)
                    transaction?.replace(integer, newFragment, newFragment::class.java.simpleName)
                            ?.addToBackStack(newFragment::class.java.simpleName)
                            ?.commit()
                }
                // Skips the activity launch once the scanner is embedded.
                return
            }
        }
        // no container to embed the scanner in, open it as its own screen
        VerificationScanQRActivity.startActivity(activity, localUserIdHash, otherUserIdHash)
        // Applies slide animations to the activity switch.
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left)
    }

    private fun sendVerificationMessage() {
        val activity = activity ?: return
        val convoRepository = App.getAppContext().convoRepository

        // A message needs an existing convo. On the first tap with no convo, a listener is
        // registered and the convo is added, then the method returns. onItemAdded calls this
        // method again, and contains now returns true.
        if (!convoRepository.contains(vGroupID)) {
            Timber.i("Creating 1:1 convo before sending verification")
            // add a listener to the convo repository and then create the convo
            // the onItemAdded event should be returned asynchronously, when it is,
            // resend the message.
            convoRepository.addEventListener(this)
            val convo = SelrofenConvo.createOneToOneConvo(otherUser)
            convoRepository.add(convo)
            return
        }

        try {
            // The upload event handler dismisses this dialog.
            showProgressDialog()
        } catch (e: Exception) {
            // failing to show the progress dialog is not fatal
        }

        // If the user is not verified when clicking the button, send a "verify" message.
        // Otherwise, the user is verified when clicking the button, so send a "remove verification" message (un-verify).
        if (!otherUser.isVerified) {
            // The direction depends on the contact's state at tap time.
            VideoVerificationMessage.sendVerifiedMessage(activity, otherUser)
        } else {
            VideoVerificationMessage.sendUnverifiedMessage(activity, otherUser)
        }
    }

    /**
     * Other convos added while listening are ignored. The listener is removed before resending, so
     * the resend happens once.
     */
    override fun onItemAdded(convo: SelrofenConvoInterface) {
        if (convo.vGroupID == vGroupID) {
            // The repository event may arrive off the main thread, and the resend shows dialogs.
            runOnUiThread {
                // we have added the convo, now remove the listener and resend verification
                val convoRepository = App.getAppContext().convoRepository
                convoRepository.removeEventListener(this)
                sendVerificationMessage()
            }
        }
    }

    /**
     * Handles only UPLOAD-state events for this chat. An event with a null outbox passes the
     * message-class check.
     */
    @Subscribe
    fun onUploadMessageServiceEvent(event: UploadMessageService.Event) {
        if (vGroupID != event.vGroupID) {
            Timber.w("Ignoring Upload event for mismatched vGroupID")
            return
        } else if (event.state != UploadState.UPLOAD) {
            Timber.w("Ignoring Upload event for non-UPLOAD state")
            return
        } else if (event.outbox != null && event.outbox.msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION) {
            Timber.w("Ignoring Upload event for non key validation message")
            return
        }

        runOnUiThread {
            dismissProgressDialog()
            refreshUI()
            // On failure the screen stays and shows an error, and the code and buttons are redrawn
            // from the current state.
            if (!event.success) {
                val dialogListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                showAlertDialog(getString(R.string.dialog_title_error),
                        getString(R.string.error_verification_upload), true,
                        getString(R.string.dialog_button_ok), dialogListener)
            } else {
                // A successful verify closes the screen. A successful unverify clears
                // alreadyVerified, so a later successful scan can close it from onStart.
                if (otherUser.isVerified) {
                    exitScreen()
                } else if (otherUser.isUnverified){
                    alreadyVerified = false
                }
            }
        }
    }

    /**
     * Any contact backup event redraws the screen from the current user state. The event's
     * contents are not read.
     */
    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onContactBackupEvent(event: SelrofenContactMan.ContactBackupEvent) {
        Timber.d("Received contact backup event")
        runOnUiThread {
            refreshUI()
        }
    }

    /**
     * The repository listener methods other than onItemAdded have no work in this screen.
     */
    override fun onItemRemoved(convo: SelrofenConvoInterface) {
        // nothing to do here
    }

    override fun onItemUpdated(convo: SelrofenConvoInterface) {
        // nothing to do here
    }

    override fun onRefresh() {
        // nothing to do here
    }

    /**
     * Adds one coachmark item for each of the code, share icon, QR area and verify button that is
     * currently visible, in that order. It then shows them in a dialog owned by this fragment.
     */
    private fun startSelrofenCoachmark() {
        val items = ArrayList<SelrofenCoachmarkItem>()
        val primaryColor = ViewUtil.getAttributeColor(requireContext(), R.attr.primary_7)

        val verificationCode = requireView().findViewById<TextView>(R.id.verificationCode)
        if (verificationCode != null && verificationCode.visibility == View.VISIBLE)
            items.add(
                    SelrofenCoachmarkItem.ActionItem(
                            getString(R.string.coachmarks_security_code_title),
                            getString(R.string.coachmarks_security_code_message),
                            primaryColor,
                            arrowDirection = SelrofenCoachmarkItem.ArrowDirection.UP_OR_DOWN,
                            showSkip = true
                    ) { onReady ->
                        // highlight the verification code after a short delay
                        if (view != null) {
                            // Waits 300 ms before handing over the code view. If the view is gone,
                            // onReady receives an empty reference instead.
                            requireView().postDelayed({ onReady(WeakReference(requireView().findViewById(R.id.verificationCode))) }, 300)
                        }
                        else {
                            onReady(WeakReference(null))
                        }
                    }
            )

        val shareIcon = requireView().findViewById<ImageView>(R.id.shareIcon)
        if (shareIcon != null && shareIcon.visibility == View.VISIBLE)
            items.add(
                    SelrofenCoachmarkItem.DirectItem(
                            WeakReference(requireView().findViewById(R.id.shareIcon)),
                            getString(R.string.coachmarks_share_code_title),
                            getString(R.string.coachmarks_share_code_message),
                            primaryColor,
                            true,
                            arrowDirection = SelrofenCoachmarkItem.ArrowDirection.UP_OR_DOWN,
                            showSkip = true
                    )
            )

        val qrCodeLayout = requireView().findViewById<ConstraintLayout>(R.id.qrCodeLayout)
        if (qrCodeLayout != null && qrCodeLayout.visibility == View.VISIBLE)
            items.add(
                    SelrofenCoachmarkItem.DirectItem(
                            WeakReference(requireView().findViewById(R.id.qrCodeLayout)),
                            getString(R.string.coachmarks_scan_qr_code_title),
                            getString(R.string.coachmarks_scan_qr_code_message),
                            primaryColor,
                            arrowDirection = SelrofenCoachmarkItem.ArrowDirection.UP_OR_DOWN,
                            showSkip = true
                    )
            )

        val verifyButton = requireView().findViewById<Button>(R.id.verifyButton)
        if (verifyButton != null && verifyButton.visibility == View.VISIBLE)
            items.add(
                    SelrofenCoachmarkItem.DirectItem(
                            WeakReference(requireView().findViewById(R.id.verifyButton)),
                            getString(R.string.coachmarks_verify_contact_title),
                            getString(R.string.coachmarks_verify_contact_message),
                            arrowDirection = SelrofenCoachmarkItem.ArrowDirection.UP_OR_DOWN,
                            showSkip = true
                    )
            )

        // The coachmark dialog is shown through childFragmentManager.
        val dialog = SelrofenCoachmarkDialog(items)

        dialog.listener = object : SelrofenCoachmarkListener {
            // Skipping goes through skipCoachMarks, which also clears the preference and explains
            // how to find the tips again.
            override fun onSkipPressed() {
                super.onSkipPressed()
                skipCoachMarks()
            }

            override fun onDismissedCoachmark(skipped: Boolean) {
                super.onDismissedCoachmark(skipped)
            }
        }
        dialog.show(childFragmentManager, "SelrofenCoachmarkDialog")
    }

    override fun startCoachMarks() {
        val activity = activity ?: return
        // The preference is cleared before showing, so the tutorial runs at most once even though
        // refreshUI checks it on every successful draw.
        PreferenceUtil.setShouldShowVerificationCoachMarks(activity, false)
        runOnUiThread {
            startSelrofenCoachmark()
        }
    }

    override fun skipCoachMarks() {
        val activity = activity ?: return
        // Skipping clears the same preference as starting, then shows an alert with the skip title
        // and message.
        PreferenceUtil.setShouldShowVerificationCoachMarks(activity, false)
        showAlert(
                getString(R.string.coachmarks_skip_title),
                getString(R.string.coachmarks_skip_message)
        )
    }
}
