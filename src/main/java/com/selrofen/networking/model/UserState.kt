package com.selrofen.networking.model

/**
 * @param value This is the server value for determining the login mode
 */
enum class UserState(val value: Int) {
  /**
   * Each constant carries the exact integer the server sends for that login mode.
   */
  NOT_REGISTERED(0),
  REGISTERED_EMAIL(1),
  REGISTERED_SSO(2);
}
