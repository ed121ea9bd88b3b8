/*
 * Keeps the proxy settings: the force and enabled flags, the vendor id, a legacy config string and
 * a V1 config held as JSON. Each read and write checks isEnterprise at call time and goes to
 * either the enterprise device config or the private prefs file. The V1 JSON is parsed with Gson
 * on every read of proxyConfigV1. hasProxyConfig and isSupported build on these stored values.
 * isProxyConfigInvalid checks configs passed in by the caller against the stored force flag.
 */
package com.selrofen.networking

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenServerConfiguration
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.util.CoreUtils
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.networking.model.GetNetworkConfigResponse.WOAVendorID
import com.selrofen.networking.model.ProxyConfigV1
import com.selrofen.util.isEmpty
import timber.log.Timber

/**
 * Every setting lives in one of two stores: the enterprise device config when
 * SelrofenCore.isEnterprise() is true, otherwise a private prefs file. Reads and writes pick the same
 * store, so a value written in one mode is not seen in the other.
 */
object SelrofenProxyConfig {

  private const val PREFS_FILE = "proxyConfig.prefs"

  private const val PREF_PROXY_FORCE_ENABLED = "proxyForceEnabled"
  private const val PREF_PROXY_ENABLED = "proxyEnabled"
  private const val PREF_PROXY_VENDOR_ID = "proxyVendorID"
  private const val PREF_PROXY_CONFIG = "proxyConfiguration"
  private const val PREF_PROXY_CONFIG_V1 = "proxyConfigurationV1"

  private val gson: Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

  /**
   * Evaluated on each access, so every read or write needs SelrofenCore.coreContext to be ready
   * and looks up the prefs file again.
   */
  private val context: Context
    get() = SelrofenCore.coreContext.context

  private val prefs: SharedPreferences
    get() = SharedPreferencesHelper.getSharedPreferences(context, PREFS_FILE)

  /**
   * Created on first use, which requires SelrofenCore.coreContext to be ready by then.
   */
  val proxyStorage: ProxyStorage by lazy { NetworkStorage(context) }

  private val enterpriseConfig: SelrofenServerConfiguration
    get() = SelrofenCore.getDeviceConfig()

  /**
   * Read on every access rather than cached, so each getter and setter picks its store by the mode
   * at the moment of the call.
   */
  private val isEnterprise: Boolean
    get() = SelrofenCore.isEnterprise()

  /**
   * Reads the stored vendorId, so the answer follows whichever store the current mode selects.
   */
  @JvmStatic
  fun isSupported(): Boolean {
    // PSIPHON is supported only when the CPU architecture reports ARM; every other vendor counts
    // as supported.
    return when (vendorId) {
      WOAVendorID.PSIPHON -> CoreUtils.getCPUArch().isARM
      else -> true
    }
  }

  @JvmStatic
  var isForceEnabled: Boolean
    get() = if (isEnterprise) enterpriseConfig.isProxyForceEnabled
    else prefs.getBoolean(PREF_PROXY_FORCE_ENABLED, false)
    set(value) {
      // The enterprise path changes the shared device config object and saves all of it. The prefs
      // path uses commit, which writes synchronously on the calling thread.
      Timber.i("Setting proxy force enabled: %b", value)
      if (isEnterprise) {
        val config = enterpriseConfig
        config.isProxyForceEnabled = value
        config.save(context)
      } else {
        val prefsEditor = prefs.edit()
        prefsEditor.putBoolean(PREF_PROXY_FORCE_ENABLED, value)
        prefsEditor.commit()
      }
    }

  @JvmStatic
  var isProxyEnabled: Boolean
    get() = if (isEnterprise) enterpriseConfig.isProxyEnabled
    else prefs.getBoolean(PREF_PROXY_ENABLED, false)
    set(value) {
      Timber.i("Setting proxy enabled: %b", value)
      if (isEnterprise) {
        val config = enterpriseConfig
        config.isProxyEnabled = value
        config.save(context)
      } else {
        val prefsEditor = prefs.edit()
        prefsEditor.putBoolean(PREF_PROXY_ENABLED, value)
        prefsEditor.commit()
      }
    }

  @JvmStatic
  var vendorId: WOAVendorID
    get() =
        when (isEnterprise) {
          true -> enterpriseConfig.vendorId
          // The vendor is stored as its integer id. A missing key reads as 0, and that 0 is passed
          // unchanged to fromID.
          false -> WOAVendorID.fromID(prefs.getInt(PREF_PROXY_VENDOR_ID, 0))
        }
    set(vendorId) {
      if (isEnterprise) {
        val config = enterpriseConfig
        config.vendorId = vendorId
        config.save(context)
      } else {
        val prefsEditor = prefs.edit()
        prefsEditor.putInt(PREF_PROXY_VENDOR_ID, vendorId.id)
        prefsEditor.commit()
      }
    }

  @JvmStatic
  fun getProxyConfig(): String {
    return when (isEnterprise) {
      true -> enterpriseConfig.proxyConfig
      false -> prefs.getString(PREF_PROXY_CONFIG, "") ?: ""
    }
  }

  @JvmStatic
  fun setProxyConfig(config: String?) {
    // Null is stored as an empty string, so getProxyConfig then returns an empty string, which
    // hasProxyConfig treats as no config.
    var newConfig = config
    if (config == null) {
      newConfig = ""
    }
    Timber.i("Updating proxy config")

    if (isEnterprise) {
      val deviceConfig = enterpriseConfig
      deviceConfig.proxyConfig = newConfig
      deviceConfig.save(context)
    } else {
      val prefsEditor = prefs.edit()
      prefsEditor.putString(PREF_PROXY_CONFIG, newConfig)
      prefsEditor.commit()
    }
  }

  @JvmStatic
  fun setProxyConfigV1(config: String?) {
    // Null becomes an empty string, so a later read of proxyConfigV1 returns null.
    var newConfig = config
    if (newConfig == null) {
      newConfig = ""
    }
    Timber.i("Updating proxy config V1")

    if (isEnterprise) {
      val deviceConfig = enterpriseConfig
      deviceConfig.proxyConfigV1 = newConfig
      deviceConfig.save(context)
    } else {
      val prefsEditor = prefs.edit()
      prefsEditor.putString(PREF_PROXY_CONFIG_V1, newConfig)
      prefsEditor.commit()
    }
  }

  @JvmStatic
  val proxyConfigV1: ProxyConfigV1?
    get() {
      val proxyConfigJson: String = when (isEnterprise) {
        true -> enterpriseConfig.proxyConfigV1
        false -> prefs.getString(PREF_PROXY_CONFIG_V1, "") ?: ""
      }
      // Blank or whitespace-only JSON gives null without parsing. A syntax error thrown by Gson
      // reaches the caller.
      return if (proxyConfigJson.isNotBlank()) gson.fromJson(proxyConfigJson, ProxyConfigV1::class.java) else null
    }

  @JvmStatic
  fun hasProxyConfig(): Boolean {
    // A V1 config counts only when it parses to non-null and SelrofenCore.enableVendor1Proxy is set;
    // a non-blank legacy config string counts on its own.
    return getProxyConfig().isNotBlank() || proxyConfigV1?.let { SelrofenCore.enableVendor1Proxy } ?: false
  }

  /**
   * Returns false whenever isForceEnabled is false, even if the config is missing, and it reports
   * only when it returns true. For example, VENDOR1 with force on and an empty bucketName returns
   * true, logs, and sends one ERROR report per call.
   */
  fun isProxyConfigInvalid(woaVendorID: WOAVendorID, proxyConfig: String?, proxyConfigV1: ProxyConfigV1?): Boolean {
    return when (woaVendorID) {
      WOAVendorID.VENDOR1 ->
        (isForceEnabled && (
            proxyConfigV1 == null ||
            proxyConfigV1.bucketName.isEmpty() ||
            proxyConfigV1.accessKeyId.isEmpty() ||
            proxyConfigV1.bucketRegion.isEmpty() ||
            proxyConfigV1.objectName.isEmpty() ||
            proxyConfigV1.secretAccessKey.isEmpty())
        ).also {
          if (it) {
            Timber.e("Received invalid Vendor1 config from server")
            SelrofenBugReporter.report(Exception("Received invalid Vendor1 config from server"), Severity.ERROR)
          }
        }
      // For PSIPHON, only the legacy config string is checked; proxyConfigV1 is ignored. A null or
      // empty string with force on counts as invalid.
      WOAVendorID.PSIPHON ->
        (isForceEnabled && proxyConfig.isNullOrEmpty()).also {
          if (it) {
            Timber.e("Received invalid Psiphon config from server")
            SelrofenBugReporter.report(Exception("Received invalid Psiphon config from server"), Severity.ERROR)
          }
        }
    }
  }
}
