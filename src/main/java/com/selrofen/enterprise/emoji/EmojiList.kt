/*
 * Loads the emoji set from the emojis.json asset once, during construction, into in-memory maps,
 * and answers lookups by id, by rendered emoji string and by category id. Categories are
 * registered before emojis are parsed, because each emoji's category names are resolved against
 * the category map and names not found there are dropped. The recently used list lives in default
 * shared preferences as a comma-joined string of ids, newest first, and is resolved back through
 * the id map on every read. Load failures are logged and reported rather than thrown, which leaves
 * the maps empty or partly filled.
 */
package com.selrofen.enterprise.emoji

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.lanbetro.helpers.SharedPreferencesHelper
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.toList

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

class EmojiList(private val context: Context) {

    companion object {
        private const val RESOURCE_FILE_NAME = "emojis.json"
        private const val JSON_FIELD_CATEGORIES = "categories"
        private const val JSON_FIELD_EMOJIS = "data"
        private const val JSON_FIELD_EMOJI_ID = "codepointFormatted"
        private const val JSON_FIELD_EMOJI_EMOJI = "emoji"
        private const val JSON_FIELD_EMOJI_CATEGORIES = "categories"
        private const val JSON_FIELD_EMOJI_SHORTCODE = "shortcode"
        private const val RECENTLY_USED_EMOJI_LIMIT = 5
        /**
         * Preferences key holding the recently used ids joined by commas, for example "a,b,c" with
         * the newest first.
         */
        private const val PREFS_RECENTLY_USED_EMOJIS = "recentlyUsedEmojis6"
    }

    /**
     * Insertion order follows the JSON array, so emojis() returns emojis in asset order.
     */
    private val emojiCache = LinkedHashMap<String, Emoji>()
    /**
     * Keyed by the rendered emoji string; if two entries share a string, the later one replaces
     * the earlier here.
     */
    private val emojiIconCache = HashMap<String, Emoji>()
    private val categoryCache = LinkedHashMap<String, EmojiCategory>()
    /**
     * Lazy, so preferences are opened only when the recents are first read or written.
     */
    private val preferences: SharedPreferences by lazy { SharedPreferencesHelper.getDefaultSharedPreferences(context) }

    init {
        // Runs synchronously in the constructor, so building this object reads and parses the
        // whole asset on the calling thread.
        loadFromResources()
    }

    operator fun get(id: String): Emoji? {
        return emojiCache[id]
    }

    /**
     * Keeps both maps in step; every emoji added is reachable by id and by rendered string.
     */
    private operator fun set(id: String, emoji: Emoji) {
        emojiCache[id] = emoji
        emojiIconCache[emoji.emoji] = emoji
    }

    fun getByEmoji(emoji: String): Emoji? {
        return emojiIconCache[emoji]
    }

    fun emojis(): List<Emoji> {
        return emojiCache.values.toList()
    }

    fun getCategory(id: String): EmojiCategory? {
        return categoryCache[id]
    }

    private fun setCategory(id: String, category: EmojiCategory) {
        categoryCache[id] = category
    }

    fun categories(): List<EmojiCategory> {
        // Sorted by each category's ordinal, so the order of the categories in the JSON does not
        // affect the result.
        return categoryCache.values.toList().sortedBy { it.ordinal }
    }

    fun getQuickReactionEmojis(): List<Emoji> {
        val resourceIds = context.resources.getStringArray(R.array.reaction_quick_add_ids_new)
        // Each id in the resource array must exist in the loaded data; a missing id makes the !!
        // throw a NullPointerException.
        return resourceIds.map { this[it]!! }
    }

    fun getRecentUsedEmojis(): List<Emoji> {
        return getRecentlyUsedEmojiIDs().mapNotNull { this[it] }
    }

    private fun getRecentlyUsedEmojiIDs(): List<String> {
        if (!preferences.contains(PREFS_RECENTLY_USED_EMOJIS)) {
            preferences.edit().putString(PREFS_RECENTLY_USED_EMOJIS, null).commit()
        }

        // Returns an empty list when nothing has been saved yet.
        val list = preferences.getString(PREFS_RECENTLY_USED_EMOJIS, null)?.split(",")

        return list ?: listOf()
    }

    @SuppressLint("CommitPrefEdits")
    fun updateRecentlyUsedEmoji(emoji: Emoji) {
        // Resolving stored ids through this[it] skips any saved id that is no longer in the loaded
        // emoji data, for example after a failed or partial load.
        val updatedResults = getRecentUsedEmojis().toMutableList()

        // Moves an already present emoji to the front instead of duplicating it: saved [a, b, c]
        // plus b gives [b, a, c].
        if (updatedResults.contains(emoji)) {
            updatedResults.removeAt(updatedResults.indexOf(emoji))
        }
        updatedResults.add(0, emoji)

        // The set keeps insertion order and drops duplicate ids.
        val toSave = updatedResults.map { it.id }.toMutableSet()

        if (toSave.size >= RECENTLY_USED_EMOJI_LIMIT) {
            // Keeps only the first five ids: [e, a, b, c, d, f] becomes [e, a, b, c, d]; with
            // exactly five, nothing is removed.
            toSave.removeAll { toSave.indexOf(it) >= RECENTLY_USED_EMOJI_LIMIT }
        }

        val comma = ","
        val savedEmojis = toSave.joinToString(comma)

        // commit() writes synchronously, so the new order is on disk before this method returns.
        preferences.edit().putString(PREFS_RECENTLY_USED_EMOJIS, savedEmojis).commit()
    }

    private fun loadFromResources() {
        val start = System.currentTimeMillis()
        // A failure to open or read the asset ends loading with every map still empty.
        val json: ByteArray = try {
            Timber.i("Loading emojis")
            context.assets.open(RESOURCE_FILE_NAME)
                    .use {
                        it.readBytes()
                    }
        } catch(e: Exception) {
            Timber.e("Unable to load emoji cache")
            SelrofenBugReporter.report(e, Severity.ERROR)
            return
        }

        val emojisRaw: JSONArray
        try {
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            val raw = String(json)
            val root = JSONObject(raw)
            val categoriesRaw = root.getJSONArray(JSON_FIELD_CATEGORIES)
            emojisRaw = root.getJSONArray(JSON_FIELD_EMOJIS)

            // Add a category for recently used emojis
            val recentsCategory = EmojiCategory.RECENTS
            // The recents category is registered first, so it exists even if the JSON lists no
            // categories.
            setCategory(recentsCategory.id, recentsCategory)

            for (i in 0 until categoriesRaw.length()) {
                try {
                    // An entry that is not a string, or for which fromID throws, is logged and
                    // skipped without stopping the loop.
                    val category = categoriesRaw.get(i) as String
                    setCategory(category, EmojiCategory.fromID(category))
                } catch (e: Exception) {
                    Timber.e("Unable to find category: " + categoriesRaw.get(i))
                    SelrofenBugReporter.report(e, Severity.ERROR)
                }
            }
            Timber.d("Categories: " + categories().joinToString(",") { it.id })
        } catch (e: Exception) {
            Timber.e("Unable to load emoji cache")
            SelrofenBugReporter.report(e, Severity.ERROR)
            return
        }

        try {
            for (i in 0 until emojisRaw.length()) {
                try {
                    val emoji = emojisRaw.getJSONObject(i)
                    val id = emoji.getString(JSON_FIELD_EMOJI_ID)
                    val emojiRaw = emoji.getString(JSON_FIELD_EMOJI_EMOJI)
                    // A missing or JSON-null categories field gives an empty list; category names
                    // not registered above are removed by mapNotNull.
                    val categories = if (!emoji.has(JSON_FIELD_EMOJI_CATEGORIES) || emoji.isNull(JSON_FIELD_EMOJI_CATEGORIES)) {
                        listOf()
                    } else {
                        emoji.getJSONArray(JSON_FIELD_EMOJI_CATEGORIES)
                            .toList<String>()
                            .mapNotNull { getCategory(it) }
                    }
                    // Normalizes the shortcode: ":thumbs_up:" becomes "thumbs up" and ":+1:"
                    // becomes "+1", which is the form the branches below match.
                    val shortcode = if (!emoji.has(JSON_FIELD_EMOJI_SHORTCODE) || emoji.isNull(JSON_FIELD_EMOJI_SHORTCODE)) {
                        null
                    } else {
                        emoji.getString(JSON_FIELD_EMOJI_SHORTCODE)
                            .replace(":", "", true)
                            .replace("-", " ", true)
                            .replace("_", " ", true)
                    }
                    // Use localized content descriptions from string resources for a few common emojis.
                    val emojiObj =
                        when (shortcode) {
                            "+1" -> Emoji(id, emojiRaw, categories, shortcode, context.resources.getString(R.string.accessibility_emoji_like))
                            "cry" -> Emoji(id, emojiRaw, categories, shortcode, context.resources.getString(R.string.accessibility_emoji_sad))
                            "joy" -> Emoji(id, emojiRaw, categories, shortcode, context.resources.getString(R.string.accessibility_emoji_joy))
                            "pray" -> Emoji(id, emojiRaw, categories, shortcode, context.resources.getString(R.string.accessibility_emoji_thank_you))
                            "heart" -> Emoji(id, emojiRaw, categories, shortcode, context.resources.getString(R.string.accessibility_emoji_heart))
                            else -> Emoji(id, emojiRaw, categories, shortcode)
                        }
                    set(emojiObj.id, emojiObj)
                } catch (e: Exception) {
                    // A malformed emoji entry is reported as a warning and skipped; the remaining
                    // entries still load.
                    Timber.e("Unable to load emoji: " + emojisRaw.get(i))
                    SelrofenBugReporter.report(e, Severity.WARNING)
                }
            }
        } catch (e: Exception) {
            Timber.e("Unable to load emoji cache")
            SelrofenBugReporter.report(e, Severity.ERROR)
            return
        }
        // Logs the number of emojis loaded and the time taken since the method started.
        Timber.i("Loaded ${emojis().size} emojis in ${System.currentTimeMillis() - start}ms")
    }
}
