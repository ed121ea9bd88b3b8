/*
 * Drives the first step of adding a device. A camera view feeds decoded codes through
 * CameraPreviewListener into onCodeScanned, a dialog takes a typed code, and a key passed in the
 * arguments is forwarded as soon as the view exists. Results reach the host activity only if it
 * implements Callback. The keyHandled flag lets the first scanned or preset key through and drops
 * later ones until reset() is called. The preview runs only between onResume and onPause.
 */
package com.selrofen.enterprise.settings.sync

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.commonsware.cwac.camera.CameraView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.databinding.FragmentScanDeviceBinding
import com.selrofen.enterprise.util.CameraPreviewListener

/**
 * First step of adding a device: the new device's code is scanned from its screen (camera) or
 * typed in by hand. A key handed in by the device sync prompt is used at once.
 */
class ScanDeviceFragment : BaseFragment(), CameraPreviewListener.Callback {

    interface Callback {
        fun onQRKeyScanned(key: String, syncContent: Boolean)
        fun onManualVerificationClicked(newDeviceKey: String)
    }

    companion object {
        private const val EXTRA_ENABLE_CONTENT_SYNC = "enableContentSync"
        private const val EXTRA_NEW_DEVICE_KEY = "newDeviceKey"

        fun newInstance(enableContentSync: Boolean, newDeviceKey: String?): ScanDeviceFragment =
            ScanDeviceFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(EXTRA_ENABLE_CONTENT_SYNC, enableContentSync)
                    putString(EXTRA_NEW_DEVICE_KEY, newDeviceKey)
                }
            }
    }

    private var callback: Callback? = null
    private var binding: FragmentScanDeviceBinding? = null
    private var previewListener: CameraPreviewListener? = null
    /**
     * Set once a key has been forwarded; later scans are dropped until reset clears it.
     */
    private var keyHandled = false

    /**
     * Read from the arguments on each access; false when no arguments were set.
     */
    private val enableContentSync: Boolean get() = arguments?.getBoolean(EXTRA_ENABLE_CONTENT_SYNC) ?: false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement Callback leaves this null, and every result then goes
        // nowhere.
        callback = context as? Callback
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentScanDeviceBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.enterCodeManuallyButton?.setOnClickListener { showManualEntry() }
        val cameraView = CameraView(requireContext())
        binding?.cameraLayout?.addView(
            cameraView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        previewListener = CameraPreviewListener(cameraView, this)

        val newDeviceKey = arguments?.getString(EXTRA_NEW_DEVICE_KEY)
        // Because keyHandled lives on the fragment instance, a view recreated on the same instance
        // does not forward the preset key a second time.
        if (!newDeviceKey.isNullOrEmpty() && !keyHandled) {
            keyHandled = true
            callback?.onQRKeyScanned(newDeviceKey, enableContentSync)
        }
    }

    override fun onResume() {
        super.onResume()
        previewListener?.start()
    }

    override fun onPause() {
        // The preview is stopped before the superclass call, mirroring start, which runs after
        // super.onResume.
        previewListener?.stop()
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both are dropped with the view so the old CameraView and layout are not kept alive;
        // onViewCreated builds new ones.
        previewListener = null
        binding = null
    }

    override fun onCameraPreviewData(parsedData: String) {
        onCodeScanned(parsedData)
    }

    /**
     * A code read from the new device's screen.
     */
    fun onCodeScanned(key: String) {
        if (keyHandled) return
        keyHandled = true
        callback?.onQRKeyScanned(key, enableContentSync)
    }

    /**
     * Back to the start after a failed attempt: the next scan or typed code is taken again.
     */
    fun reset() {
        // Also re-enables the manual entry button, which a typed code disabled.
        keyHandled = false
        binding?.enterCodeManuallyButton?.isEnabled = true
    }

    private fun showManualEntry() {
        val input = EditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.device_sync_enter_code_title)
            .setMessage(R.string.device_sync_enter_code_message)
            .setView(input)
            .setPositiveButton(R.string.dialog_button_continue) { _, _ ->
                // The code is shown in groups; spaces are not part of it.
                val code = input.text.toString().replace(" ", "").trim()
                // An empty or all-space entry sends nothing and leaves the button enabled.
                // Otherwise the button stays disabled until reset(). For example, "AB 12 CD" is
                // sent as "AB12CD".
                if (code.isNotEmpty()) {
                    binding?.enterCodeManuallyButton?.isEnabled = false
                    callback?.onManualVerificationClicked(code)
                }
            }
            .setNegativeButton(R.string.dialog_button_cancel, null)
            .show()
    }
}
