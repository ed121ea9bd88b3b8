/*
 * Lists the emoji categories, each pairing a string id with a title string resource and an icon
 * drawable resource. fromID maps a stored id back to its constant.
 */
package com.selrofen.enterprise.emoji

import com.selrofen.enterprise.R

enum class EmojiCategory(val id: String, val titleRes: Int, val iconRes: Int) {
    RECENTS("recents", R.string.emoji_category_title_recents, R.drawable.ic_emoji_category_recents),
    PEOPLE("people", R.string.emoji_category_title_people, R.drawable.ic_emoji_category_smiley),
    NATURE("nature", R.string.emoji_category_title_nature, R.drawable.ic_emoji_category_animals),
    FOOD_DRINK("food-drink", R.string.emoji_category_title_food_drink, R.drawable.ic_emoji_category_food),
    ACTIVITY("activity", R.string.emoji_category_title_activity, R.drawable.ic_emoji_category_activities),
    TRAVEL_PLACES("travel-places", R.string.emoji_category_title_travel_places, R.drawable.ic_emoji_category_travel),
    OBJECTS("objects", R.string.emoji_category_title_objects, R.drawable.ic_emoji_category_objects),
    SYMBOLS("symbols", R.string.emoji_category_title_symbols, R.drawable.ic_emoji_category_symbols),
    FLAGS("flags", R.string.emoji_category_title_flags, R.drawable.ic_emoji_category_flags);

    companion object {
        /**
         * Scans the constants in declaration order for an exact, case-sensitive id match; for
         * example "food-drink" yields FOOD_DRINK, while "Food-Drink" or an unknown id throws
         * NoSuchElementException.
         */
        fun fromID(id: String): EmojiCategory {
            for (category in EmojiCategory.values()) {
                if (category.id == id) {
                    return category
                }
            }
        
            throw NoSuchElementException("Array contains no element matching the predicate.")
        }
    }
}
