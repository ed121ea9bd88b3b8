/*
 * Holds the server settings that an Android client takes from a downloaded JSON configuration:
 * service and calling hosts, pinned certificate keys, registration keys, verification and username
 * rules, compliance bot data, SSO and meetings URLs, proxy settings and password rules. New
 * settings arrive through downloadConfigurationFile, which fetches the JSON over a Server built
 * with optional Psiphon or Vendor1 proxy settings, and then loadNewConfiguration, which checks and
 * copies the fields and finishes by calling save. save writes the persisted fields to the
 * "registration.prefs" store in one synchronous commit and sets a stored-config flag.
 * loadExistingConfiguration, the only code here that builds an instance, reads those fields back
 * only when that flag is set. Setters such as setAvailableServers and setActiveServer change
 * memory only, until save runs again.
 */
package com.lanbetro.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbetro.R;
import com.lanbetro.SelrofenCore;
import com.lanbetro.helpers.SharedPreferencesHelper;
import com.lanbetro.selrofen.SelrofenCryptoIface;
import com.selrofen.crypto.sharedpreferences.CryptoSharedPreferences;
import com.selrofen.networking.PsiphonProxyConfig;
import com.selrofen.networking.Server;
import com.selrofen.networking.Vendor1ProxyConfig;
import com.selrofen.networking.SelrofenProxyConfig;
import com.selrofen.networking.model.GetAppConfigRequest;
import com.selrofen.networking.model.GetAppConfigResponse;
import com.selrofen.networking.model.GetNetworkConfigResponse.WOAVendorID;
import com.selrofen.networking.util.ExtensionsKt;
import com.selrofen.utils.Base64Utils;
import com.selrofen.utils.HexUtils;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kotlin.text.StringsKt;

import lombok.val;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

import timber.log.Timber;

public class SelrofenServerConfiguration {
  /**
   * Name of the preference store used by save, clear, loadExistingConfiguration and
   * getConfigurationFile; public, so code outside this class can open the same store.
   */
  public static final String PREFERENCE_FILE = "registration.prefs";

  // Tags
  private static final String FIELD_ORIGINAL_SERVICE_HOST = "originalServiceHost";
  /**
   * Used both as the JSON key in a downloaded config and as the preference key for the active
   * host; many FIELD_ constants here play both roles.
   */
  private static final String FIELD_ACTIVE_SERVICE_HOST = "serviceHost";
  private static final String FIELD_AVAILABLE_SERVICE_HOSTS = "availableServiceHosts";
  private static final String FIELD_AVAILABLE_CALLING_HOSTS = "availableCallingHosts";
  /**
   * Preference-only key for the keys captured at load time, which setAvailableServers restores
   * when it falls back.
   */
  private static final String FIELD_ORIGINAL_SERVICE_SSL_KEYS = "originalServiceSSLKeys";
  private static final String FIELD_SERVICE_REGISTRATION_KEYS = "serviceRegKeys";
  private static final String FIELD_SERVICE_SSL_KEYS = "serviceSSLKeys";
  private static final String FIELD_USERNAME_MODE = "usernameMode";
  private static final String FIELD_USER_MANAGED_CREDENTIALS = "userManagedCredentials";
  /**
   * Optional in the JSON; when absent, the token is set to null.
   */
  private static final String FIELD_REGISTRATION_TOKEN = "regToken";
  private static final String FIELD_REQUIRE_EMAIL_VERIFICATION = "requireEmailVerification";
  private static final String FIELD_REQUIRE_PHONE_VERIFICATION = "requirePhoneVerification";
  private static final String FIELD_REQUIRE_VIDEO_VERIFICATION = "requireVideoVerification";
  private static final String FIELD_SSO_COMPANY_ID = "companyId";
  // The meetings service the network uses (BaseUrlProvider); unset, the app's own default.
  private static final String FIELD_CHIME_API_BASE_URL = "chimeAPIBaseUrl";
  private static final String FIELD_CHIME_MEETINGS_URL = "chimeMeetingsUrl";
  /**
   * JSON key for the force flag; a true value is accepted only when the proxy config of the
   * selected vendor is non-empty.
   */
  private static final String FIELD_WOA_FORCE_ENABLE = "forceOpenAccess";
  /**
   * The text read under this key is also copied into proxyConfig when loaded; the V1 key below
   * feeds proxyConfigV1 in the same way.
   */
  private static final String FIELD_WOA_CONFIG = "censorshipProxyConfig";
  private static final String FIELD_WOA_CONFIG_V1 = "censorshipProxyConfigV1";
  /**
   * Preference-only keys for the proxy state, which setters can change after a config load.
   */
  private static final String FIELD_PROXY_CONFIG = "proxyConfiguration";
  private static final String FIELD_PROXY_CONFIGV1 = "proxyConfigurationV1";
  private static final String FIELD_PROXY_FORCE_ENABLED = "proxyForceEnabled";
  private static final String FIELD_PROXY_ENABLED = "proxyEnabled";
  /**
   * JSON object key; when present, all six sub-keys below must exist in it. The same sub-key names
   * are used as flat preference keys in save.
   */
  private static final String FIELD_PASSWORD_REQUIREMENTS = "passwordRequirements";
  private static final String FIELD_PASSWORD_REGEX = "regex";
  private static final String FIELD_PASSWORD_MINLENGTH = "minLength";
  private static final String FIELD_PASSWORD_LOWERCASE = "lowercase";
  private static final String FIELD_PASSWORD_UPPERCASE = "uppercase";
  private static final String FIELD_PASSWORD_NUMBERS = "numbers";
  private static final String FIELD_PASSWORD_SYMBOLS = "symbols";
  private static final String FIELD_RANDOM_SERVERS = "randomizeDomains";
  /**
   * Key written into the Psiphon JSON by getPsiphonConfigString.
   */
  private static final String FIELD_SPONSOR_ID = "SponsorId";
  /**
   * The vendor is stored and parsed as an int id, through WOAVendorID.Companion.fromID and getId.
   */
  private static final String FIELD_WOA_VENDOR_ID = "woaVendorId";
  private static final String FIELD_WOA_CONFIG_TIMESTAMP = "censorshipProxyConfigTimestamp";
  /**
   * Public. The mere presence of this JSON key turns the bot on, and the same name is used as the
   * boolean preference key.
   */
  public static final String FIELD_COMPLIANCE_BOT_ENABLED = "compliance";
  /**
   * The value under botUname goes into complianceBotServerIDHash, and the value under botName goes
   * into complianceBotAlias.
   */
  private static final String FIELD_COMPLIANCE_BOT_UNAME = "botUname";
  private static final String FIELD_COMPLIANCE_BOT_ALIAS = "botName";
  private static final String FIELD_COMPLIANCE_BOT_PUBKEY = "pubKey";
  /**
   * Invite keys are read from the JSON only; save does not write them.
   */
  private static final String FIELD_INVITE_USERNAME = "username";
  private static final String FIELD_INVITE_CODE = "inviteCode";

  /**
   * Prefix added to hosts that lack it, so stored hosts compare equal when they are deduplicated.
   */
  private static final String PROTOCOL_HTTPS = "https://";

  // Stored Shared Preferences Fields
  private static final String PREF_STORED_CONFIG = "hasStoredConfig";

  /**
   * PEM framing lines. They are stripped from SSL pinning keys, leaving bare key bodies, but
   * wrapped around registration keys that lack them.
   */
  private static final String PUBLIC_KEY_BEGIN = "-----BEGIN PUBLIC KEY-----";
  private static final String PUBLIC_KEY_END = "-----END PUBLIC KEY-----";

  /**
   * Host from the last loaded config, with the https prefix. setAvailableServers falls back to it.
   */
  private String originalServiceHost;
  /**
   * Host currently in use. loadNewConfiguration sets it equal to originalServiceHost, and
   * setActiveServer or the fallback can move it later.
   */
  private String serviceHost;
  /**
   * Deduplicated, https-prefixed hosts from setAvailableServers. A new config load empties this
   * list, and so does the fallback.
   */
  private String[] availableServiceHosts;
  private String[] availableCallingHosts;
  /**
   * Copy of sslKeys taken at load time. The fallback restores it when pinning is on.
   */
  private String[] originalServiceSSLKeys;
  /**
   * Key bodies with newlines and PEM header and footer removed.
   */
  private String[] sslKeys;
  /**
   * Full PEM blocks, each with header and footer lines.
   */
  private String[] registrationKeys;
  private String registrationToken;
  /**
   * Null until a config is loaded or read back from preferences.
   */
  private UsernameMode usernameMode;
  private boolean userManagedCredentials;
  private boolean requireEmailVerification;
  private boolean requirePhoneVerification;
  private boolean requireVideoVerification;
  private boolean woaForceEnabled;
  private boolean proxyForceEnabled;
  private boolean proxyEnabled;
  /**
   * Raw WOA text as delivered. proxyConfig starts as a copy of it but can be replaced by
   * setProxyConfig, while this field keeps the delivered value.
   */
  private String woaConfig;
  /**
   * Decides which of proxyConfig and proxyConfigV1 the force-enable check in loadNewConfiguration
   * looks at.
   */
  private WOAVendorID woaVendorId;
  private String woaConfigV1;
  private String proxyConfig;
  private String proxyConfigV1;
  /**
   * Null or empty means SSO is off; see isOIDCEnabled.
   */
  private String oidcCompanyID;
  private String chimeAPIBaseUrl;
  private String chimeMeetingsUrl;
  /**
   * Set from whether the JSON contains the compliance key at all, not from a boolean value.
   */
  private boolean complianceBotEnabled;
  private String complianceBotAlias;
  private String complianceBotServerIDHash;
  private String complianceBotPublicKey;
  /**
   * The password rule fields below keep the constructor defaults unless a config or the stored
   * preferences supply values.
   */
  private String passwordRegex;
  private int passwordMinLength;
  private int passwordLowercase;
  private int passwordUppercase;
  private int passwordNumbers;
  private int passwordSymbols;
  /**
   * The invite fields live only on the instance that loaded them. Neither save nor
   * loadExistingConfiguration touches them.
   */
  private String inviteUsername;
  private String inviteCode;
  /**
   * Becomes true after save or after a reload that found stored data, and false after clear.
   * exists returns it.
   */
  private boolean isLoaded = false;

  /**
   * Private, so instances come only from loadExistingConfiguration. Every array starts empty,
   * which gives the list getters and save something to wrap before any config is loaded. The
   * password defaults match the fallbacks loadExistingConfiguration uses. The regex accepts any
   * string of eight or more characters, so "abcdefgh" passes and "abcdefg" fails.
   */
  private SelrofenServerConfiguration() {
    this.availableServiceHosts = new String[0];
    this.availableCallingHosts = new String[0];
    this.originalServiceSSLKeys = new String[0];
    this.sslKeys = new String[0];
    this.registrationKeys = new String[0];
    this.woaForceEnabled = false;
    this.woaConfig = "";
    this.woaConfigV1 = "";
    this.woaVendorId = WOAVendorID.PSIPHON;
    this.proxyForceEnabled = false;
    this.proxyEnabled = false;
    this.proxyConfig = "";
    this.proxyConfigV1 = "";
    this.passwordRegex = "^.{8,}$";
    this.passwordMinLength = 8;
    this.passwordLowercase = 0;
    this.passwordUppercase = 0;
    this.passwordNumbers = 0;
    this.passwordSymbols = 0;
  }

  public UsernameMode getUsernameMode() {
    return this.usernameMode;
  }

  public String getRegistrationToken() {
    return this.registrationToken;
  }

  /**
   * Returns the live array, not a copy, so a caller that writes into it changes the stored keys.
   */
  public String[] getSSLKeys() {
    return this.sslKeys;
  }

  public String[] getOriginalServiceSSLKeys() {
    return this.originalServiceSSLKeys;
  }

  /**
   * Adds one pinning key in memory. The key is stripped of newlines and PEM framing, rejected if
   * it does not yield a certificate, then placed first with any equal older entry removed. For
   * example, with sslKeys [A, B], adding B gives [B, A]. Nothing is persisted until save runs.
   */
  public void addSSLKey(String key) {
    // Clean cert
    key = key.replaceAll("\n", "").replaceAll(PUBLIC_KEY_BEGIN, "").replaceAll(PUBLIC_KEY_END, "");

    // A null result means the body could not be read as an X509 certificate. The method then
    // returns and leaves sslKeys unchanged.
    val crt = ExtensionsKt.asX509Certificate(key);

    if (crt == null) {
      Timber.d("Adjusted SSL key: %s", key);
      Timber.e("SSL key is invalid");
      return;
    }

    // The constructor sets an empty array, so this branch runs only if the field was set to null
    // elsewhere.
    if (sslKeys == null) {
      // Set first key
      sslKeys = new String[] { key };
    } else {
      // Append key
      val tempKeys = new ArrayList<String>();
      // The new key goes in first, so it heads the list ahead of the older keys.
      tempKeys.add(key);

      for (String existingKey : sslKeys) {
        // Skips copies of the new key, so a key already present appears only once.
        if (!existingKey.equals(key)) {
          tempKeys.add(existingKey);
        }
      }

      sslKeys = tempKeys.toArray(new String[tempKeys.size()]);
    }
  }

  public String[] getRegistrationKeys() {
    return this.registrationKeys;
  }

  public boolean requirePhoneVerification() {
    return this.requirePhoneVerification;
  }

  public boolean requireEmailVerification() {
    return this.requireEmailVerification;
  }

  public boolean requireVideoVerification() {
    return this.requireVideoVerification;
  }

  public boolean canUserManageCredentials() {
    return this.userManagedCredentials;
  }

  public String getActiveServer() {
    return this.serviceHost;
  }

  public String getOriginalServiceHost() {
    return originalServiceHost;
  }

  /**
   * Returns a fresh ArrayList, so changes by the caller do not touch availableServiceHosts.
   */
  public List<String> getAvailableServerList() {
    return new ArrayList<>(Arrays.asList(availableServiceHosts));
  }

  public void setActiveServer(String host) {
    if (!host.startsWith(PROTOCOL_HTTPS)) {
      Timber.w("Prepending https to new active server");
      host = PROTOCOL_HTTPS + host;
    }

    Timber.d("Setting new active server to %s", host);
    this.serviceHost = host;
  }

  /**
   * Replaces the service hosts, calling hosts and pinning keys in memory. Service hosts get the
   * https prefix and duplicates are dropped. Keys are kept only when pinning is on and they parse
   * as certificates. If the host list or the key list ends up empty and an original host is known,
   * everything is reset to the loaded defaults. Nothing is saved here.
   */
  public void setAvailableServers(List<String> availableServiceHosts, List<String> availableCallingHosts,
      List<String> sslKeys, boolean certPinningEnabled) {
    ArrayList<String> tempServiceHosts = new ArrayList<>();
    for (String host : availableServiceHosts) {
      if (!host.startsWith(PROTOCOL_HTTPS)) {
        Timber.w("Prepending https to new available server");
        host = PROTOCOL_HTTPS + host;
      }

      if (!tempServiceHosts.contains(host)) {
        tempServiceHosts.add(host);
      }
    }
    this.availableServiceHosts = tempServiceHosts.toArray(new String[tempServiceHosts.size()]);

    ArrayList<String> tempCallingHosts = new ArrayList<>();
    // Calling hosts are deduplicated as given; they get no https prefix.
    for (String host : availableCallingHosts) {
      if (!tempCallingHosts.contains(host)) {
        tempCallingHosts.add(host);
      }
    }
    this.availableCallingHosts = tempCallingHosts.toArray(new String[tempCallingHosts.size()]);

    Timber.i("Using cert pinning: %b", certPinningEnabled);
    ArrayList<String> tempKeys = new ArrayList<>();
    // Only in this branch can tempKeys gain entries. An invalid certificate is logged and skipped
    // rather than failing the whole call.
    if (certPinningEnabled) {
      for (String key : sslKeys) {
        // Clean cert
        key = key.replaceAll("\n", "").replaceAll(PUBLIC_KEY_BEGIN, "").replaceAll(PUBLIC_KEY_END, "");

        val crt = ExtensionsKt.asX509Certificate(key);
        if (crt == null) {
          Timber.d("Adjusted certificate: %s", key);
          Timber.e("Certificate is invalid");
        } else {
          if (!tempKeys.contains(key)) {
            tempKeys.add(key);
          }
        }
      }
    } else {
      // With pinning off, tempKeys stays empty, so sslKeys becomes an empty array and the fallback
      // below fires whenever originalServiceHost is set.
      Timber.w("Ignoring new certificates because server has cert pinning is disabled");
    }
    this.sslKeys = tempKeys.toArray(new String[tempKeys.size()]);

    // Fallback to originals if there's nothing in available or cert list
    if (originalServiceHost != null && !originalServiceHost.isEmpty() &&
        (this.availableServiceHosts.length == 0 || this.sslKeys.length == 0)) {
      // The fallback fires when either list is empty. For example, hosts [a] with pinning off
      // leave zero keys, so the active host returns to originalServiceHost and both host lists are
      // emptied.
      Timber.i("Falling back to default servers");
      setActiveServer(originalServiceHost);

      this.availableServiceHosts = new String[0];
      this.availableCallingHosts = new String[0];

      // Keys are copied back from the load-time snapshot only when pinning is on. Otherwise
      // sslKeys stays empty.
      if (certPinningEnabled) {
        Timber.i("Falling back to default certs");
        int length = originalServiceSSLKeys.length;
        this.sslKeys = Arrays.copyOf(originalServiceSSLKeys, length);
      } else {
        Timber.w("Ignoring cert pinning");
      }
    }
  }

  public List<String> getAvailableCallingServerList() {
    return new ArrayList<>(Arrays.asList(availableCallingHosts));
  }

  public boolean isComplianceBotEnabled() {
    return complianceBotEnabled;
  }

  public String getComplianceBotServerIDHash() {
    return complianceBotServerIDHash;
  }

  public String getComplianceBotAlias() {
    return complianceBotAlias;
  }

  public String getComplianceBotPublicKey() {
    return complianceBotPublicKey;
  }

  public String getChimeAPIBaseUrl() {
    return chimeAPIBaseUrl;
  }

  public String getChimeMeetingsUrl() {
    return chimeMeetingsUrl;
  }

  /**
   * TextUtils.isEmpty is true for null and for "", so both mean SSO is off.
   */
  public boolean isOIDCEnabled() {
    return !TextUtils.isEmpty(this.oidcCompanyID);
  }

  /**
   * Replaces null with "" and stores it, so save always writes a string for the company id.
   */
  public String getOIDCNetworkIdentifier() {
    if (this.oidcCompanyID == null) {
      this.oidcCompanyID = "";
    }
    return this.oidcCompanyID;
  }

  public boolean isProxyForceEnabled() {
    return this.proxyForceEnabled;
  }

  public void setProxyForceEnabled(boolean enable) {
    this.proxyForceEnabled = enable;
  }

  public boolean isProxyEnabled() {
    return this.proxyEnabled;
  }

  public void setProxyEnabled(boolean enable) {
    this.proxyEnabled = enable;
  }

  public WOAVendorID getVendorId() {
    return this.woaVendorId;
  }

  public void setVendorId(WOAVendorID vendor) {
    this.woaVendorId = vendor;
  }

  /**
   * Both proxy getters and setters turn null into "", so callers and save see an empty string
   * rather than null.
   */
  public String getProxyConfig() {
    return this.proxyConfig == null ? "" : this.proxyConfig;
  }

  public void setProxyConfig(String config) {
    this.proxyConfig = config == null ? "" : config;
  }

  public String getProxyConfigV1() {
    return this.proxyConfigV1 == null ? "" : this.proxyConfigV1;
  }

  public void setProxyConfigV1(String config) {
    this.proxyConfigV1 = config == null ? "" : config;
  }

  public String getPasswordRegex() {
    return passwordRegex;
  }

  public int getPasswordMinLength() {
    return passwordMinLength;
  }

  public int getPasswordLowercase() {
    return passwordLowercase;
  }

  public int getPasswordUppercase() {
    return passwordUppercase;
  }

  public int getPasswordNumbers() {
    return passwordNumbers;
  }

  public int getPasswordSymbols() {
    return passwordSymbols;
  }

  public String getInviteUsername() {
    return this.inviteUsername;
  }

  public String getInviteCode() {
    return this.inviteCode;
  }

  /**
   * True after save or after loadExistingConfiguration found stored data, and false on a new
   * install or after clear.
   */
  public boolean exists() {
    return isLoaded;
  }

  /* Loaders */
  public boolean loadNewConfiguration(Context context, String configString) {
    // Null or empty text is rejected before any parsing.
    if (TextUtils.isEmpty(configString)) {
      Timber.e("Unable to load new configuration, config is empty");
      return false;
    }

    try {
      Timber.d("Parsing configuration string into json");
      // Text that is not valid JSON, or a JSON value that is not an object, throws here. The catch
      // turns that into false.
      val configJson = new JsonParser().parse(configString).getAsJsonObject();
      return loadNewConfiguration(context, configJson);
    } catch (Exception e) {
      Timber.e(e);
      return false;
    }
  }

  /**
   * Copies a config object into this instance and persists it. The registration keys, host,
   * username mode, three verification flags and userManagedCredentials are required, so any of
   * them missing or of the wrong type throws and gives false. Fields are assigned in order, so on
   * a false result the fields set before the failure keep their new values in memory. Nothing is
   * written, because save runs only at the end.
   */
  public boolean loadNewConfiguration(Context context, JsonObject configJson) {
    if (context == null) {
      Timber.e("Unable to load new configuration, context is null");
      return false;
    }

    // A null value, a JSON null or an object with no members is refused before any field changes.
    if (configJson == null || configJson.isJsonNull() || configJson.size() <= 0) {
      Timber.e("Unable to load new configuration, config is empty");
      return false;
    }

    try {
      Timber.i("Loading new server configuration");
      Timber.d("Supplied configuration: %s", configJson.toString());

      // A missing key list falls back to no keys
      if (configJson.has(FIELD_SERVICE_SSL_KEYS) && !configJson.get(FIELD_SERVICE_SSL_KEYS).isJsonNull()) {
        // Fetch available keys
        val keyArray = configJson.getAsJsonArray(FIELD_SERVICE_SSL_KEYS);

        // Fetch active keys
        sslKeys = new String[keyArray.size()];
        // Keys are cleaned but not checked as certificates here, unlike in addSSLKey and
        // setAvailableServers.
        for (int i = 0; i < keyArray.size(); i++) {
          val cleanKey = keyArray.get(i).getAsString().replaceAll("\n", "").replaceAll(PUBLIC_KEY_BEGIN, "")
              .replaceAll(PUBLIC_KEY_END, "");

          sslKeys[i] = cleanKey;
        }
      } else {
        sslKeys = new String[0];
      }

      int length = sslKeys.length;
      // Takes the snapshot that the fallback in setAvailableServers restores.
      originalServiceSSLKeys = Arrays.copyOf(sslKeys, length);

      // Fetch registration server keys
      val registrationArray = configJson.getAsJsonArray(FIELD_SERVICE_REGISTRATION_KEYS);
      // Gson returns null for an absent member, so a missing registration key list throws here and
      // the load fails.
      registrationKeys = new String[registrationArray.size()];
      for (int i = 0; i < registrationArray.size(); i++) {
        String registrationKey = registrationArray.get(i).getAsString();
        // A bare body gets PEM framing: "abc" becomes the BEGIN line, a newline, abc, a newline
        // and the END line. Keys already framed are kept as they are.
        if (!registrationKey.contains(PUBLIC_KEY_BEGIN)) {
          registrationKey = PUBLIC_KEY_BEGIN + "\n" + registrationKey + "\n" + PUBLIC_KEY_END;
        }
        registrationKeys[i] = registrationKey;
      }

      // Original endpoint
      String localhost = configJson.get(FIELD_ACTIVE_SERVICE_HOST).getAsString();
      // The check looks for the prefix anywhere in the string, not only at the start.
      if (!localhost.contains(PROTOCOL_HTTPS)) {
        localhost = PROTOCOL_HTTPS + localhost;
      }
      originalServiceHost = localhost;

      // Active server and endpoints
      serviceHost = originalServiceHost;
      // Clears any earlier host list, so the new config starts with only its own host active.
      availableServiceHosts = new String[0];

      // Fetch registration token (its optional this can be null)
      registrationToken = configJson.has(FIELD_REGISTRATION_TOKEN)
          ? configJson.get(FIELD_REGISTRATION_TOKEN).getAsString()
          : null;

      // Fetch username mode
      val modeNumber = configJson.get(FIELD_USERNAME_MODE).getAsInt();
      // Picks the enum constant by position: 0 gives the first constant, 1 the second. A number
      // outside the range throws, and the load fails.
      usernameMode = UsernameMode.values()[modeNumber];

      // Store verification settings
      requireEmailVerification = configJson.get(FIELD_REQUIRE_EMAIL_VERIFICATION).getAsBoolean();
      requirePhoneVerification = configJson.get(FIELD_REQUIRE_PHONE_VERIFICATION).getAsBoolean();
      requireVideoVerification = configJson.get(FIELD_REQUIRE_VIDEO_VERIFICATION).getAsBoolean();

      // Store credential settings
      userManagedCredentials = configJson.get(FIELD_USER_MANAGED_CREDENTIALS).getAsBoolean();

      // Load Compliance Bot data if it exists
      complianceBotEnabled = configJson.has(FIELD_COMPLIANCE_BOT_ENABLED);
      // Inside the compliance object, an absent sub-field also comes back as null and throws on
      // isJsonNull. A JSON null is skipped, and the required checks below then reject it.
      if (complianceBotEnabled) {
        Timber.i("Loading compliance bot data");
        val complianceJson = configJson.getAsJsonObject(FIELD_COMPLIANCE_BOT_ENABLED);

        val uname = complianceJson.get(FIELD_COMPLIANCE_BOT_UNAME);
        if (!uname.isJsonNull()) {
          complianceBotServerIDHash = uname.getAsString();
        }

        val alias = complianceJson.get(FIELD_COMPLIANCE_BOT_ALIAS);
        if (!alias.isJsonNull()) {
          complianceBotAlias = alias.getAsString();
        }

        val pubkey = complianceJson.get(FIELD_COMPLIANCE_BOT_PUBKEY);
        if (!pubkey.isJsonNull()) {
          complianceBotPublicKey = pubkey.getAsString();

          // Ensure the public key is valid
          if (complianceBotPublicKey.contains(" ")) {
            Timber.w("Compliance bot key contains spaces");
            complianceBotPublicKey = complianceBotPublicKey.trim().replaceAll(" ", "");
          }
          if (complianceBotPublicKey.contains("\"")) {
            Timber.w("Compliance bot key contains quotation marks");
            complianceBotPublicKey = complianceBotPublicKey.replaceAll("\"", "");
          }
        }

        // Ensure required fields are provided
        if (complianceBotServerIDHash == null || complianceBotServerIDHash.isEmpty()) {
          // All three bot values must be non-empty, or the load returns false before save.
          Timber.e("Compliance Bot is enabled but the ID hash is missing");
          return false;
        }
        if (complianceBotAlias == null || complianceBotAlias.isEmpty()) {
          Timber.e("Compliance Bot is enabled but the username is missing");
          return false;
        }
        if (complianceBotPublicKey == null || complianceBotPublicKey.isEmpty()) {
          Timber.e("Compliance Bot is enabled but the signing key is missing");
          return false;
        }

        // Ensure signing key is valid bytes
        if (HexUtils.fromHex(complianceBotPublicKey).length == 0) {
          Timber.e("Compliance Bot is enabled but the signing key is invalid");
          return false;
        }
      }

      // Check for company ID
      if (configJson.has(FIELD_SSO_COMPANY_ID)) {
        Timber.i("Loading SSO data");
        oidcCompanyID = configJson.get(FIELD_SSO_COMPANY_ID).getAsString();
      }
      // Both meeting URLs are optional. When absent, the previous values stay.
      if (configJson.has(FIELD_CHIME_API_BASE_URL)) chimeAPIBaseUrl = configJson.get(FIELD_CHIME_API_BASE_URL).getAsString();
      if (configJson.has(FIELD_CHIME_MEETINGS_URL)) chimeMeetingsUrl = configJson.get(FIELD_CHIME_MEETINGS_URL).getAsString();

      // Check for WOA config
      if (configJson.has(FIELD_WOA_CONFIG)) {
        Timber.i("Loading WOA config data");
        woaConfig = configJson.get(FIELD_WOA_CONFIG).getAsString();
        // The delivered text becomes the active proxy config too, so getProxyConfig reflects it at
        // once.
        proxyConfig = woaConfig;
      }

      // Check for Vendor 1 WOA config
      if (configJson.has(FIELD_WOA_CONFIG_V1)) {
        Timber.i("Loading WOA configV1 data");
        woaConfigV1 = configJson.get(FIELD_WOA_CONFIG_V1).getAsString();
        proxyConfigV1 = woaConfigV1;
      }

      // An explicit vendor id wins. Without one, a non-empty proxyConfigV1 selects VENDOR1, and
      // anything else selects PSIPHON.
      if (configJson.has(FIELD_WOA_VENDOR_ID)) {
        woaVendorId = WOAVendorID.Companion.fromID(configJson.get(FIELD_WOA_VENDOR_ID).getAsInt());
      } else {
        // Check if there any Vendor 1 configuration present
        if (proxyConfigV1 == null || proxyConfigV1.isEmpty()) {
          woaVendorId = WOAVendorID.PSIPHON;
        } else {
          woaVendorId = WOAVendorID.VENDOR1;
        }
      }

      // Check for force WOA
      if (configJson.has(FIELD_WOA_FORCE_ENABLE)) {
        Timber.i("Loading force WOA data");
        // Runs only when the key is present. Otherwise the three force and enable flags keep their
        // current values.
        boolean forceWoa = configJson.get(FIELD_WOA_FORCE_ENABLE).getAsBoolean();

        // Determine proper config based on VendorId
        String config = woaVendorId == WOAVendorID.VENDOR1 ? proxyConfigV1 : proxyConfig;

        // Ensure we enforce the correct behavior
        if (forceWoa && TextUtils.isEmpty(config)) {
          // Forcing without a config for the selected vendor fails the load before save, so no
          // partial config is stored.
          Timber.e("Cannot force enable WOA without a WOA config");
          return false;
        }

        // The one JSON value sets all three flags, so forcing also turns the proxy on, and false
        // turns all three off.
        woaForceEnabled = forceWoa;
        proxyForceEnabled = forceWoa;
        proxyEnabled = forceWoa;
      }

      // Check for password requirements
      if (configJson.has(FIELD_PASSWORD_REQUIREMENTS)) {
        // All six sub-fields are required once the object exists. A missing one throws and fails
        // the load.
        Timber.i("Loading password requirement data");
        val requirementJson = configJson.getAsJsonObject(FIELD_PASSWORD_REQUIREMENTS);
        passwordRegex = requirementJson.get(FIELD_PASSWORD_REGEX).getAsString();
        passwordMinLength = requirementJson.get(FIELD_PASSWORD_MINLENGTH).getAsInt();
        passwordUppercase = requirementJson.get(FIELD_PASSWORD_UPPERCASE).getAsInt();
        passwordLowercase = requirementJson.get(FIELD_PASSWORD_LOWERCASE).getAsInt();
        passwordNumbers = requirementJson.get(FIELD_PASSWORD_NUMBERS).getAsInt();
        passwordSymbols = requirementJson.get(FIELD_PASSWORD_SYMBOLS).getAsInt();
      }

      // Check for invite options
      if (configJson.has(FIELD_INVITE_USERNAME)) {
        // Kept in memory only; save does not write either invite value.
        this.inviteUsername = configJson.get(FIELD_INVITE_USERNAME).getAsString();
      }
      if (configJson.has(FIELD_INVITE_CODE)) {
        this.inviteCode = configJson.get(FIELD_INVITE_CODE).getAsString();
      }

      // Be sure to override any previous settings
      save(context);

      // Reached only after save has committed, so a true result means the settings are in the
      // preference store.
      Timber.i("Successfully loaded new configuration");
      return true;
    } catch (Exception e) {
      // Missing or wrongly typed required fields end up here, and the method returns false without
      // having saved.
      Timber.e(e);
      Timber.i("Unable to load new configuration");
      return false;
    }
  }

  /* Storage */

  public static SelrofenServerConfiguration loadExistingConfiguration(Context context) {
    // Builds an instance from the preference store. Each value falls back to its default when its
    // key is missing, and isLoaded is set only when the stored-config flag is true.
    val preferences = SharedPreferencesHelper.getSharedPreferences(context, PREFERENCE_FILE);
    val config = new SelrofenServerConfiguration();

    // There is nothing to load, this is a new installation
    if (!preferences.getBoolean(PREF_STORED_CONFIG, false)) {
      // New install: the constructor defaults are returned with isLoaded still false, so exists
      // reports false.
      return config;
    }

    Timber.i("Loading existing server configuration");

    // Set active server
    config.serviceHost = preferences.getString(FIELD_ACTIVE_SERVICE_HOST, null);
    config.originalServiceHost = preferences.getString(FIELD_ORIGINAL_SERVICE_HOST, null);
    // When keys are missing, credentials management and all three verifications default to true.
    config.userManagedCredentials = preferences.getBoolean(FIELD_USER_MANAGED_CREDENTIALS, true);
    config.registrationToken = preferences.getString(FIELD_REGISTRATION_TOKEN, "");
    // Reads back the value written by save through getValue, defaulting to the value of EMAIL.
    config.usernameMode = UsernameMode.fromValue(preferences.getInt(FIELD_USERNAME_MODE, UsernameMode.EMAIL.getValue()));
    config.requireEmailVerification = preferences.getBoolean(FIELD_REQUIRE_EMAIL_VERIFICATION, true);
    config.requirePhoneVerification = preferences.getBoolean(FIELD_REQUIRE_PHONE_VERIFICATION, true);
    config.requireVideoVerification = preferences.getBoolean(FIELD_REQUIRE_VIDEO_VERIFICATION, true);
    config.woaForceEnabled = preferences.getBoolean(FIELD_WOA_FORCE_ENABLE, false);
    config.woaConfig = preferences.getString(FIELD_WOA_CONFIG, "");
    config.woaConfigV1 = preferences.getString(FIELD_WOA_CONFIG_V1, "");
    config.proxyForceEnabled = preferences.getBoolean(FIELD_PROXY_FORCE_ENABLED, false);
    config.proxyEnabled = preferences.getBoolean(FIELD_PROXY_ENABLED, false);
    config.proxyConfig = preferences.getString(FIELD_PROXY_CONFIG, "");
    config.proxyConfigV1 = preferences.getString(FIELD_PROXY_CONFIGV1, "");
    // The stored id is turned back into a vendor by fromID; a missing key reads as id 0.
    config.woaVendorId = WOAVendorID.Companion.fromID(preferences.getInt(FIELD_WOA_VENDOR_ID, 0));

    // Load active server list if there is one
    val hostSet = preferences.getStringSet(FIELD_AVAILABLE_SERVICE_HOSTS, null);
    // A missing or empty set keeps the constructor's empty array. Sets have no order, so the host
    // order after a reload need not match the order that was saved.
    if (hostSet != null && !hostSet.isEmpty()) {
      config.availableServiceHosts = new String[hostSet.size()];
      hostSet.toArray(config.availableServiceHosts);
    }

    val callingHostSet = preferences.getStringSet(FIELD_AVAILABLE_CALLING_HOSTS, null);
    if (callingHostSet != null && !callingHostSet.isEmpty()) {
      config.availableCallingHosts = new String[callingHostSet.size()];
      callingHostSet.toArray(config.availableCallingHosts);
    }

    // Load SSL keys, empty is valid here
    val keySet = preferences.getStringSet(FIELD_SERVICE_SSL_KEYS, null);
    // Unlike the host sets, a stored empty key set is applied explicitly as an empty array, so an
    // empty pinning list survives a reload.
    if (keySet != null) {
      config.sslKeys = new String[keySet.size()];
      if (!keySet.isEmpty()) {
        keySet.toArray(config.sslKeys);
      }
    }

    val originalKeySet = preferences.getStringSet(FIELD_ORIGINAL_SERVICE_SSL_KEYS, null);
    if (originalKeySet != null && !originalKeySet.isEmpty()) {
      config.originalServiceSSLKeys = new String[originalKeySet.size()];
      originalKeySet.toArray(config.originalServiceSSLKeys);
    }

    // Load in registration server keys if there is any
    val regServerKeySet = preferences.getStringSet(FIELD_SERVICE_REGISTRATION_KEYS, null);
    if (regServerKeySet != null && !regServerKeySet.isEmpty()) {
      config.registrationKeys = new String[regServerKeySet.size()];
      regServerKeySet.toArray(config.registrationKeys);
    }

    // Load compliance bot data if required
    config.complianceBotEnabled = preferences.getBoolean(FIELD_COMPLIANCE_BOT_ENABLED, false);
    // Bot strings are read only when the stored flag is true; otherwise they stay null.
    if (config.complianceBotEnabled) {
      config.complianceBotServerIDHash = preferences.getString(FIELD_COMPLIANCE_BOT_UNAME, null);
      config.complianceBotAlias = preferences.getString(FIELD_COMPLIANCE_BOT_ALIAS, null);
      config.complianceBotPublicKey = preferences.getString(FIELD_COMPLIANCE_BOT_PUBKEY, null);
    }

    // Load SSO data if required
    config.oidcCompanyID = preferences.getString(FIELD_SSO_COMPANY_ID, "");
    // Meeting URLs default to null when missing.
    config.chimeAPIBaseUrl = preferences.getString(FIELD_CHIME_API_BASE_URL, null);
    config.chimeMeetingsUrl = preferences.getString(FIELD_CHIME_MEETINGS_URL, null);

    // Load password requirements
    config.passwordRegex = preferences.getString(FIELD_PASSWORD_REGEX, "^.{8,}$");
    // Password rules fall back to the same defaults as the constructor.
    config.passwordMinLength = preferences.getInt(FIELD_PASSWORD_MINLENGTH, 8);
    config.passwordLowercase = preferences.getInt(FIELD_PASSWORD_LOWERCASE, 0);
    config.passwordUppercase = preferences.getInt(FIELD_PASSWORD_UPPERCASE, 0);
    config.passwordNumbers = preferences.getInt(FIELD_PASSWORD_NUMBERS, 0);
    config.passwordSymbols = preferences.getInt(FIELD_PASSWORD_SYMBOLS, 0);

    // Mark as loaded
    config.isLoaded = true;

    // isLoaded was set just above, so exists returns true on this path.
    return config;
  }

  /**
   * Writes the persisted fields in one editor and commits synchronously. It then sets the
   * stored-config flag and isLoaded, so a later loadExistingConfiguration reads the data back. The
   * invite fields are not written.
   */
  public void save(Context context) {
    Timber.i("Saving server config to preferences");

    val preferences = SharedPreferencesHelper.getSharedPreferences(context, PREFERENCE_FILE);
    val editor = preferences.edit();

    // Set active server to use
    editor.putString(FIELD_ACTIVE_SERVICE_HOST, getActiveServer());
    // On Android, putString with a null value removes the key, so a null original host is read
    // back as null.
    editor.putString(FIELD_ORIGINAL_SERVICE_HOST, originalServiceHost);

    // Store available server list
    editor.putStringSet(FIELD_AVAILABLE_SERVICE_HOSTS, new HashSet<>(Arrays.asList(availableServiceHosts)));
    // Arrays are stored as HashSets, which drop duplicates and lose ordering. The newest-first
    // order kept by addSSLKey is not kept across a reload.
    editor.putStringSet(FIELD_AVAILABLE_CALLING_HOSTS, new HashSet<>(Arrays.asList(availableCallingHosts)));
    editor.putBoolean(FIELD_USER_MANAGED_CREDENTIALS, canUserManageCredentials());
    editor.putStringSet(FIELD_SERVICE_SSL_KEYS, new HashSet<>(Arrays.asList(getSSLKeys())));
    editor.putStringSet(FIELD_ORIGINAL_SERVICE_SSL_KEYS, new HashSet<>(Arrays.asList(originalServiceSSLKeys)));
    editor.putStringSet(FIELD_SERVICE_REGISTRATION_KEYS, new HashSet<>(Arrays.asList(getRegistrationKeys())));

    // Store registration data
    editor.putString(FIELD_REGISTRATION_TOKEN, getRegistrationToken());
    editor.putBoolean(FIELD_REQUIRE_PHONE_VERIFICATION, requirePhoneVerification());
    editor.putBoolean(FIELD_REQUIRE_EMAIL_VERIFICATION, requireEmailVerification());
    editor.putBoolean(FIELD_REQUIRE_VIDEO_VERIFICATION, requireVideoVerification());
    // Stored through getValue, matching the fromValue read in loadExistingConfiguration.
    editor.putInt(FIELD_USERNAME_MODE, getUsernameMode().getValue());

    // Store identity provider data
    editor.putString(FIELD_SSO_COMPANY_ID, getOIDCNetworkIdentifier());
    // A null URL removes its key, so a reload gives null again rather than an empty string.
    editor.putString(FIELD_CHIME_API_BASE_URL, chimeAPIBaseUrl);
    editor.putString(FIELD_CHIME_MEETINGS_URL, chimeMeetingsUrl);

    // Store WOA data
    editor.putBoolean(FIELD_WOA_FORCE_ENABLE, woaForceEnabled);
    editor.putString(FIELD_WOA_CONFIG, woaConfig);
    editor.putString(FIELD_WOA_CONFIG_V1, woaConfigV1);
    editor.putBoolean(FIELD_PROXY_FORCE_ENABLED, isProxyForceEnabled());
    editor.putBoolean(FIELD_PROXY_ENABLED, isProxyEnabled());
    // Stored as the int id that fromID turns back into a vendor.
    editor.putInt(FIELD_WOA_VENDOR_ID, getVendorId().getId());
    editor.putString(FIELD_PROXY_CONFIG, getProxyConfig());
    editor.putString(FIELD_PROXY_CONFIGV1, getProxyConfigV1());

    // Store compliance bot data if required
    editor.putBoolean(FIELD_COMPLIANCE_BOT_ENABLED, complianceBotEnabled);
    // Bot strings are written only while the bot is enabled, matching the conditional read on
    // load.
    if (complianceBotEnabled) {
      editor.putString(FIELD_COMPLIANCE_BOT_UNAME, complianceBotServerIDHash);
      editor.putString(FIELD_COMPLIANCE_BOT_ALIAS, complianceBotAlias);
      editor.putString(FIELD_COMPLIANCE_BOT_PUBKEY, complianceBotPublicKey);
    }

    // Store password requirements
    editor.putString(FIELD_PASSWORD_REGEX, getPasswordRegex());
    // Password rules are stored under the flat sub-key names, not inside an object.
    editor.putInt(FIELD_PASSWORD_MINLENGTH, getPasswordMinLength());
    editor.putInt(FIELD_PASSWORD_LOWERCASE, getPasswordLowercase());
    editor.putInt(FIELD_PASSWORD_UPPERCASE, getPasswordUppercase());
    editor.putInt(FIELD_PASSWORD_NUMBERS, getPasswordNumbers());
    editor.putInt(FIELD_PASSWORD_SYMBOLS, getPasswordSymbols());

    // Mark as existing
    editor.putBoolean(PREF_STORED_CONFIG, true);

    // Commit immediately
    editor.commit();

    // Mark as loaded
    isLoaded = true;
  }

  /**
   * Empties the preference store with a synchronous commit and deletes its backing file when one
   * is available. The in-memory fields keep their values; only isLoaded turns false.
   */
  public void clear(Context context) {
    Timber.i("Clearing server configuration preferences");

    val preferences = SharedPreferencesHelper.getSharedPreferences(context, PREFERENCE_FILE);
    preferences.edit().clear().commit();

    // The file is known only for CryptoSharedPreferences. For other stores, getConfigurationFile
    // returns null and only the cleared preferences remain.
    File configFile = getConfigurationFile(context);
    if (configFile != null) {
      configFile.delete();
    }

    // Mark as not loaded
    isLoaded = false;
  }

  /* Utility */

  public static File getConfigurationFile(Context context) {
    // Returns the backing file only when the store is a CryptoSharedPreferences, and null
    // otherwise.
    val preferences = SharedPreferencesHelper.getSharedPreferences(context, PREFERENCE_FILE);
    if (preferences instanceof CryptoSharedPreferences) {
      return ((CryptoSharedPreferences) preferences).getPreferencesFile();
    }
    return null;
  }

  /**
   * Fetches a config JSON with a token and optional password, choosing a plain, Psiphon-proxied or
   * Vendor1-proxied Server. It never throws to the caller: every failure becomes a DownloadResult
   * with success false and a localized message, and success carries the config for
   * loadNewConfiguration.
   */
  public static DownloadResult downloadConfigurationFile(Context context, String host, String token,
      List<String> serverKeys, String configPath, String psiphonSponsorId, PsiphonConfigManager psiphonConfigManager,
      String password, String vendor1ConfigHash, String vendor1EncryptedConfigHash, boolean isCertPinningEnabled) {
    // Without a host or a token no request is attempted, and the generic download failure message
    // is returned.
    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(token)) {
      Timber.e("Missing some information to download configuration file");
      return new DownloadResult(false, null,
          context.getResources().getString(R.string.api_registration_fail_deeplink_config_download));
    }

    Timber.i("Downloading configuration file from server");

    // Fix host
    if (!host.contains(PROTOCOL_HTTPS)) {
      Timber.d("Appending HTTPS protocol to server url");
      host = PROTOCOL_HTTPS + host;
    }

    Timber.d("Configuration Server Host: %s", host);
    Timber.d("Configuration File Token: %s", token);
    Timber.i("Configuration Server Certs: %d", serverKeys.size());
    Timber.i("Configuration Path: %s", configPath);

    try {
      // Perform request
      val request = new GetAppConfigRequest(token, password);

      Server server;
      // Vendor1 is used when either Vendor1 hash is non-empty. Otherwise a non-empty Psiphon
      // sponsor id selects Psiphon, and with neither the Server is built without a proxy.
      if ((vendor1ConfigHash.isEmpty() && vendor1EncryptedConfigHash.isEmpty())) {
        // The sponsor id is merged into the default Psiphon JSON before the proxy config is built.
        if (!psiphonSponsorId.isEmpty()) {
          // Get psiphon config string
          val psiphonConfig = getPsiphonConfigString(psiphonSponsorId, psiphonConfigManager);

          // Null means the default Psiphon JSON could not be parsed, and the download is abandoned
          // with the generic message.
          if (psiphonConfig == null) {
            Timber.d("Failed to get psiphon config");
            return new DownloadResult(false, null,
                context.getResources().getString(R.string.api_registration_fail_deeplink_config_download));
          }

          val proxyConfig = new PsiphonProxyConfig(psiphonConfig, isCertPinningEnabled);
          server = new Server(host, isCertPinningEnabled, serverKeys, false, proxyConfig);
        } else {
          server = new Server(host, isCertPinningEnabled, serverKeys);
        }
      } else {
        Timber.d("Vendor 1 config received");

        // The encrypted hash takes precedence and is decrypted with the same password as the
        // request. Otherwise the plain hash is Base64-decoded to text.
        if (!vendor1EncryptedConfigHash.isEmpty()) {
          SelrofenProxyConfig.setProxyConfigV1(SelrofenCryptoIface.cryptoDecryptConfiguration(password,
              Base64Utils.fromBase64(vendor1EncryptedConfigHash)));
        } else {
          SelrofenProxyConfig.setProxyConfigV1(StringsKt.decodeToString(Base64Utils.fromBase64(vendor1ConfigHash)));
        }
        val proxyConfigV1 = SelrofenProxyConfig.getProxyConfigV1();
        // The bootstrap method comes from the decoded config itself, through the shared
        // SelrofenProxyConfig set just above.
        val method = Vendor1ProxyConfig.BootstrapMethod.Companion
            .fromValue(proxyConfigV1.getBootstrapMethod());

        val proxyConfig = new Vendor1ProxyConfig(SelrofenCore.coreContext.getAppClock(),
            SelrofenProxyConfig.INSTANCE.getProxyStorage(), new Vendor1ProxyConfig.S3Config(
                proxyConfigV1.getCustomerId(), proxyConfigV1.getBucketName(), proxyConfigV1.getBucketRegion(),
                proxyConfigV1.getAccessKeyId(), proxyConfigV1.getSecretAccessKey(), proxyConfigV1.getObjectName()),
            proxyConfigV1.getGroupKey(), method, isCertPinningEnabled);
        server = new Server(host, isCertPinningEnabled, serverKeys, false, proxyConfig);
      }

      // Initialize Networkclient for configuration
      val client = SelrofenCore.coreContext.getNetworkClient();
      // The shared network client is pointed at this Server before the config API is called.
      client.initializeConfigApi(server);

      GetAppConfigResponse response;
      // An empty path calls getAppConfig; any other path is passed to getConfigDetails.
      if (configPath.isEmpty()) {
        // blockingGet blocks the calling thread until the response arrives or the call fails.
        response = client.getSelrofenConfigAPI().getAppConfig(request).blockingGet();
      } else {
        response = client.getSelrofenConfigAPI().getConfigDetails(configPath, request).blockingGet();
      }

      // Check if the config was empty
      if (response.getConfigFile().isJsonNull()) {
        // A JSON null body counts as a failed download, not a success.
        Timber.e("Downloaded empty config file");
        return new DownloadResult(false, null,
            context.getResources().getString(R.string.api_registration_fail_deeplink_config_download));
      }

      // No errors, so server has valid config
      Timber.i("Finished downloading config file");
      Timber.d("Downloaded config file: %s", response.getConfigFile().toString());
      // On success the error message is null and config holds the downloaded object.
      return new DownloadResult(true, response.getConfigFile(), null);
    } catch (HttpException e) {
      // Log error to get more details about the server responses
      Timber.e("Fail to download config file %d", e.code());
      com.selrofen.util.ExtensionsKt.logNetworkError(e);

      // Handle errors
      switch (e.code()) {
        // 400 maps to the invalid-token message.
        case 400:
          // Invalid token or its empty
          Timber.d("Registration Token is invalid/missing: %s", token);
          return new DownloadResult(false, null,
              context.getResources().getString(R.string.api_registration_invalid_deeplink_token));
        case 401:
          // Password is either missing or invalid
          Timber.d("Registration Credentials is Invalid. WasEmpty: %s", TextUtils.isEmpty(password));
          // An empty password gives the missing-password message; any other password gives the
          // invalid-password message.
          int stringRef = TextUtils.isEmpty(password) ? R.string.api_registration_missing_deeplink_password
              : R.string.api_registration_invalid_deeplink_password;
          return new DownloadResult(false, null, context.getResources().getString(stringRef));
        // 410 maps to the expired-token message.
        case 410:
          // Token has expired
          Timber.d("Registration Token is expired: %s", token);
          return new DownloadResult(false, null,
              context.getResources().getString(R.string.api_registration_expired_deeplink_token));
        // Other status codes leave the switch and fall through to the generic failure message at
        // the end.
        default:
          Timber.d("Registration Server Error: %d", e.code());
      }
    } catch (Exception e) {
      Timber.e("Fail to download config file");
      com.selrofen.util.ExtensionsKt.logNetworkError(e);

      // Check if we had a network connectivity problem
      if (e.getCause() != null && e.getCause() instanceof UnknownHostException) {
        // Only an UnknownHostException as the direct cause gets the network error message. Other
        // errors get the generic message.
        return new DownloadResult(false, null, context.getResources().getString(R.string.api_error_network));
      }
    }

    // Looks like we had an error
    return new DownloadResult(false, null,
        context.getResources().getString(R.string.api_registration_fail_deeplink_config_download));
  }

  /**
   * Returns the default Psiphon JSON with the sponsor id set, or null if the default text is not a
   * JSON object. put is declared to throw JSONException, hence the throws clause.
   */
  public static String getPsiphonConfigString(String psiphonSponsorId, PsiphonConfigManager psiphonConfigManager)
      throws JSONException {
    JSONObject jsonObject;
    try {
      // The default JSON comes from the caller-supplied manager on each call.
      jsonObject = new JSONObject(psiphonConfigManager.getDefaultPsiphonConfig());
    } catch (JSONException e) {
      Timber.e("Failed to create JSON object");
      return null;
    }

    // Overwrites any sponsor id already present in the default JSON.
    jsonObject.put(FIELD_SPONSOR_ID, psiphonSponsorId);

    return jsonObject.toString();
  }

  /* Helper Classes */

  public static class DownloadResult {
    /**
     * True only on the success path, where config is set and errorMessage is null.
     */
    public boolean success;
    /**
     * The downloaded config object; null on every failure path.
     */
    public JsonObject config;
    /**
     * Localized text for the user; null on success.
     */
    public String errorMessage;

    /**
     * Stores the three values as given, without checking them.
     */
    public DownloadResult(boolean success, JsonObject config, String errorMessage) {
      this.success = success;
      this.config = config;
      this.errorMessage = errorMessage;
    }
  }

  /**
   * Supplies the default Psiphon JSON text that getPsiphonConfigString parses and extends.
   */
  public interface PsiphonConfigManager {
    public String getDefaultPsiphonConfig();
  }
}
