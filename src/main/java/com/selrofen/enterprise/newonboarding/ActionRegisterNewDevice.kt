package com.selrofen.enterprise.newonboarding

/**
 * A registered user signs in on this device with the account password.
 */
class ActionRegisterNewDevice(val email: String, val password: String) : NewOnboardingActionEvent()
