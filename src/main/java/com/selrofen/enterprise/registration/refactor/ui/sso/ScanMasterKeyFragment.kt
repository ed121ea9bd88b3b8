/*
 * Builds a CameraView in code, fills the layout's frame with it, and wraps it in a
 * CameraPreviewListener that reports decoded data back to this fragment. Scanning runs only
 * between onResume and onPause, and each resume clears the scanned flag, so a scan is accepted
 * again after the user returns. The first result stops the listener and goes to the host context's
 * Callback, while later frames are dropped; the type-key button hands over to the same callback.
 */
package com.selrofen.enterprise.registration.refactor.ui.sso

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.commonsware.cwac.camera.CameraView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.util.CameraPreviewListener

/**
 * Scans the master recovery key's QR code from another device's screen or a printout. The first
 * code read is handed to the host; the user may instead type the key.
 */
class ScanMasterKeyFragment : BaseFragment(), CameraPreviewListener.Callback {

    interface Callback {
        fun onRecoveryKeyScanned(recoveryKey: String)
        fun onUseRecoveryKeyClicked()
    }

    companion object {
        fun create(): ScanMasterKeyFragment = ScanMasterKeyFragment()
    }

    private var callback: Callback? = null
    private var previewListener: CameraPreviewListener? = null
    /**
     * Set by the first decoded result and cleared on each resume; it keeps the host from getting
     * the same key more than once.
     */
    private var scanned = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
    }

    override fun onDetach() {
        callback = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sso_scan_mrk, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new camera view and listener are built for each view creation; the old listener is
        // released in onDestroyView.
        val cameraView = CameraView(requireContext())
        view.findViewById<FrameLayout>(R.id.cameraViewLayout).addView(
            cameraView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        previewListener = CameraPreviewListener(cameraView, this)
        view.findViewById<View>(R.id.noRecoveryKeyButton).setOnClickListener {
            callback?.onUseRecoveryKeyClicked()
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared before the listener starts, so the first frame after a resume is accepted.
        scanned = false
        previewListener?.start()
    }

    override fun onPause() {
        // The camera stops before the fragment pauses, so no result comes in while it is not in
        // front.
        previewListener?.stop()
        super.onPause()
    }

    override fun onDestroyView() {
        // Drops the listener along with the view; the next onViewCreated builds a new one.
        previewListener = null
        super.onDestroyView()
    }

    override fun onCameraPreviewData(parsedData: String) {
        // Frames keep coming after a read; only the first code goes on.
        if (scanned) return
        // The flag is set before stopping and calling back, so a frame arriving meanwhile is
        // dropped.
        scanned = true
        previewListener?.stop()
        callback?.onRecoveryKeyScanned(parsedData)
    }
}
