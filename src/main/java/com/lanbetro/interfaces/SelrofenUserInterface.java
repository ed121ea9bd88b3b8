package com.lanbetro.interfaces;

import android.graphics.Bitmap;

import com.lanbetro.selrofen.UserSource;
import com.lanbetro.selrofen.SelrofenAccountType;
import com.lanbetro.selrofen.SelrofenApp;
import com.lanbetro.selrofen.SelrofenUserValidatorResult;
import com.lanbetro.selrofen.SelrofenUserVerificationStatus;
import com.selrofen.status.UserPresence;

import java.security.InvalidParameterException;

/**
 * A contact, or the local user when isSelf is true. Profile, network, apps and crypto data stay in
 * memory until save.
 */
public interface SelrofenUserInterface {

    /**
     * The source is set as a string here but read back as a UserSource.
     */
    void setSource(String source);

    /** (Returns the server ID hash)
     *
     * @return String - server ID hash */
    String getServerIdHash();

    /** (Returns the domain of the user)
     *
     * @return String - user domain */
    String getDomain();

    /** (Sets the domain of the user)
     * @param domain */
    void setDomain(String domain);

    /** (Returns the network ID)
     * @return String - network ID */
    String getNetworkID();

    /** (sets the network id)
     * @param userID */
    void setNetworkID(String userID);

    /**
     * Network flag and cross-boundary flag are separate ints.
     */
    int getNetworkFlag();

    /** (Returns the cross-boundary flag for this user)
     * @return int - cross boundary flag */
    int getCrossBoundary();

    /** (Sets the cross-boundary flag for this user)
     * @param crossBoundary */
    void setCrossBoundary(int crossBoundary);

    /** (Returns ID of the user)
     *
     * @return int - user ID */
    int getID();

    void setHasDevices(boolean hasDevices);
    boolean hasDevices();

    UserSource getUserSource();

    boolean isVerified();

    boolean isRecent();

    boolean isSuspended();

    /** (Returns user name)
     *
     * @return String - desired user name */
    String getUserName();
    /**
     * May throw InvalidParameterException when the value is rejected.
     */
    void setUserName(String userName)throws InvalidParameterException;
    String getCountryCode();
    void setCountryCode(String countryCode);
    String getPhoneNumber();
    void setPhoneNumber(String phoneNumber);

    /** (Returns image of this user)
     *
     * @return Bitmap - user image bitmap */
    Bitmap getUserImage();
    byte[] getUserImageRaw();

    /** (sets image of this user)
     *
     * @param bmpUserImage */
    void setUserImage(Bitmap bmpUserImage)throws InvalidParameterException;

    /** Set flag for whether user is active or not.
     *
     * @param isActive
     */
    void setIsActive(boolean isActive);

    long getLastRefreshTime();

    void setLastRefreshTime(long lastRefreshTime);

    /**
     * Records a message time. getLastMessaged reads it back.
     */
    void setLastMessaged();

    long getTimeSeen();

    /**
     * markAsSeen records the current time as the time seen, and getTimeSeen returns it.
     */
    void markAsSeen();

    long getLastActivityTime();
    void setLastActivityTime(long lastActivityTime);

    /** Returns whether user is active or not.
     *
     * @return Boolean
     */
    boolean isActive();

    /** Returns whether user is hidden.
     *
     * @return Boolean
     */
    boolean isHidden();

    /** Sets whether user is hidden.
     *
     */
    void setIsHidden(boolean hidden);

    /** Returns whether user is muted or not.
     *
     * @return Boolean
     */
    boolean isMuted();

    /** Sets whether user is muted or not.
     *
     * @param muted
     */
    void setMuted(boolean muted);
    /** Returns whether user is blocked or not.
     *
     * @return Boolean
     */
    boolean isBlocked();


    void setIsNew(boolean isNew);

    /** Returns whether user is new or not.
     *
     * @return Boolean
     */
    boolean isNew();

    /** Sets whether user is blocked or not.
     *
     * @param blocked
     */
    void setBlocked(boolean blocked);

    /** Sets whether user is a bot.
     *
     */
    void setIsBot(boolean isBot);

    boolean isBot();

    /** Sets whether user is a retention bot.
     *
     */
    void setIsRetentionBot(boolean isRetentionBot);

    /**
     * Retention bot has its own flag, separate from isBot.
     */
    boolean getIsRetentionBot();

    boolean isFailed();

    boolean getNeedsProfileUpdate();

    void setNeedsProfileUpdate(boolean needsProfileUpdate);

    /** Returns flag for user being starred.
     * @return whether or not user is starred
     */
    boolean getIsStarred();

    /** Sets flag for user being starred. */
    void setIsStarred(boolean isStarred);

    long getCRSVersion();

    void setCRSVersion(long cRSVersion);

    void setIsSuspended(boolean isSuspended);

    /**
     * Presence depends on the last message timestamp the caller passes in.
     */
    UserPresence getPresenceStatus(long lastMessageTimestamp);

    void setUserVerificationStatus(SelrofenUserVerificationStatus verificationStatus);

    /** Returns the user's verification status.
     *
     * @return verification status.
     */
    SelrofenUserVerificationStatus getUserVerificationStatus();

    /**
     * The verification status is also available as a raw int, next to the enum getter.
     */
    int getVerificationStatus();

    /**
     * The account type is set as an int but returned as an enum.
     */
    SelrofenAccountType getAccountType();

    void setAccountType(int accountType);

    boolean isSelf();

    boolean isInNetwork();

    boolean isUnverified();

    boolean isGuestUser();

    boolean isNonFederated();

    void setIsNonFederated(boolean value);

    /*************************************************
     * Cryptography
     *************************************************/
    byte[] getUserIDSecure();

    byte[] getUserNameSecure();
    byte[] getUserAliasSecure();
    byte[] getUSPSecure();
    byte[] getUserSKeySecure();

    byte[] getUserImageSec();

    String getPrimaryName();
    String getUserIDHash();

    /**
     * The signing key hash comes from the stored signing key. When you change the key, check which
     * hashes depend on it.
     */
    byte[] getUserSigningKeyHash();

    void setUserSigningKey(byte[] userSigningKey);

    byte[] getUserSigningKey();

    /**
     * The security level is a raw int, compared against the convo's lowest security level.
     */
    void setSecurityLevel(int securityLevel);

    int getSecurityLevel();

    void setCustomName(String customName);

    String getCustomName();

    /*************************************************
     * Apps
     *************************************************/

    void loadApps();

    SelrofenApp getAppWithID(String appID);

    /**
     * Validator apps form their own set, managed by the add and remove methods below.
     */
    SelrofenApp findValidatorApp(String appID);

    SelrofenApp[] getApps();

    SelrofenApp[] getValidatorApps();

    /**
     * Adding an app returns the app instance the user holds.
     */
    SelrofenApp addApp(SelrofenApp selrofenDevice);

    void addValidatorApp(SelrofenApp selrofenDevice);

    void removeValidatorApp(SelrofenApp selrofenDevice);

    /**
     * Clears key data for the apps but keeps the user.
     */
    void clearAppKeyInfo();

    void clearSuspendedApps();

    String getUserAlias();
    String getUserAliasHash();


    /*************************************************
     * Persist to db
     *************************************************/

    boolean save();

    boolean delete();

    boolean equals(Object object);

    /**
     * Reloads fields from storage, discarding unsaved changes in memory.
     */
    void refreshFromDB();


    long getLastMessaged();

    /*************************************************
     * Other User Sync
     *************************************************/

    boolean refreshUserWithQueryResult(SelrofenUserValidatorResult queryResult);


}
