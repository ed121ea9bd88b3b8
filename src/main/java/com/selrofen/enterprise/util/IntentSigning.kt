/*
 * Lets callers sign and check intents by passing the context as the first argument.
 */
package com.selrofen.enterprise.util

import android.content.Context
import android.content.Intent

/*
 * Two-argument forms of Context.signIntent / Context.verifyIntent (IntentVerifier.kt).
 */

fun signIntent(context: Context, intent: Intent) = context.signIntent(intent)

fun verifyIntent(context: Context, intent: Intent): Boolean = context.verifyIntent(intent)
