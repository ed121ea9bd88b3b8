/*
 * Reconciles compliance bot details with the copy stored in the session settings. It acts only in
 * compliance mode, on pro builds that are not enterprise. The bot name must match the
 * network-specific format, and the key must match any stored key. A failed check reports an error
 * and posts a ComplianceBotEvent with its error flag set. When both checks pass and anything
 * differs, the settings are written, an event without the error flag is posted, and the
 * attestation is refreshed if both a bot hash and a key are stored.
 */
package com.selrofen.util

import com.lanbetro.SelrofenCore
import com.lanbetro.selrofen.SelrofenSettings
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.attestation.DataRetentionAttestationManager
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.session.Session
import timber.log.Timber

class DataRetentionUtil(private val dataRetentionAttestationManager: DataRetentionAttestationManager) {
    fun updateComplianceBotInfo(
        complianceBotEnabled: Boolean,
        complianceBotName: String?,
        complianceBotUname: String?,
        complianceBotKey: String?,
        session: Session
    ) {
        // update compliance bot info
        val complianceModeEnabled = SelrofenCore.isInComplianceMode() && SelrofenCore.isPro() && !SelrofenCore.isEnterprise()
        if (!complianceModeEnabled) return
        val isComplianceBotFormerlyEnabled = session.settings.isComplianceBotEnabled
        // True only on a transition from disabled to enabled.
        val complianceBotWasEnabled = complianceBotEnabled && !isComplianceBotFormerlyEnabled

        // The old bot user is deleted before validation runs, so the deletion happens even if a
        // later check fails.
        if(!complianceBotEnabled){
            val oldComplianceBotServerIdHash = session.settings.complianceBotServerIDHash
            if(oldComplianceBotServerIdHash != null) {
                SelrofenUser.getUserWithServerIDHash(oldComplianceBotServerIdHash)?.delete()
            }
        }
        // 1. BotName should be null or have the same format when updating bot info
        val botNameValid = (complianceBotName.isNullOrEmpty() && !complianceBotEnabled) || complianceBotName == "compliance_${session.settings.networkID}_bot"

        // 2. BotPublicKey should be null or have the same when updating bot info
        val botPublicKeyValid = (complianceBotKey.isNullOrEmpty() && !complianceBotEnabled) || session.settings.complianceBotPublicKey == null || session.settings.complianceBotPublicKey.equals(
            complianceBotKey,
            true
        )

        // Bot name validation failed
        if (!botNameValid) {
            // The name check runs first, so when both checks fail only the name failure is logged.
            // The key check passes when no key is stored yet, or when the new key equals the
            // stored one ignoring case.
            Timber.e("Compliance bot username validation failed after being changed")
            SelrofenBugReporter.report(Exception("Compliance bot username validation failed after being changed"), Severity.ERROR)
            SelrofenCore.postStickyEvent(SelrofenSettings.ComplianceBotEvent(complianceBotWasEnabled, true))
        } else if (!botPublicKeyValid) {
            Timber.e("Compliance bot public key validation failed after being changed")
            SelrofenBugReporter.report(Exception("Compliance bot public key validation failed after being changed"), Severity.ERROR)
            SelrofenCore.postStickyEvent(SelrofenSettings.ComplianceBotEvent(complianceBotWasEnabled, true))
        } else {
            // Update the Compliance Bot Info in the settings if it changed

            val oldSettingsComplianceBotInfoChanged =
                isComplianceBotFormerlyEnabled != complianceBotEnabled
                        || session.settings.complianceBotAlias != complianceBotName
                        || session.settings.complianceBotServerIDHash != complianceBotUname
                        || session.settings.complianceBotPublicKey != complianceBotKey

            if (oldSettingsComplianceBotInfoChanged) {
                Timber.i("Updating compliance bot info")

                // When the bot is disabled, the previous alias, hash and key are kept and only the
                // enabled flag is cleared.
                if (complianceBotEnabled)
                    session.settings.setComplianceBotInfo(
                        true,
                        complianceBotName,
                        complianceBotUname,
                        complianceBotKey
                    )
                else
                    session.settings.setComplianceBotInfo(
                        false,
                        session.settings.complianceBotAlias,
                        session.settings.complianceBotServerIDHash,
                        session.settings.complianceBotPublicKey
                    )
                SelrofenCore.postStickyEvent(SelrofenSettings.ComplianceBotEvent(complianceBotWasEnabled, false))
                // The previous bot values are kept after disabling, so the attestation check also
                // runs on disable when they were set before.
                if (session.settings.complianceBotServerIDHash != null && session.settings.complianceBotPublicKey != null) {
                    dataRetentionAttestationManager.checkAndUpdateAttestation(true)
                }
            }
        }
    }
}
