/*
 * Reads and writes app settings in the default SharedPreferences store, with each setting keyed by
 * a string resource looked up through the passed Context. Most getters follow one pattern: if the
 * key is absent, they first commit a default and then read the key back with that same default, so
 * the first read also persists the value. Some results are combined with SelrofenConfig or
 * BuildUtils, some are constants that ignore the store, and a few stored strings are parsed into
 * enum-like types. applyUnsetDefaultValues runs several getters only so their defaults get
 * written, and each setter overwrites a single key.
 */
package com.selrofen.enterprise.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.lanbetro.config.SelrofenConfig;
import com.selrofen.calling.media.audio.AECType;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.dashboard.DashboardListPresenter;
import com.selrofen.enterprise.messageTranslation.Language;
import com.selrofen.enterprise.messageTranslation.LanguageRepository;
import com.selrofen.enterprise.util.BuildUtils;
import com.selrofen.files.LargeImageAttachmentsMode;

import java.util.concurrent.TimeUnit;

/**
 * Has only static methods and no fields, so each call fetches the store again from the Context,
 * and the preference store is the only state that callers share.
 */
public class PreferenceUtil {

    /**
     * Every other method goes through this call, so all keys live in the single default store that
     * PreferenceManager keeps for the app package; changing the store here moves every setting at
     * once.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each call below is made for its side effect of writing a default when the key is absent, and
     * the returned values are discarded. After this runs, those keys exist, so later contains()
     * checks are true and the stored value is used instead of each reader's own fallback.
     */
    public static void applyUnsetDefaultValues(Context context) {
        // Writes the map style as the decimal string of MapRenderStyle.MAPS.getValue() if the key
        // is missing.
        getMapRenderStyle(context);
        enableLogs(context);
        PreferenceUtil.isParticipantLeaveNotificationEnabled(context);
        // showCRSDebugInfo returns a constant and reads or writes no key, so this call changes
        // nothing in the store.
        PreferenceUtil.showCRSDebugInfo(context);
        PreferenceUtil.enableMarkdownUI(context);
        // Goes through getAndSetPreference, so the background-retry key is written as true when
        // absent.
        PreferenceUtil.isAdvancedMessageResendEnabled(context);
    }

    /**
     * A missing key reads as 0, and SortMode.fromValue maps it. The setter stores
     * SortMode.getValue(), so both sides must use the same integer encoding for a value to
     * round-trip.
     */
    public static DashboardListPresenter.SortMode getDashboardSortingPreference(Context context) {
        int value = getDefaultSharedPreferences(context).getInt(context.getString(R.string.pref_key_dashboard_sort_mode), 0);
        return DashboardListPresenter.SortMode.fromValue(value);
    }

    public static void setDashboardSortingPreference(Context context, DashboardListPresenter.SortMode sortMode) {
        int value = sortMode.getValue();
        // commit writes to disk synchronously on the calling thread. Its boolean success result is
        // ignored here, as it is in the other setters.
        getDefaultSharedPreferences(context).edit().putInt(context.getString(R.string.pref_key_dashboard_sort_mode), value).commit();
    }

    /**
     * A missing key gives false, and nothing is written, so the key stays absent until the setter
     * runs.
     */
    public static boolean useCompactDashboardUI(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_dashboard_use_compact_ui), false);
    }

    public static void setUseCompactDashboardUI(Context context, boolean useCompact) {
        getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.pref_key_dashboard_use_compact_ui), useCompact).commit();
    }

    /**
     * The stored flag means screenshots are allowed, so the method returns its inverse.
     */
    public static boolean areScreenshotsDisabled(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_screenshots);
        // Outside production variants, the default stores true, which allows screenshots and gives
        // a result of false. In production, the default stores false, which gives a result of
        // true.
        boolean defaultValue = !BuildUtils.INSTANCE.isProductionVariant();
        if (!sharedPreferences.contains(key)) {
            // Persisting the variant-dependent default fixes the value from the first read, so
            // later variant checks no longer change a stored choice.
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return !sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Writing false to the allow flag makes areScreenshotsDisabled return true afterwards. This
     * method has no parameter, so it can only block screenshots, never re-enable them.
     */
    public static void setScreenshotsDisabled(Context context) {
        getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.pref_key_screenshots), false).commit();
    }

    public static boolean preventOverlays(Context context) {
        // Inverts the stored tapjacking flag: an absent or false key gives true, so overlays are
        // prevented unless the key holds true.
        return !(getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_tapjacking), false));
    }

    public static boolean isAuthenticationEnabled(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_authentication);
        boolean isAuthenticationEnabled = sharedPreferences.getBoolean(key, false);
        // Read on every call, so a config change takes effect on the next call without any write
        // from the settings screen.
        boolean isAuthenticationForcedByMDM = SelrofenConfig.INSTANCE.shouldAlwaysReauthenticate();

        // Enable preference in SharedPreferences if it is forced by config.
        if (isAuthenticationForcedByMDM && !isAuthenticationEnabled) {
            // Copies the forced state into the store so that readers of the raw key see it
            // enabled. This happens only when the stored flag is false or absent, so it avoids a
            // redundant commit.
            sharedPreferences.edit().putBoolean(context.getString(R.string.pref_key_authentication), true).commit();
        }

        // The OR makes forcing by config win even if the commit above failed. Once true is stored,
        // the result stays true after the config stops forcing it, until something writes false to
        // the key.
        return isAuthenticationEnabled || isAuthenticationForcedByMDM;
    }

    public static boolean isSendLinkPreviewsEnabled(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_send_link_preview);
        boolean defaultValue = true;
        // Writing the default when absent makes the key exist, so contains() is true and the
        // first-read value stays fixed. Each getter below with this block behaves the same way.
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static boolean shouldUseSystemLockScreen(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_use_system_lockscreen), false);
    }

    public static boolean isBiometricAuthEnabled(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_authentication_fingerprint), false);
    }

    public static boolean isInAppNotificationsEnabled(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_in_app_notifications), false);
    }

    public static boolean enableTCPCalling(Context context) {  //NOSONAR
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_enable_tcp_calling), false);
    }

    public static boolean shouldAllowPersistentSwitchboard(Context context) {
        // Unlike most plain reads here, the fallback is true, so an absent key allows the
        // persistent connection.
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_background_connection), true);
    }

    /**
     * The style is stored as a decimal string, not an int, so both the write and the read convert
     * through Integer.toString and Integer.parseInt.
     */
    public static MapRenderStyle getMapRenderStyle(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_location_render_type);
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putString(key, Integer.toString(MapRenderStyle.MAPS.getValue())).commit();
        }
        // Integer.parseInt throws NumberFormatException if the stored string is not a decimal
        // integer, and getString throws ClassCastException if another type was stored under this
        // key.
        int value = Integer.parseInt(sharedPreferences.getString(key, Integer.toString(MapRenderStyle.MAPS.getValue())));
        // The integer is passed to MapRenderStyle.Companion.fromValue, so the mapping of unlisted
        // values is decided there.
        return MapRenderStyle.Companion.fromValue(value);
    }

    /**
     * Uses the same string-encoded integer scheme as getMapRenderStyle, with the default taken
     * from LargeImageAttachmentsMode.Companion.getDefault().
     */
    public static LargeImageAttachmentsMode getLargeImageAttachmentsMode(@NonNull Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_large_image_attachments);
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putString(key, Integer.toString(LargeImageAttachmentsMode.Companion.getDefault().getValue())).commit();
        }
        // The fallback repeats the default used in the write above, so the result is the same if
        // the commit failed.
        int value = Integer.parseInt(sharedPreferences.getString(key, Integer.toString(LargeImageAttachmentsMode.Companion.getDefault().getValue())));
        return LargeImageAttachmentsMode.Companion.fromValue(value);
    }

    public static boolean isPresenceEnabled(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_presence_enabled);
        boolean defaultValue = true;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Writing here makes later isPresenceEnabled calls skip their default write, because the key
     * then exists.
     */
    public static void setPresenceEnabled(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_presence_enabled);
        sharedPreferences.edit().putBoolean(key, enabled).commit();
    }

    public static boolean areDraftsEnabled(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_enable_drafts);
        boolean defaultValue = true;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * The default is false, but it is still persisted on first read, unlike the plain reads that
     * leave a false key absent.
     */
    public static boolean useAutoSpeakerphone(@NonNull Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_calling_enable_auto_speaker);
        boolean defaultValue = false;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * The coach-marks tutorial flag uses the guided-tour key, and setShouldShowCoachMarksTutorial
     * writes the same key.
     */
    public static boolean shouldShowCoachMarksTutorial(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_restart_guided_tour);
        boolean defaultValue = true;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void setShouldShowCoachMarksTutorial(@NonNull Context context, boolean enabled) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_restart_guided_tour);
        sharedPreferences.edit().putBoolean(key, enabled).commit();
    }

    //Coach marks preferences
    public static boolean shouldShowContactsScreenCoachMarks(Context context) {
        // Each per-screen coach-mark getter below uses its own key, defaults to true, and persists
        // that default. Its paired setter writes only that key.
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_contacts_screen_coachmarks);
        boolean defaultValue = true;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void setShouldShowContactsScreenCoachMarks(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_contacts_screen_coachmarks);
        sharedPreferences.edit().putBoolean(key, enabled).commit();
    }

    public static boolean shouldShowUserProfileCoachMarks(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_user_profile_coachmarks);
        boolean defaultValue = true;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void setShouldShowUserProfileCoachMarks(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_user_profile_coachmarks);
        sharedPreferences.edit().putBoolean(key, enabled).commit();
    }

    public static boolean shouldShowVerificationCoachMarks(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_verification_coachmarks);
        boolean defaultValue = true;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void setShouldShowVerificationCoachMarks(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_verification_coachmarks);
        sharedPreferences.edit().putBoolean(key, enabled).commit();
    }

    public static boolean shouldShowMyAccountCoachMarks(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_my_account_coachmarks);
        boolean defaultValue = true;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void setShouldShowMyAccountCoachMarks(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_my_account_coachmarks);
        sharedPreferences.edit().putBoolean(key, enabled).commit();
    }

    public static boolean shouldShowPinnedFilesCoachMarks(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_pinned_files_coachmarks);
        boolean defaultValue = true;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void setShouldShowPinnedFilesCoachMarks(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_pinned_files_coachmarks);
        sharedPreferences.edit().putBoolean(key, enabled).commit();
    }

    /**
     * Reaction coach marks add a migration step on top of the usual default-and-read pattern.
     */
    public static boolean shouldShowReactionMessageCoachMarks(@NonNull Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_reaction_message_coachmarks);
        boolean defaultValue = true;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        // The migration check is reached only when the stored flag is false, so a true or newly
        // defaulted flag skips it and never writes the migration key.
        if (!sharedPreferences.getBoolean(key, defaultValue)) {
            // One-time migration: if reaction coach marks were disabled, re-enable them once
            // and remember that the migration was done.
            String migrationKey = context.getString(R.string.pref_key_reaction_message_coachmarks_migrated);
            // Suppose the flag is false and the migration key is absent: both keys are written as
            // true, and the method returns true. If the setter later stores false, the migration
            // key is already true, so false is returned from then on.
            if (!sharedPreferences.getBoolean(migrationKey, false)) {
                // Both keys go into one editor and one commit, so they are written together.
                sharedPreferences.edit().putBoolean(key, true).putBoolean(migrationKey, true).commit();
            }
        }
        // Re-reads after a possible migration write, so the returned value reflects it.
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void setShouldShowReactionMessageCoachMarks(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_reaction_message_coachmarks);
        sharedPreferences.edit().putBoolean(key, enabled).commit();
    }

    /**
     * The setter for the translation coach mark is placed before its getter. Both use the same
     * key, and the getter defaults to true.
     */
    public static void setShouldShowTranslationCoachMark(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_translation_coachmark);
        sharedPreferences.edit().putBoolean(key, enabled).commit();
    }

    public static boolean shouldShowTranslationCoachMark(@NonNull Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_translation_coachmark);
        boolean defaultValue = true;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Generic read for any coach-mark key given by resource id. It does not persist the default,
     * so on a fresh store, calling it with the translation coach-mark key returns true without
     * writing, while shouldShowTranslationCoachMark writes true first.
     */
    public static boolean shouldShowCoachmarks(@NonNull Context context, int resId) {
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        String key = context.getString(resId);
        boolean defaultVal = true;
        return preferences.getBoolean(key, defaultVal);
    }

    /**
     * Writes any boolean key by resource id, so it can also change keys owned by the named getters
     * above.
     */
    public static void setShouldShowCoachMarks(@NonNull Context context, int resId, boolean enable) {
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        String key = context.getString(resId);
        preferences.edit().putBoolean(key, enable).commit();
    }

    /**
     * Defaults to false and persists it, so the modal shows only after setShowDataRetentionModal
     * writes true.
     */
    public static boolean showDataRetentionModal(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_show_data_retention_modal);
        boolean defaultValue = false;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void setShowDataRetentionModal(@NonNull Context context, boolean enabled) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_show_data_retention_modal);
        sharedPreferences.edit().putBoolean(key, enabled).commit();
    }

    /**
     * Always returns false whatever the context or the store holds.
     */
    public static boolean showCRSDebugInfo(@NonNull Context context) {
        return false; //cannot be configured
    }

    /**
     * Defaults to true and persists it on first read. setEnableLogs writes the same key.
     */
    public static boolean enableLogs(@NonNull Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_enable_file_logs);
        boolean defaultValue = true;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static boolean useSwipeBackLayout(@NonNull Context context) {
        // Both swipe-back flags are independent plain reads with a false fallback, and neither
        // checks the other.
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_swipe_back), false);
    }

    public static boolean useSwipeBackEdgeOnly(@NonNull Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_swipe_back_edge_only), false);
    }

    /**
     * Defaults to true and persists it. getShowMarkdownFormattingControls and getMarkdownVersion
     * both call this first, so reading either one may write this key.
     */
    public static boolean enableMarkdownUI(@NonNull Context context) {
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_enable_markdown_ui_for_aws);
        if (!preferences.contains(key)) {
            preferences.edit().putBoolean(key, true).commit();
        }
        return preferences.getBoolean(key, true);
    }

    public static boolean getShowMarkdownFormattingControls(@NonNull Context context) {
        // When markdown UI is off, the controls key is not read, so a stored true has no effect
        // until markdown UI is on again.
        if (!enableMarkdownUI(context)) return false;
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_show_markdown_formatting_controls);
        return preferences.getBoolean(key, false);
    }

    public static void setShowMarkdownFormattingControls(@NonNull Context context, boolean enable) {
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_show_markdown_formatting_controls);
        // This is the only setter using apply, which updates the in-memory store at once but
        // writes to disk in the background, unlike the commit used elsewhere.
        preferences.edit().putBoolean(key, enable).apply();
    }

    public static boolean isFileManagementEnabled(@NonNull Context context) {
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_file_management);
        // Read from config on each call, then used both as the whole answer in production and as
        // the fallback elsewhere.
        boolean isFileManagementEnforceByMDM = SelrofenConfig.INSTANCE.isFileManagementEnabled();

        // In production variants the stored key is ignored, so only config decides.
        if (BuildUtils.INSTANCE.isProductionVariant()) {
            return isFileManagementEnforceByMDM;
        } else {
            // Outside production, the stored flag or config can enable the feature. For example,
            // config false with stored true gives true here but false in production. Config true
            // gives true whatever is stored.
            return preferences.getBoolean(key, isFileManagementEnforceByMDM) || isFileManagementEnforceByMDM;
        }
    }

    public static long getMarkdownVersion(@NonNull Context context) {
        // Maps the markdown UI flag to a version number: 2 when enabled and 1 when disabled.
        // Reading the flag may persist its default.
        return enableMarkdownUI(context) ? 2L : 1L;
    }

    public static boolean enableStretchToFitMessages(@NonNull Context context) {
        // Always true whatever the context or the store holds.
        return true; // cannot be configured
    }

    public static boolean enableRotation(@NonNull Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_rotation), false);
    }

    public static boolean shouldPrefetchPhotos(@NonNull Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_prefetch_photos), false);
    }

    /**
     * Writing here overrides the true default that enableLogs would otherwise persist.
     */
    public static void setEnableLogs(@NonNull Context context, boolean enabled) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_enable_file_logs);
        sharedPreferences.edit().putBoolean(key, enabled).commit();
    }

    /**
     * Defaults to false and persists it, and setEmulateProdLogs writes the same key.
     */
    public static boolean emulateProdLogs(@NonNull Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_emulate_prod_logs);
        boolean defaultValue = false;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void setEmulateProdLogs(@NonNull Context context, boolean emulateProdLogs) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_emulate_prod_logs);
        sharedPreferences.edit().putBoolean(key, emulateProdLogs).commit();
    }

    public static long getKeyPairExpirationTimeOverride(@NonNull Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_keypair_expiration_time);
        // The value is in seconds, and TimeUnit.HOURS.toSeconds(1) gives 3600. It is stored with
        // putLong, so the key must always be written as a long, or getLong throws
        // ClassCastException.
        long defaultValue = TimeUnit.HOURS.toSeconds(1);
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putLong(key, defaultValue).commit();
        }
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * The value should be in seconds to match the getter. There is no range check, so zero or
     * negative values are stored as given.
     */
    public static void setKeyPairExpirationTimeOverride(@NonNull Context context, long override) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_keypair_expiration_time);
        sharedPreferences.edit().putLong(key, override).commit();
    }

    public static void setTranslationSwitchState(@NonNull Context context, boolean enabled) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_enable_message_translation_switch);
        sharedPreferences.edit().putBoolean(key, enabled).commit();
    }

    public static boolean getTranslationSwitchState(@NonNull Context context) {
        // When config disables translation, this returns false before touching the store, so the
        // stored switch and its default write are skipped.
        if (!SelrofenConfig.INSTANCE.isMessageTranslationEnabled()) return false;

        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_enable_message_translation_switch);
        boolean defaultValue = false;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Looks up the stored language code in LanguageRepository's list and returns the matching
     * Language, or null when no code matches.
     */
    @Nullable
    public static Language getSelectedLanguagePrefForTranslation(@NonNull Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_selected_preferred_language_for_translation);
        String defaultValue = "";
        if (!sharedPreferences.contains(key)) {
            // The default stored here is the same string used as the getString fallback below, so
            // a failed commit gives the same lookup.
            sharedPreferences.edit().putString(key, defaultValue).commit();
        }
        String langCode = sharedPreferences.getString(key, defaultValue);
        Language language = null;
        // The loop never breaks, so if several entries share the stored code, the last match in
        // list order is returned.
        for (Language lang : LanguageRepository.INSTANCE.getLanguages()) {
            if (lang.getCode().equals(langCode)) {
                language = lang;
            }
        }
        return language;
    }

    /**
     * Stores any code without checking it against LanguageRepository, so an unknown code makes the
     * getter return null.
     */
    public static void setSelectedLanguagePrefForTranslation(@NonNull Context context, @NonNull String languageCode) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_selected_preferred_language_for_translation);
        sharedPreferences.edit().putString(key, languageCode).commit();
    }

    public static boolean useOpenGLRendering(@NonNull Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_caling_use_opengl), false);
    }

    public static boolean enableCallingPiP(@NonNull Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_calling_enable_pip), false);
    }

    public static boolean enableAudioOnlyCalls(@NonNull Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_calling_audio_only), false);
    }

    public static boolean enableCallsStartWithAudio(@NonNull Context context) {
        // Calls start with audio by default (true fallback) but not with video (false fallback).
        // Neither key is persisted by these reads.
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_calling_start_with_audio), true);
    }

    public static boolean enableCallsStartWithVideo(@NonNull Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_calling_start_with_video), false);
    }

    public static boolean enableCallVideoStats(@NonNull Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_calling_show_video_stats), false);
    }

    public static boolean enableCallBandwidthLogging(@NonNull Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_calling_enable_bw_logs), false);
    }

    public static AECType getCallAECOverride(@NonNull Context context) {
        // The AEC override is stored as an AECType constant name, and the default is the name of
        // DEFAULT.
        String value = getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_key_calling_aec_override), AECType.DEFAULT.name());
        // The stored string must be a name that AECType.valueOf accepts; any other string makes
        // valueOf fail instead of falling back to DEFAULT.
        return AECType.valueOf(value);
    }

    /**
     * Defaults to false and persists it. applyUnsetDefaultValues calls this so the key exists from
     * startup.
     */
    public static boolean isParticipantLeaveNotificationEnabled(@NonNull Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_calling_enable_leave_notify);
        boolean defaultValue = false;
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static boolean enableMemoryLeakDetection(@NonNull Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_enable_mem_leak_detection), false);
    }

    public static boolean enableListErrorDetection(@NonNull Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_enable_list_error_detection), false);
    }

    public static boolean enableNoCameraMode(@NonNull Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_enable_no_camera_mode), false);
    }

    public static boolean enableVendor1Proxy(@NonNull Context context) {
        // Always returns false whatever the context or the store holds.
        return false; // cannot be configured
    }

    public static boolean isUserActivityIndicatorsEnabled(@NonNull Context context) {
        // The fallback is true, and nothing is written, so an absent key means indicators are on.
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_enable_user_activity_indicators), true);
    }

    public static boolean isAdvancedMessageResendEnabled(@NonNull Context context) {
        // Defaults to true, which getAndSetPreference persists on first read.
        return getAndSetPreference(context, R.string.pref_key_enable_background_retry, true);
    }

    /**
     * Shared form of the default-then-read pattern that most getters here repeat inline. The
     * default is committed only when the key is absent, so an existing false is never overwritten
     * by a true default.
     */
    private static boolean getAndSetPreference(@NonNull Context context, int id, boolean defaultValue) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        String key = context.getString(id);
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putBoolean(key, defaultValue).commit();
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static boolean hasUserAcceptedChimeLauncherFirstTimeDisclosure(@NonNull Context context) {
        // Starts as false and is persisted on first read, so the stored value stays false until
        // the setter writes true.
        return getAndSetPreference(context, R.string.pref_key_accepted_chime_launcher_disclosure, false);
    }

    public static void setUserAcceptedChimeLauncherFirstTimeDisclosure(@NonNull Context context, boolean hasSeenFirstTimeDisclosure) {
        // Writes the same key the getter reads. After this call, the getter's false default is no
        // longer used.
        getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.pref_key_accepted_chime_launcher_disclosure), hasSeenFirstTimeDisclosure).commit();
    }
}
