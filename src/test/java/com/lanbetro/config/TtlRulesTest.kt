package com.lanbetro.config

import com.lanbetro.util.CoreUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TtlRulesTest {

    private val day = 86_400L

    @Test
    fun configTtlDefaultsAndLimits() {
        assertTrue(SelrofenConfig.loadConfig("{}", false))
        // Defaults: 30 days, at most a year; burn-on-read off with no ceiling.
        assertEquals(30 * day, SelrofenConfig.getDefaultEnvelopeTTL())
        assertEquals(365 * day, SelrofenConfig.getMaxEnvelopeTTL())
        assertEquals(0L, SelrofenConfig.getDefaultBurnOnReadTTL())
        assertEquals(0L, SelrofenConfig.getMaxBurnOnReadTTL())

        // A default above the admin's maximum is capped; the offered list keeps positive values,
        // once each, in order.
        assertTrue(SelrofenConfig.loadConfig(
            """{"maxEnvelopeTTL":3600,"defaultEnvelopeTTL":$day,"availableEnvelopeTTL":[600,0,-5,60,600],
               "maxBurnOnReadTTL":0,"defaultBurnOnReadTTL":600}""", false))
        assertEquals(3600L, SelrofenConfig.getDefaultEnvelopeTTL())
        assertArrayEquals(longArrayOf(60, 600), SelrofenConfig.getAvailableEnvelopeTTL())
        // A maximum of 0 is no limit.
        assertEquals(600L, SelrofenConfig.getDefaultBurnOnReadTTL())

        // Negative values: the maximum reads as no limit, the default as 0; a list with nothing
        // usable falls back to the default list.
        assertTrue(SelrofenConfig.loadConfig(
            """{"maxEnvelopeTTL":-1,"defaultEnvelopeTTL":-7,"availableBurnOnReadTTL":[0,-1]}""", false))
        assertEquals(0L, SelrofenConfig.getMaxEnvelopeTTL())
        assertEquals(0L, SelrofenConfig.getDefaultEnvelopeTTL())
        assertEquals(10L, SelrofenConfig.getAvailableBurnOnReadTTL()[0])

        // Unreadable permissions leave the previous ones in force.
        assertFalse(SelrofenConfig.loadConfig("not json", false))
        assertFalse(SelrofenConfig.loadConfig(null, true))
        assertEquals(0L, SelrofenConfig.getMaxEnvelopeTTL())
        assertTrue(SelrofenConfig.loadConfig(SelrofenConfig.exportConfig(), true))
        assertEquals(0L, SelrofenConfig.getMaxEnvelopeTTL())
    }

    @Test
    fun adjustedTtlCapsAtMaximumUnlessUnlimited() {
        assertEquals(3600L, CoreUtils.getAdjustedTTL(0, 3600))
        assertEquals(3600L, CoreUtils.getAdjustedTTL(7200, 3600))
        assertEquals(60L, CoreUtils.getAdjustedTTL(60, 3600))
        assertEquals(7200L, CoreUtils.getAdjustedTTL(7200, 0))
    }

    @Test
    fun ttlLabelsUseTwoAdjacentUnits() {
        val ctx = RuntimeEnvironment.getApplication()
        assertEquals("1 hour", CoreUtils.formatTTLForLabel(ctx, 3600, true))
        assertEquals("1 hour 30 minutes", CoreUtils.formatTTLForLabel(ctx, 5400, true))
        assertEquals("1h 30m", CoreUtils.formatTTLForLabel(ctx, 5400, false))
        assertEquals("2 days", CoreUtils.formatTTLForLabel(ctx, 2 * day, true))
        // Only adjacent units, at most two of them.
        assertEquals("1 day", CoreUtils.formatTTLForLabel(ctx, day + 300, true))
        assertEquals("1 day 1 hour", CoreUtils.formatTTLForLabel(ctx, day + 3661, true))
        assertEquals("0 seconds", CoreUtils.formatTTLForLabel(ctx, -5, true))
        assertEquals("0s", CoreUtils.formatTTLForLabel(ctx, 0, false))
    }

    @Test
    fun usernameRules() {
        for (ok in listOf("abc", "a.b_c-9", "a23456789012345")) assertTrue(ok, CoreUtils.validateUsername(ok))
        for (bad in listOf(null, "ab", "a234567890123456", "1abc", "_abc", "ab c", "abc!")) {
            assertFalse(bad.toString(), CoreUtils.validateUsername(bad))
        }
    }
}
