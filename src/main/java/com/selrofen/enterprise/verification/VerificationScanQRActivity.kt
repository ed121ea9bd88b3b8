package com.selrofen.enterprise.verification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.selrofen.enterprise.base.BaseFragmentStarterActivity

/**
 * Shows [VerificationScanQRFragment] as its own screen.
 */
class VerificationScanQRActivity : BaseFragmentStarterActivity() {

    override fun createFragment(extra: Bundle?): Fragment = VerificationScanQRFragment.newInstance(
        extra?.getString(EXTRA_QR_TEXT) ?: "", extra?.getString(EXTRA_USER_HASH) ?: ""
    )

    companion object {
        private const val EXTRA_QR_TEXT = "qrText"
        private const val EXTRA_USER_HASH = "userHash"

        /**
         * [qrText] is the code this device shows; the other user's device shows the same one when
         * both hold each other's keys.
         */
        fun startActivity(context: Context, qrText: String, otherUserIdHash: String) {
            context.startActivity(Intent(context, VerificationScanQRActivity::class.java)
                .putExtra(EXTRA_QR_TEXT, qrText)
                .putExtra(EXTRA_USER_HASH, otherUserIdHash))
        }
    }
}
