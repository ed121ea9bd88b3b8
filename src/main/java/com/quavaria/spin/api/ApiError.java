/*
 * Wraps a server error as a Code plus the raw message text. The string constructor maps one of
 * five known text reasons through translatePopNetError, the int constructor looks the number up
 * with Code.searchByCode, and the third takes a Code directly. errorCode can end up null: any
 * unrecognised text gives null, and a numeric 0 gives null rather than NOT_AN_ERROR.
 */
package com.quavaria.spin.api;

public class ApiError {

  /**
   * These must stay compile-time constants because translatePopNetError uses them as switch case
   * labels.
   */
  private final static String DEVICE_CANNOT_BE_PAIRED = "devices_cannot_be_paired";

  private final static String MAXIMUM_USERS_IN_ROOM = "maximum_users_in_room";

  private final static String MAXIMUM_DEVICE_PER_USER = "maximum_device_per_user";

  private final static String EVENTID_MISMATCH = "eventId_mismatch";

  private final static String SHUTTING_DOWN = "shutting_down";


  /**
   * Negative values belong to the five text reasons translated from strings; the others are
   * numeric server codes looked up by searchByCode.
   */
  public enum Code {
    NOT_AN_ERROR(0),
    ERROR_UNKNOWN(Integer.MAX_VALUE),

    MAXIMUM_USERS_IN_ROOM(-1000),
    MAXIMUM_DEVICE_PER_USER(-1001),
    DEVICE_CANNOT_BE_PAIRED(-1002),
    EVENTID_MISMATCH(-1003),
    SHUTTING_DOWN(-1004),

    UNSUPPORTED_BROWSER(1),
    FAILED_TO_CREATE_SESSION(2),
    ACCOUNT_EXPIRATION(4),

    USER_INVALID_LOGIN(1000),
    USER_INVALID_PASSWORD(1001),
    USER_INVALID_NAME(1002),
    USER_INVALID_AVATAR(1003),
    USER_INVALID_USER_ID(1004),
    USER_INVALID_FACEBOOK_ID(1005),
    USER_INVALID_APN_TOKEN(1006),
    USER_INVALID_AUTH_TOKEN(1007),
    USER_INVALID_ROLE_ID(1008),

    USER_ALREADY_REGISTERED(1200),
    USER_AUTH_FAILED(1201),
    USER_ACCOUNT_BLOCKED(1202),
    USER_ACCOUNT_NOT_VERIFIED(1203),
    USER_PASSWORD_CHANGE_FAILED(1204),
    USER_ADMIN_STATUS_FAILED(1205),
    USER_PROFILE_CHANGE_FAILED(1206),
    USER_NO_SUCH_USER(1207),
    USER_NO_SUCH_TEMPLATE(1208),
    USER_TEMPLATE_FAILURE(1209),
    USER_BLOCK_STATUS_FAILED(1210),
    USER_VERIFICATION_FAILED(1211),
    USER_NO_GUEST_ACCESS(1212),
    USER_ROLE_CHANGE_FAILED(1213),
    USER_INVALID_PROMOCODE(1214),
    USER_FAILED_TO_DELETE(1215),
    USER_AUTHENTICATION_BAD_PASSWORD(1216),

    SOCIALAUTH_WRONG_BACKEND(1220),
    SOCIALAUTH_MISSING_BACKEND(1221),
    SOCIALAUTH_NOT_ALLOWED_TO_DISCONNECT(1222),
    SOCIALAUTH_PROCESS_EXCEPTION(1223),
    SOCIALAUTH_FAILED(1224),
    SOCIALAUTH_CANCELED(1225),
    SOCIALAUTH_UNKNOWN_ERROR(1226),
    SOCIALAUTH_MISSING_PARAMETERS(1227),
    SOCIALAUTH_STATE_MISSING(1228),
    SOCIALAUTH_STATE_FORBIDDEN(1228),
    SOCIALAUTH_ALREADY_ASSOCIATED(1229),
    SOCIALAUTH_TOKEN_REVOKED(1230),
    SOCIALAUTH_FORBIDDEN(1231),
    SOCIALAUTH_INVALID_EMAIL(1232),
    SOCIALAUTH_NO_SUCH_ACCOUNT(1240),
    SOCIALAUTH_SHADOW_ACCOUNT(1240),
    SOCIALAUTH_SERVICE_UNAVAILABLE(1241),
    SOCIALAUTH_GENERIC_FAILURE(1242),
    SOCIALAUTH_LOGIN_REDIRECT(1245),
    SOCIALAUTH_PASSWORD_REQUIRED(1246),
    SOCIALAUTH_LOGIN_REDIRECT_2(1247),

    LINK_INCORRECT_SIGNATURE(1400),

    USER_CANT_CREATE_SUBSCRIPTION(1600),
    USER_UNKNOWN_CREDIT_CARD_TOKEN(1601),
    USER_FAILED_TO_CREATE_CREDIT_CARD(1602),
    USER_FAILED_TO_UPDATE_SUBSCRIPTION(1603),
    USER_CONCURRENT_SUBSCRIPTION_OPERATION(1604),
    USER_SUBSCRIPTION_ALREADY_EXISTS(1605),
    USER_CANT_UPDATE_SUBSCRIPTION(1606),
    USER_ADD_EMAIL_FAILED(1607),
    USER_REMOVE_EMAIL_FAILED(1608),
    USER_PRIMARY_LOGIN_CHANGE_FAILED(1609),
    MEETING_NOT_FOUND(1700),
    MEETING_ID_ALREADY_IN_USE(1701),
    MISSING_MEETING_ID(1702),
    WRONG_APP_KEY_OR_SECRET(2000);

    private Integer code;

    Code(int code) {
      this.code = code;
    }

    public Integer getCode() {
      return code;
    }

    public String getName() {
      return name();
    }

    public static Code searchByCode(int code) {

      // Zero yields null, not NOT_AN_ERROR, so errorCode is null for a success code.
      if (code == 0) {
        return null;
      }

      // values() is in declaration order and the first match wins, so 1240 returns
      // SOCIALAUTH_NO_SUCH_ACCOUNT and 1228 returns SOCIALAUTH_STATE_MISSING, never their later
      // twins.
      for (Code current : values()) {
        // getCode() returns an Integer, which is unboxed here, so this compares values rather than
        // references.
        if (current.getCode() == code) {
          return current;
        }
      }

      // Any nonzero code not in the table, e.g. 9999, falls through to ERROR_UNKNOWN.
      return ERROR_UNKNOWN;
    }
  }

  /**
   * May be null after either lookup constructor; check before use.
   */
  public final Code errorCode;

  public final String rawErrorMessage;

  public ApiError(String errorMessage) {
    this.rawErrorMessage = errorMessage;
    this.errorCode = translatePopNetError(errorMessage);
  }

  public ApiError(int errorCode, String errorMessage) {
    this.rawErrorMessage = errorMessage;
    this.errorCode = Code.searchByCode(errorCode);
  }

  public ApiError(Code errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.rawErrorMessage = errorMessage;
  }

  public static Code translatePopNetError(String rawErrorCode) {

    // Switching on a null String throws NullPointerException, so the one-argument constructor
    // needs a non-null message.
    switch (rawErrorCode) {
      case MAXIMUM_USERS_IN_ROOM: {
        return Code.MAXIMUM_USERS_IN_ROOM;
      }
      case MAXIMUM_DEVICE_PER_USER: {
        return Code.MAXIMUM_DEVICE_PER_USER;
      }
      case DEVICE_CANNOT_BE_PAIRED: {
        return Code.DEVICE_CANNOT_BE_PAIRED;
      }
      case EVENTID_MISMATCH: {
        return Code.EVENTID_MISMATCH;
      }
      case SHUTTING_DOWN: {
        return Code.SHUTTING_DOWN;
      }
      // Text outside the five reasons maps to null, not ERROR_UNKNOWN.
      default: {
        return null;
      }

    }

  }

}
