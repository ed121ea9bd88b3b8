/*
 * Supplies the fixed catalogue of translation languages, 68 entries, each pairing an English name,
 * a language code and a string resource for its displayed name. The picker adds one radio-button
 * preference per entry in list order, so the alphabetical order by English name here is the order
 * users see.
 */
package com.selrofen.enterprise.messageTranslation

import com.selrofen.enterprise.R

/**
 * Stateless holder with no fields; the only state is the literal list built inside getLanguages.
 */
object LanguageRepository {

    /**
     * Builds a new list on every call. The picker reads only the code and the string resource: the
     * code becomes the preference key and the stored selection, and the resource supplies the
     * title. The English name is not read by the picker.
     */
    fun getLanguages(): List<Language> {
        // Most codes are bare two-letter language codes, and regional variants carry a suffix such
        // as zh-TW, fr-CA, pt-PT or es-MX. Plain zh is listed as Simplified and plain pt as
        // Brazil. Every code must stay unique, because the picker looks preferences up by code and
        // a duplicate would make two radio buttons share one key. A new language needs its own
        // string resource as the third argument.
        return listOf(
            Language("Afrikaans", "af", R.string.language_afrikaans),
            Language("Albanian", "sq", R.string.language_albanian),
            Language("Amharic", "am", R.string.language_amharic),
            Language("Armenian", "hy", R.string.language_armenian),
            Language("Azerbaijani", "az", R.string.language_azerbaijani),
            Language("Bengali", "bn", R.string.language_bengali),
            Language("Bosnian", "bs", R.string.language_bosnian),
            Language("Bulgarian", "bg", R.string.language_bulgarian),
            Language("Catalan", "ca", R.string.language_catalan),
            Language("Chinese (Simplified)", "zh", R.string.language_chinese_1),
            Language("Chinese (Traditional)", "zh-TW", R.string.language_chinese_2),
            Language("Croatian", "hr", R.string.language_croatian),
            Language("Czech", "cs", R.string.language_czech),
            Language("Danish", "da", R.string.language_danish),
            Language("Dutch", "nl", R.string.language_dutch),
            Language("English", "en", R.string.language_english),
            Language("Estonian", "et", R.string.language_estonian),
            Language("Finnish", "fi", R.string.language_finnish),
            Language("French", "fr", R.string.language_french),
            Language("French (Canada)", "fr-CA", R.string.language_french_canada),
            Language("Georgian", "ka", R.string.language_georgian),
            Language("German", "de", R.string.language_german),
            Language("Greek", "el", R.string.language_greek),
            Language("Gujarati", "gu", R.string.language_gujarati),
            Language("Haitian Creole", "ht", R.string.language_haitian_creole),
            Language("Hindi", "hi", R.string.language_hindi),
            Language("Hungarian", "hu", R.string.language_hungarian),
            Language("Icelandic", "is", R.string.language_icelandic),
            Language("Indonesian", "id", R.string.language_indonesian),
            Language("Irish", "ga", R.string.language_irish),
            Language("Italian", "it", R.string.language_italian),
            Language("Japanese", "ja", R.string.language_japanese),
            Language("Kannada", "kn", R.string.language_kannada),
            Language("Kazakh", "kk", R.string.language_kazakh),
            Language("Korean", "ko", R.string.language_korean),
            Language("Latvian", "lv", R.string.language_latvian),
            Language("Lithuanian", "lt", R.string.language_lithuanian),
            Language("Macedonian", "mk", R.string.language_macedonian),
            Language("Malay", "ms", R.string.language_malay),
            Language("Malayalam", "ml", R.string.language_malayalam),
            Language("Maltese", "mt", R.string.language_maltese),
            Language("Marathi", "mr", R.string.language_marathi),
            Language("Mongolian", "mn", R.string.language_mongolian),
            Language("Norwegian (Bokmål)", "no", R.string.language_norwegian_bokmal),
            Language("Polish", "pl", R.string.language_polish),
            Language("Portuguese (Brazil)", "pt", R.string.language_portuguese),
            Language("Portuguese (Portugal)", "pt-PT", R.string.language_portuguese_portugal),
            Language("Punjabi", "pa", R.string.language_punjabi),
            Language("Romanian", "ro", R.string.language_romanian),
            Language("Russian", "ru", R.string.language_russian),
            Language("Serbian", "sr", R.string.language_serbian),
            Language("Sinhala", "si", R.string.language_sinhala),
            Language("Slovak", "sk", R.string.language_slovak),
            Language("Slovenian", "sl", R.string.language_slovenian),
            Language("Somali", "so", R.string.language_somali),
            Language("Spanish", "es", R.string.language_spanish),
            Language("Spanish (Mexico)", "es-MX", R.string.language_spanish_mexican),
            Language("Swahili", "sw", R.string.language_swahili),
            Language("Swedish", "sv", R.string.language_swedish),
            Language("Tagalog (Filipino)", "tl", R.string.language_tagalog),
            Language("Tamil", "ta", R.string.language_tamil),
            Language("Telugu", "te", R.string.language_telugu),
            Language("Thai", "th", R.string.language_thai),
            Language("Turkish", "tr", R.string.language_turkish),
            Language("Ukrainian", "uk", R.string.language_ukrainian),
            Language("Uzbek", "uz", R.string.language_uzbek),
            Language("Vietnamese", "vi", R.string.language_vietnamese),
            Language("Welsh", "cy", R.string.language_welsh),
        )
    }
}
