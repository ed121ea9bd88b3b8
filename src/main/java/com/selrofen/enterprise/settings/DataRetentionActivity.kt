/*
 * Fills a read-only screen from the active session's settings: a checkmark and an on/off label for
 * data retention, a fixed message, and the bot's public key with a copy button. The key rows
 * appear only when retention is on and a non-empty key exists. With no active session, everything
 * reads as off and the key is hidden.
 */
package com.selrofen.enterprise.settings

import android.os.Bundle
import android.view.View
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.databinding.FragmentDataRetentionBinding
import com.selrofen.enterprise.util.copyTextToClipboard

/**
 * Shows whether data retention (the compliance bot) is on for the account and the bot's public
 * key, which can be copied; opened from the privacy settings.
 */
class DataRetentionActivity : ValidSessionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        setContentView(R.layout.activity_data_retention)
        // The binding is inflated straight into the activity's container and attached (last
        // argument true), so no fragment is involved.
        val binding = FragmentDataRetentionBinding.inflate(layoutInflater, findViewById(R.id.fragment_container), true)

        val settings = SelrofenSession.getActiveSession()?.settings
        // With no session or settings, comparing to true yields false instead of throwing.
        val enabled = settings?.isComplianceBotEnabled == true
        val publicKey = settings?.complianceBotPublicKey
        binding.dataRetentionCheckmark.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.dataRetentionStatusLabel.text = getString(if (enabled) R.string.data_retention_status_on else R.string.data_retention_status_off)
        binding.dataRetentionMessage.text = getString(R.string.federated_data_retention_message)
        val showKey = enabled && !publicKey.isNullOrEmpty()
        binding.dataRetentionPublicKeyLabel.visibility = if (showKey) View.VISIBLE else View.GONE
        binding.dataRetentionPublicKey.visibility = if (showKey) View.VISIBLE else View.GONE
        binding.copyIcon.visibility = if (showKey) View.VISIBLE else View.GONE
        binding.dataRetentionPublicKey.text = publicKey
        binding.copyIcon.setOnClickListener { publicKey?.let { copyTextToClipboard(it) } }
    }
}
