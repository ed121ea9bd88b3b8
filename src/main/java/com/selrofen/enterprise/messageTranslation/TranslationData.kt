/*
 * Immutable value that pairs a translation payload with its target and source language strings and
 * a translation state.
 */
package com.selrofen.enterprise.messageTranslation

import com.lanbetro.selrofen.SelrofenMessage

data class TranslationData(
    val translationPayload: String,
    val targetLanguage: String,
    val sourceLanguage: String,
    val state: SelrofenMessage.TranslationState
)
