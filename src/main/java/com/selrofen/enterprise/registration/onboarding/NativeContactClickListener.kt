package com.selrofen.enterprise.registration.onboarding

/**
 * Told when a contact row's check box changes; returning false refuses the change.
 */
interface NativeContactClickListener {
    fun onNativeContactClicked(nativeContact: NativeContact, isChecked: Boolean): Boolean
}
