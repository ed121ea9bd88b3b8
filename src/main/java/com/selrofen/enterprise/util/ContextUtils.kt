
package com.selrofen.enterprise.util

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.biometric.BiometricManager
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.lanbetro.helpers.SharedPreferencesHelper
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.util.generateDecryptedFileName
import com.selrofen.util.decryptedFileDirectory
import java.io.File

val Context.app
    get() = applicationContext as App

/**
 * Gets a fragment manager from a given [Context]. Will return
 * null for a view that is not a fragment or an activity
 */
fun Context.getFragmentManager() = when (this) {
    is BaseActivity -> supportFragmentManager
    is BaseFragment -> activity?.supportFragmentManager
    else -> null
}

/**
 * Converts a value in density-independent pixels to pixels
 * for the current device.
 */
fun Context.toDp(px: Int): Int {
    // Despite the name, the input is treated as dp and the result is pixels, truncated toward
    // zero; at density 2.0, 10 gives 20.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        px.toFloat(),
        this.resources.displayMetrics).toInt()
}

/**
 * Gets the decrypted file for the given attachment [metaData] from the application storage
 */
fun Context.getDecryptedFile(metaData: AttachmentMetaData): File =
    File(decryptedFileDirectory, generateDecryptedFileName(metaData.guid, metaData.name, metaData.mimeType))

/**
 * Determines if the current device supports biometric authentication via the Android Biometric API
 */
fun Context.canUseBiometricPrompt(): Boolean {
    val biometricManager = BiometricManager.from(this)
    return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
}

/**
 * Determines if the current device supports the fallback UI for biometric authentication
 */
fun Context.canUseSystemLockScreen(): Boolean =
    when {
        // Production builds never offer the lock-screen fallback, regardless of device state.
        BuildUtils.isProductionVariant() -> false
        else -> {
            val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

            if (km.isKeyguardSecure) {
                // A null confirm-credential intent means the keyguard cannot be used for
                // confirmation, so it is treated as unusable.
                val isWeak =
                    km.createConfirmDeviceCredentialIntent(
                        getString(R.string.app_name),
                        getString(R.string.authentication_message)) == null
                !isWeak
            } else {
                false
            }
        }
    }

/**
 * Determines if the current device supports picture-in-picture mode
 */
fun Context.canUsePictureInPicture(): Boolean =
    packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

/**
 * Resolves the resource id that the given theme attribute [attrRes] points to in the current theme.
 */
fun Context.colorForAttribute(@AttrRes attrRes: Int): Int {
    // Returns the resource id, not a resolved colour; it stays 0 when the attribute does not
    // resolve to a resource.
    return TypedValue().run {
        theme.resolveAttribute(attrRes, this, true)
        this.resourceId
    }
}

/**
 * Determines if a given [permission] has been granted for the current application.
 */
fun Context.hasPermission(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Gets the [SharedPreferences] for a given Context.
 *
 * @param name The optional name for the [SharedPreferences]. This flag
 * determines whether or not the default shared preferences will be used.
 *
 * @return A [SharedPreferences] instance.
 */
fun Context.sharedPreferences(name: String? = null): SharedPreferences =
    if (name.isNullOrEmpty()) {
        SharedPreferencesHelper.getDefaultSharedPreferences(this)
    } else {
        SharedPreferencesHelper.getSharedPreferences(this, name)
    }

/**
 * Starts an activity with a given context.
 *
 * @param T The Activity that should be started
 */
inline fun <reified T : Activity> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}

/**
 * Starts an activity with a given fragment.
 *
 * @param T The Activity that should be started
 */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    requireActivity().run {
        // The intent is built from the fragment's context while the activity launches it, so both
        // must be attached or require* throws.
        val intent = requireContext().run {
            Intent(this, T::class.java)
        }
        intent.putExtras(bundleOf(*params))
        startActivity(intent)
    }
}

/**
 * Starts an activity with a given context for a desired activity result
 *
 * @param T The Activity that should be started
 */
inline fun <reified T : Activity> Activity.startActivityForResult(id: Int) {
    startActivityForResult(Intent(this, T::class.java), id)
}

/**
 * Starts an activity with a given fragment for a desired activity result
 *
 * @param T The Activity that should be started
 */
inline fun <reified T : Activity> Fragment.startActivityForResult(id: Int, vararg params: Pair<String, Any?>) {
    requireActivity().run {
        val intent = requireContext().run {
            Intent(this, T::class.java)
        }
        intent.putExtras(bundleOf(*params))
        startActivityForResult(intent, id)
    }
}
