/*
 * Data-free idle state among the register-user statuses.
 */
package com.selrofen.enterprise.newonboarding

class RegisterUserIdle : OnboardingRegisterUserStatus()
