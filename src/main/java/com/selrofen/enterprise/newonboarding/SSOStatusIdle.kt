/*
 * SSO status with no properties; as a plain class, two instances are never equal.
 */
package com.selrofen.enterprise.newonboarding

class SSOStatusIdle : OnboardingSSOStatus()
