/*
 * ATO send state holding no data, used before a send begins.
 */
package com.selrofen.enterprise.newonboarding

class ATOSendIdle : OnboardingATOSendStatus()
