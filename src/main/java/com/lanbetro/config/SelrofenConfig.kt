package com.lanbetro.config

import com.lanbetro.SelrofenCore
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * The network permissions an admin sets for the user's security group: feature switches, message
 * expiration (TTL) and burn-on-read limits, password rules, file sizes and quick responses.
 *
 * The permissions arrive as a JSON object, in the login response (permissionsJson) and in
 * Switchboard settings packets, and are loaded with [loadConfig]. [exportConfig] writes the
 * current permissions back out as JSON, which the session settings store and hand to [loadConfig]
 * again after the next local login. A key the JSON does not hold keeps its default below.
 *
 * Keys: filesEnabled, richProfileCardEnabled, locationEnabled, locationMapsEnabled,
 * alwaysReauthenticate, shredderBackgroundEnabled, shredderManualEnabled, shredderIntensity,
 * messageTranslationEnabled, guardEnabled, securityLevelId, friendFinderEnabled,
 * fileManagementEnabled, callingEnabled, oneToOneCallingEnabled, groupCallingEnabled,
 * roomCallingEnabled, videoCallingEnabled, createRoomsEnabled, notificationPreviewsEnabled,
 * linkPreviewsEnabled, presenceEnabled, readReceiptMode, readReceiptEnableTimestamp,
 * maxUploadSize, maxAutoDownloadSize, chimeLauncherIntegrationEnabled,
 * centralizedRoomStateEnabled, botButtonsInRoomsEnabled, homographWarningEnabled,
 * forceOpenAccess, checkForUpdatesEnabled, forceAccountSuspension, forceDeviceLockout,
 * verificationMode, maxEnvelopeTTL, defaultEnvelopeTTL, availableEnvelopeTTL (array),
 * maxBurnOnReadTTL, defaultBurnOnReadTTL, availableBurnOnReadTTL (array), passwordRequirements
 * (object: regex, minLength, lowercase, uppercase, numbers, symbols, as in the device
 * configuration), quickResponses (array), selrofenAPIEnabled, selrofenAPIAllowList (array).
 *
 * TTL values are in seconds. A maximum of 0 means no limit; a burn-on-read of 0 means off.
 *
 * Kotlin callers read most values both as properties and through getter functions, and Java
 * callers go through INSTANCE, so several values have both forms here.
 */
object SelrofenConfig {

    /**
     * Posted on the core event bus after every [loadConfig]; success is false when the supplied
     * config could not be read, in which case the previous permissions stay in force.
     */
    class Event(@JvmField val success: Boolean)

    private const val KEY_FILES_ENABLED = "filesEnabled"
    private const val KEY_RICH_PROFILE_CARD_ENABLED = "richProfileCardEnabled"
    private const val KEY_LOCATION_ENABLED = "locationEnabled"
    private const val KEY_LOCATION_MAPS_ENABLED = "locationMapsEnabled"
    private const val KEY_ALWAYS_REAUTHENTICATE = "alwaysReauthenticate"
    private const val KEY_SHREDDER_BACKGROUND_ENABLED = "shredderBackgroundEnabled"
    private const val KEY_SHREDDER_MANUAL_ENABLED = "shredderManualEnabled"
    private const val KEY_SHREDDER_INTENSITY = "shredderIntensity"
    private const val KEY_MESSAGE_TRANSLATION_ENABLED = "messageTranslationEnabled"
    private const val KEY_GUARD_ENABLED = "guardEnabled"
    private const val KEY_SECURITY_LEVEL_ID = "securityLevelId"
    private const val KEY_FRIEND_FINDER_ENABLED = "friendFinderEnabled"
    private const val KEY_FILE_MANAGEMENT_ENABLED = "fileManagementEnabled"
    private const val KEY_CALLING_ENABLED = "callingEnabled"
    private const val KEY_ONE_TO_ONE_CALLING_ENABLED = "oneToOneCallingEnabled"
    private const val KEY_GROUP_CALLING_ENABLED = "groupCallingEnabled"
    private const val KEY_ROOM_CALLING_ENABLED = "roomCallingEnabled"
    private const val KEY_VIDEO_CALLING_ENABLED = "videoCallingEnabled"
    private const val KEY_CREATE_ROOMS_ENABLED = "createRoomsEnabled"
    private const val KEY_NOTIFICATION_PREVIEWS_ENABLED = "notificationPreviewsEnabled"
    private const val KEY_LINK_PREVIEWS_ENABLED = "linkPreviewsEnabled"
    private const val KEY_PRESENCE_ENABLED = "presenceEnabled"
    private const val KEY_READ_RECEIPT_MODE = "readReceiptMode"
    private const val KEY_READ_RECEIPT_ENABLE_TIMESTAMP = "readReceiptEnableTimestamp"
    private const val KEY_MAX_UPLOAD_SIZE = "maxUploadSize"
    private const val KEY_MAX_AUTO_DOWNLOAD_SIZE = "maxAutoDownloadSize"
    private const val KEY_CHIME_LAUNCHER_INTEGRATION_ENABLED = "chimeLauncherIntegrationEnabled"
    private const val KEY_CENTRALIZED_ROOM_STATE_ENABLED = "centralizedRoomStateEnabled"
    private const val KEY_BOT_BUTTONS_IN_ROOMS_ENABLED = "botButtonsInRoomsEnabled"
    private const val KEY_HOMOGRAPH_WARNING_ENABLED = "homographWarningEnabled"
    private const val KEY_FORCE_OPEN_ACCESS = "forceOpenAccess"
    private const val KEY_CHECK_FOR_UPDATES_ENABLED = "checkForUpdatesEnabled"
    private const val KEY_FORCE_ACCOUNT_SUSPENSION = "forceAccountSuspension"
    private const val KEY_FORCE_DEVICE_LOCKOUT = "forceDeviceLockout"
    private const val KEY_VERIFICATION_MODE = "verificationMode"
    private const val KEY_MAX_ENVELOPE_TTL = "maxEnvelopeTTL"
    private const val KEY_DEFAULT_ENVELOPE_TTL = "defaultEnvelopeTTL"
    private const val KEY_AVAILABLE_ENVELOPE_TTL = "availableEnvelopeTTL"
    private const val KEY_MAX_BURN_ON_READ_TTL = "maxBurnOnReadTTL"
    private const val KEY_DEFAULT_BURN_ON_READ_TTL = "defaultBurnOnReadTTL"
    private const val KEY_AVAILABLE_BURN_ON_READ_TTL = "availableBurnOnReadTTL"
    private const val KEY_PASSWORD_REQUIREMENTS = "passwordRequirements"
    private const val KEY_PASSWORD_REGEX = "regex"
    private const val KEY_PASSWORD_MIN_LENGTH = "minLength"
    private const val KEY_PASSWORD_LOWERCASE = "lowercase"
    private const val KEY_PASSWORD_UPPERCASE = "uppercase"
    private const val KEY_PASSWORD_NUMBERS = "numbers"
    private const val KEY_PASSWORD_SYMBOLS = "symbols"
    private const val KEY_QUICK_RESPONSES = "quickResponses"
    private const val KEY_SELROFEN_API_ENABLED = "selrofenAPIEnabled"
    private const val KEY_SELROFEN_API_ALLOW_LIST = "selrofenAPIAllowList"

    private val ONE_MINUTE = TimeUnit.MINUTES.toSeconds(1)
    private val ONE_HOUR = TimeUnit.HOURS.toSeconds(1)
    private val ONE_DAY = TimeUnit.DAYS.toSeconds(1)

    /** Expiration defaults: 30 days by default, at most one year. */
    private val DEFAULT_ENVELOPE_TTL = 30 * ONE_DAY
    private val DEFAULT_MAX_ENVELOPE_TTL = 365 * ONE_DAY
    private val DEFAULT_AVAILABLE_ENVELOPE_TTL = longArrayOf(
        ONE_MINUTE, 5 * ONE_MINUTE, ONE_HOUR, ONE_DAY, 3 * ONE_DAY, 7 * ONE_DAY, 30 * ONE_DAY, 365 * ONE_DAY
    )

    /** Burn-on-read is off by default and has no ceiling. */
    private const val DEFAULT_BURN_ON_READ_TTL = 0L
    private const val DEFAULT_MAX_BURN_ON_READ_TTL = 0L
    private val DEFAULT_AVAILABLE_BURN_ON_READ_TTL = longArrayOf(
        10L, 30L, ONE_MINUTE, 5 * ONE_MINUTE, ONE_HOUR, ONE_DAY, 7 * ONE_DAY
    )

    private const val DEFAULT_MAX_UPLOAD_SIZE = 100L * 1024 * 1024
    private const val DEFAULT_MAX_AUTO_DOWNLOAD_SIZE = 10L * 1024 * 1024

    /** Same password defaults as the device configuration: at least 8 characters. */
    private const val DEFAULT_PASSWORD_REGEX = "^.{8,}$"
    private const val DEFAULT_PASSWORD_MIN_LENGTH = 8L

    /**
     * The permissions last loaded. Replaced as a whole, never changed in place, except by
     * [setQuickResponses].
     */
    @Volatile
    private var config = JSONObject()

    /**
     * Lets Kotlin callers write SelrofenConfig.INSTANCE as Java callers do.
     */
    val INSTANCE: SelrofenConfig
        get() = this

    /**
     * Replaces the permissions with those in [config] and posts an [Event].
     *
     * @param config the permissions JSON, as sent by the server or stored by [exportConfig]
     * @param fromStorage true when the JSON is the copy the session settings kept; a missing
     * stored copy leaves the current permissions without reporting a failure to the log
     * @return true when the JSON was read and is now in force
     */
    @JvmStatic
    fun loadConfig(config: String?, fromStorage: Boolean): Boolean {
        if (config.isNullOrBlank()) {
            if (fromStorage) {
                Timber.i("No stored network permissions, keeping the current ones")
            } else {
                Timber.e("Unable to load network permissions, config is empty")
            }
            SelrofenCore.postEvent(Event(false))
            return false
        }

        val parsed = try {
            JSONObject(config)
        } catch (e: Exception) {
            Timber.e(e, "Unable to parse network permissions")
            SelrofenCore.postEvent(Event(false))
            return false
        }

        Timber.i("Loaded network permissions%s", if (fromStorage) " from storage" else "")
        // Quick responses arrive by their own request (refetched only when they change), not with the permissions.
        if (!parsed.has(KEY_QUICK_RESPONSES) && this.config.has(KEY_QUICK_RESPONSES)) {
            parsed.put(KEY_QUICK_RESPONSES, this.config.get(KEY_QUICK_RESPONSES))
        }
        this.config = parsed
        SelrofenCore.postEvent(Event(true))
        return true
    }

    /**
     * The permissions in force, as JSON that [loadConfig] reads back.
     *
     * @param indent spaces per level for a readable copy (as shown on the app info screen), or 0
     * for a compact one
     */
    @JvmStatic
    @JvmOverloads
    fun exportConfig(indent: Int = 0): String {
        val current = config
        return if (indent > 0) current.toString(indent) else current.toString()
    }

    // Feature switches
    // ---------------------------------------------------------------------------------------------

    fun areFilesEnabled(): Boolean = bool(KEY_FILES_ENABLED, true)

    fun isRichProfileCardEnabled(): Boolean = bool(KEY_RICH_PROFILE_CARD_ENABLED, false)

    @get:JvmName("locationEnabled")
    val isLocationEnabled: Boolean
        get() = bool(KEY_LOCATION_ENABLED, true)

    fun isLocationEnabled(): Boolean = isLocationEnabled

    fun areLocationMapsEnabled(): Boolean = isLocationEnabled && bool(KEY_LOCATION_MAPS_ENABLED, true)

    fun shouldAlwaysReauthenticate(): Boolean = bool(KEY_ALWAYS_REAUTHENTICATE, false)

    fun isShredderBackgroundEnabled(): Boolean = bool(KEY_SHREDDER_BACKGROUND_ENABLED, false)

    @get:JvmName("shredderManualEnabled")
    val isShredderManualEnabled: Boolean
        get() = bool(KEY_SHREDDER_MANUAL_ENABLED, true)

    fun isShredderManualEnabled(): Boolean = isShredderManualEnabled

    /**
     * Files the background shredder overwrites per minute; 0 leaves it off.
     */
    fun getShredderIntensity(): Long = long(KEY_SHREDDER_INTENSITY, 0L).coerceAtLeast(0L)

    /**
     * Needs both the build (SelrofenCore.enableMessageTranslation) and the admin to allow it.
     */
    val isMessageTranslationEnabled: Boolean
        get() = SelrofenCore.enableMessageTranslation && bool(KEY_MESSAGE_TRANSLATION_ENABLED, false)

    val isGuardEnabled: Boolean
        get() = bool(KEY_GUARD_ENABLED, false)

    /**
     * The security level new rooms get; 0 is the generic level.
     */
    fun getSecurityLevelId(): Long = long(KEY_SECURITY_LEVEL_ID, 0L)

    fun isFriendFinderEnabled(): Boolean = SelrofenCore.enableContactFinder && bool(KEY_FRIEND_FINDER_ENABLED, true)

    val isFileManagementEnabled: Boolean
        get() = bool(KEY_FILE_MANAGEMENT_ENABLED, false)

    fun canStartCall(): Boolean = bool(KEY_CALLING_ENABLED, true)

    fun canStart1To1Call(): Boolean = canStartCall() && bool(KEY_ONE_TO_ONE_CALLING_ENABLED, true)

    fun canStartGroupCall(): Boolean = canStartCall() && bool(KEY_GROUP_CALLING_ENABLED, true)

    fun canStartRoomCall(): Boolean = canStartCall() && bool(KEY_ROOM_CALLING_ENABLED, true)

    fun canStartVideo(): Boolean = canStartCall() && bool(KEY_VIDEO_CALLING_ENABLED, true)

    fun canCreateRoom(): Boolean = bool(KEY_CREATE_ROOMS_ENABLED, true)

    fun areNotificationPreviewsEnabled(): Boolean = bool(KEY_NOTIFICATION_PREVIEWS_ENABLED, true)

    fun areLinkPreviewsEnabled(): Boolean = bool(KEY_LINK_PREVIEWS_ENABLED, true)

    fun isPresenceEnabled(): Boolean = bool(KEY_PRESENCE_ENABLED, true)

    val readReceiptMode: ReadReceiptMode
        get() = if (config.has(KEY_READ_RECEIPT_MODE)) {
            ReadReceiptMode.fromValue(config.optInt(KEY_READ_RECEIPT_MODE, ReadReceiptMode.getDefault().value))
        } else {
            ReadReceiptMode.getDefault()
        }

    /**
     * When the admin turned read receipts on, in seconds; receipts for older messages are not
     * applied.
     */
    val readReceiptEnableTimestamp: Long
        get() = long(KEY_READ_RECEIPT_ENABLE_TIMESTAMP, 0L)

    /**
     * Needs both the build (SelrofenCore.enableReadReceipts) and a mode other than DISABLED.
     */
    fun areReadReceiptsEnabled(): Boolean =
        SelrofenCore.enableReadReceipts && readReceiptMode != ReadReceiptMode.DISABLED

    val isChimeLauncherIntegrationEnabled: Boolean
        @JvmName("chimeLauncherIntegrationEnabled")
        get() = SelrofenCore.enableChimeLauncherIntegration && bool(KEY_CHIME_LAUNCHER_INTEGRATION_ENABLED, false)

    fun isChimeLauncherIntegrationEnabled(): Boolean = isChimeLauncherIntegrationEnabled

    val isCentralizedRoomStateEnabled: Boolean
        get() = bool(KEY_CENTRALIZED_ROOM_STATE_ENABLED, false)

    fun isBotButtonsInRoomsEnabled(): Boolean = bool(KEY_BOT_BUTTONS_IN_ROOMS_ENABLED, false)

    val isHomographWarningEnabled: Boolean
        get() = bool(KEY_HOMOGRAPH_WARNING_ENABLED, true)

    /**
     * Whether the admin forces the censorship proxy on.
     */
    fun isForceOpenAccessEnabled(): Boolean = bool(KEY_FORCE_OPEN_ACCESS, false)

    fun isCheckForUpdatesEnabled(): Boolean = bool(KEY_CHECK_FOR_UPDATES_ENABLED, true)

    /**
     * Failed logins after which the account is suspended; 0 means no limit.
     */
    val forceAccountSuspension: Long
        get() = long(KEY_FORCE_ACCOUNT_SUSPENSION, 0L).coerceAtLeast(0L)

    /**
     * Failed logins after which this device is locked out; 0 means no limit.
     */
    val forceDeviceLockout: Long
        get() = long(KEY_FORCE_DEVICE_LOCKOUT, 0L).coerceAtLeast(0L)

    fun getVerificationMode(): VerificationMode =
        if (config.has(KEY_VERIFICATION_MODE)) {
            VerificationMode.fromValue(config.optInt(KEY_VERIFICATION_MODE, VerificationMode.OPTIONAL.value))
        } else {
            VerificationMode.OPTIONAL
        }

    // File sizes, in bytes
    // ---------------------------------------------------------------------------------------------

    @get:JvmName("maxUploadSizeValue")
    val maxUploadSize: Long
        get() = long(KEY_MAX_UPLOAD_SIZE, DEFAULT_MAX_UPLOAD_SIZE).coerceAtLeast(0L)

    fun getMaxUploadSize(): Long = maxUploadSize

    /**
     * Files up to this size download without the user asking.
     */
    @get:JvmName("maxAutoDownloadSizeValue")
    val maxAutoDownloadSize: Long
        get() = long(KEY_MAX_AUTO_DOWNLOAD_SIZE, DEFAULT_MAX_AUTO_DOWNLOAD_SIZE).coerceAtLeast(0L)

    fun getMaxAutoDownloadSize(): Long = maxAutoDownloadSize

    // Message expiration (TTL) and burn-on-read, in seconds
    // ---------------------------------------------------------------------------------------------

    /**
     * The longest expiration allowed; 0 would mean no limit.
     */
    @get:JvmName("maxEnvelopeTTLValue")
    val maxEnvelopeTTL: Long
        get() = long(KEY_MAX_ENVELOPE_TTL, DEFAULT_MAX_ENVELOPE_TTL).coerceAtLeast(0L)

    fun getMaxEnvelopeTTL(): Long = maxEnvelopeTTL

    /**
     * The expiration new conversations get, never above [maxEnvelopeTTL].
     */
    @get:JvmName("defaultEnvelopeTTLValue")
    val defaultEnvelopeTTL: Long
        get() = limit(long(KEY_DEFAULT_ENVELOPE_TTL, DEFAULT_ENVELOPE_TTL), maxEnvelopeTTL)

    fun getDefaultEnvelopeTTL(): Long = defaultEnvelopeTTL

    /**
     * The expiration choices offered, ascending; an admin list keeps only its positive values.
     */
    @get:JvmName("availableEnvelopeTTLValue")
    val availableEnvelopeTTL: LongArray
        get() = longs(KEY_AVAILABLE_ENVELOPE_TTL, DEFAULT_AVAILABLE_ENVELOPE_TTL)

    fun getAvailableEnvelopeTTL(): LongArray = availableEnvelopeTTL

    /**
     * The longest burn-on-read allowed; 0 means no limit.
     */
    @get:JvmName("maxBurnOnReadTTLValue")
    val maxBurnOnReadTTL: Long
        get() = long(KEY_MAX_BURN_ON_READ_TTL, DEFAULT_MAX_BURN_ON_READ_TTL).coerceAtLeast(0L)

    fun getMaxBurnOnReadTTL(): Long = maxBurnOnReadTTL

    /**
     * The burn-on-read new conversations get (0 is off), never above [maxBurnOnReadTTL] when
     * that is set.
     */
    @get:JvmName("defaultBurnOnReadTTLValue")
    val defaultBurnOnReadTTL: Long
        get() = limit(long(KEY_DEFAULT_BURN_ON_READ_TTL, DEFAULT_BURN_ON_READ_TTL), maxBurnOnReadTTL)

    fun getDefaultBurnOnReadTTL(): Long = defaultBurnOnReadTTL

    @get:JvmName("availableBurnOnReadTTLValue")
    val availableBurnOnReadTTL: LongArray
        get() = longs(KEY_AVAILABLE_BURN_ON_READ_TTL, DEFAULT_AVAILABLE_BURN_ON_READ_TTL)

    fun getAvailableBurnOnReadTTL(): LongArray = availableBurnOnReadTTL

    // Password rules: the admin's, else the device configuration's, else at least 8 characters
    // ---------------------------------------------------------------------------------------------

    fun getPasswordRegex(): String {
        val requirements = passwordRequirements()
        if (requirements != null && requirements.has(KEY_PASSWORD_REGEX)) {
            return requirements.optString(KEY_PASSWORD_REGEX, DEFAULT_PASSWORD_REGEX)
        }
        return deviceConfig()?.passwordRegex ?: DEFAULT_PASSWORD_REGEX
    }

    fun getPasswordMinLength(): Long =
        passwordRule(KEY_PASSWORD_MIN_LENGTH, deviceConfig()?.passwordMinLength?.toLong() ?: DEFAULT_PASSWORD_MIN_LENGTH)

    fun getPasswordLowercase(): Long = passwordRule(KEY_PASSWORD_LOWERCASE, deviceConfig()?.passwordLowercase?.toLong() ?: 0L)

    fun getPasswordUppercase(): Long = passwordRule(KEY_PASSWORD_UPPERCASE, deviceConfig()?.passwordUppercase?.toLong() ?: 0L)

    fun getPasswordNumbers(): Long = passwordRule(KEY_PASSWORD_NUMBERS, deviceConfig()?.passwordNumbers?.toLong() ?: 0L)

    fun getPasswordSymbols(): Long = passwordRule(KEY_PASSWORD_SYMBOLS, deviceConfig()?.passwordSymbols?.toLong() ?: 0L)

    // Quick responses
    // ---------------------------------------------------------------------------------------------

    /**
     * The canned replies of the user's security group, in the admin's order.
     */
    val quickResponses: List<String>
        get() = strings(KEY_QUICK_RESPONSES)

    /**
     * Replaces the quick responses; they are kept with the rest of the permissions, so
     * [exportConfig] includes them.
     */
    @JvmStatic
    fun setQuickResponses(quickResponses: List<String>?) {
        val updated = JSONObject(config.toString())
        updated.put(KEY_QUICK_RESPONSES, JSONArray(quickResponses ?: emptyList<String>()))
        config = updated
    }

    // External API
    // ---------------------------------------------------------------------------------------------

    /**
     * Off unless the admin turns it on.
     */
    val isSelrofenAPIEnabled: Boolean
        get() = bool(KEY_SELROFEN_API_ENABLED, false)

    /**
     * Package names of the apps allowed to use the external API.
     */
    val selrofenAPIAllowList: List<String>
        get() = strings(KEY_SELROFEN_API_ALLOW_LIST)

    // Helpers
    // ---------------------------------------------------------------------------------------------

    private fun bool(key: String, default: Boolean): Boolean = config.optBoolean(key, default)

    private fun long(key: String, default: Long): Long = config.optLong(key, default)

    private fun longs(key: String, default: LongArray): LongArray {
        val array = config.optJSONArray(key) ?: return default.copyOf()
        val values = (0 until array.length())
            .map { array.optLong(it, 0L) }
            .filter { it > 0L }
            .distinct()
            .sorted()
        return if (values.isEmpty()) default.copyOf() else values.toLongArray()
    }

    private fun strings(key: String): List<String> {
        val array = config.optJSONArray(key) ?: return emptyList()
        return (0 until array.length()).mapNotNull { array.optString(it, null) }
    }

    /**
     * A value is capped at a maximum, unless the maximum is 0 (no limit).
     */
    private fun limit(value: Long, max: Long): Long {
        val positive = value.coerceAtLeast(0L)
        return if (max > 0L && positive > max) max else positive
    }

    private fun passwordRequirements(): JSONObject? = config.optJSONObject(KEY_PASSWORD_REQUIREMENTS)

    private fun passwordRule(key: String, default: Long): Long {
        val requirements = passwordRequirements() ?: return default
        return requirements.optLong(key, default).coerceAtLeast(0L)
    }

    private fun deviceConfig(): SelrofenServerConfiguration? =
        SelrofenCore.getDeviceConfig()?.takeIf { it.exists() }
}
