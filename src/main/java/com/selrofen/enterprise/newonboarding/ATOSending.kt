/*
 * ATO send state holding no data, marking a send as under way.
 */
package com.selrofen.enterprise.newonboarding

class ATOSending : OnboardingATOSendStatus()
