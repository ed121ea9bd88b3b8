/*
 * Verifies the other user when a code read from a camera preview matches the expected text.
 * onViewCreated builds the camera view and its preview listener, onResume and onPause start and
 * stop the listener, and each decoded code arrives in onCameraPreviewData. A match sends the
 * verified message if one is needed, then leaves through close, and the verified flag keeps later
 * codes from being handled again.
 */
package com.selrofen.enterprise.verification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import com.commonsware.cwac.camera.CameraView
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.enterprise.control.VideoVerificationMessage
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionFragment
import com.selrofen.enterprise.util.CameraPreviewListener
import timber.log.Timber

/**
 * Scans the verification QR code on the other user's device. The code both devices show is the same
 * when each holds the other's key, so a match verifies the user; any other code is ignored and
 * scanning goes on.
 */
class VerificationScanQRFragment : ValidSessionFragment(), CameraPreviewListener.Callback {

    private var previewListener: CameraPreviewListener? = null
    /**
     * Set on the first match, because decoded codes may still arrive before the listener has
     * stopped; those are then ignored.
     */
    private var verified = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_verification_scan_qr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { close() }
        val cameraView = CameraView(requireContext())
        view.findViewById<FrameLayout>(R.id.cameraViewFinder).addView(
            cameraView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        previewListener = CameraPreviewListener(cameraView, this)
    }

    override fun onResume() {
        super.onResume()
        previewListener?.start()
    }

    override fun onPause() {
        previewListener?.stop()
        super.onPause()
    }

    override fun onDestroyView() {
        // Dropped with the view, so a new view builds a fresh listener for its own camera view.
        previewListener = null
        super.onDestroyView()
    }

    override fun onCameraPreviewData(parsedData: String) {
        if (verified) return
        // The preview listener drops dashes and line breaks from what it reads.
        val expected = requireArguments().getString(ARG_QR_TEXT, "").replace("-", "").replace("\n", "")
        // An empty expected text never matches, so a blank argument can't verify anyone. Example:
        // the argument "AB-CD\nEF" is compared as "ABCDEF".
        if (expected.isEmpty() || parsedData != expected) {
            Timber.i("Scanned code does not match")
            return
        }
        // With no user for the hash it returns before setting verified, so scanning goes on and a
        // later match tries again.
        val user = SelrofenUser.getUserWithServerIDHash(requireArguments().getString(ARG_USER_HASH, "")) ?: return
        verified = true
        previewListener?.stop()
        if (!user.isVerified) {
            VideoVerificationMessage.sendVerifiedMessage(requireActivity(), user)
        }
        close()
    }

    private fun close() {
        // Pops this screen when the fragment manager has a back stack entry; otherwise it finishes
        // the hosting activity.
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            activity?.finish()
        }
    }

    companion object {
        private const val ARG_QR_TEXT = "qrText"
        private const val ARG_USER_HASH = "userHash"

        fun newInstance(qrText: String, otherUserIdHash: String): VerificationScanQRFragment =
            VerificationScanQRFragment().apply {
                arguments = bundleOf(ARG_QR_TEXT to qrText, ARG_USER_HASH to otherUserIdHash)
            }
    }
}
