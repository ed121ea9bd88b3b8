package com.selrofen.enterprise.messageTranslation

import androidx.annotation.StringRes

/**
 * A language offered for translation: its English name, the code sent and stored for it, and the
 * string resource shown in the picker.
 */
data class Language(val name: String, val code: String, @StringRes val languageInt: Int)
