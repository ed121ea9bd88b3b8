/*
 * Outcome of a registration call, with an optional message and an optional API code.
 */
package com.selrofen.registration

import com.lanbetro.selrofen.SelrofenAPICode

data class RegistrationResult(val success: Boolean, val errorMessage: String = "", val apiCode: SelrofenAPICode? = null)
