@file:JvmName("BaseViewModelKt")

package com.selrofen.enterprise.base

import androidx.fragment.app.Fragment

/**
 * Resolves via requireContext(), which throws if the fragment is not attached to a context.
 */
fun Fragment.getString(displayString: DisplayString): String = displayString.get(requireContext())
