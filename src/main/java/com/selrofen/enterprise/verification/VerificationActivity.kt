/*
 * Opens the verification screen for one user: startActivity puts the user hash into the intent,
 * and createFragment reads it back under the same key to build the fragment.
 */
package com.selrofen.enterprise.verification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.selrofen.enterprise.base.BaseFragmentStarterActivity

/**
 * Shows [VerificationFragment] for the user whose server ID hash is in the "userHash" extra.
 */
class VerificationActivity : BaseFragmentStarterActivity() {

    /**
     * No bundle or no extra gives an empty hash, never null.
     */
    override fun createFragment(extra: Bundle?): Fragment =
        VerificationFragment.newInstance(extra?.getString(EXTRA_USER_HASH) ?: "")

    companion object {
        private const val EXTRA_USER_HASH = "userHash"

        fun startActivity(context: Context, userHash: String) {
            context.startActivity(Intent(context, VerificationActivity::class.java).putExtra(EXTRA_USER_HASH, userHash))
        }
    }
}
