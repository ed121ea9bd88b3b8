package com.selrofen.enterprise.settings

import android.os.Bundle
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.settings.sync.DeviceSyncActivity

/**
 * Adds a new device by hand (SSO accounts, from device management): opens the device sync flow,
 * where the new device's code is scanned or typed in, with its content synced.
 */
class OnboardNewDeviceActivity : ValidSessionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        startActivity(DeviceSyncActivity.intent(this, true, null))
        finish()
    }
}
