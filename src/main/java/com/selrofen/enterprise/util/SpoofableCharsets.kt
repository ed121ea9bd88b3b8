package com.selrofen.enterprise.util

/**
 * this list includes character ranges which can be used for homograph spoofing attacks
 */
enum class SpoofableCharsets private constructor(val id: String, val range: CharRange) {
    /** general Latin characters  */
    CHARSET_RANGE_LATIN("latin", ' '..'\u007F'),

    /** general Greek characters  */
    CHARSET_RANGE_GREEK("greek", '\u0370'..'\u03FF'),

    /** greek extended  */
    CHARSET_RANGE_GREEK_EXTENDED("greek", '\u1F00'..'\u1FFF'),

    /** general Cyrillic characters  */
    CHARSET_RANGE_CYRILLIC("cyrillic", '\u0400'..'\u04FF'),

    /** cyrillic supplementary  */
    CHARSET_RANGE_CYRILLIC_SUPPLEMENTARY("cyrillic", '\u0500'..'\u052F'),

    /** IPA Extensions  */
    CHARSET_RANGE_IPA_EXTENSIONS("ipa", '\u0250'..'\u02AF'),

    /** Number Forms  */
    CHARSET_RANGE_NUMBER_FORMS("number", '\u2150'..'\u218F'),

    /** Phonetic Extensions  */
    CHARSET_RANGE_PHONETIC_EXTENSIONS("phonetic", '\u1D00'..'\u1D7F'),
}
