/*
 * Data-free loading state among the register-user statuses.
 */
package com.selrofen.enterprise.newonboarding

class RegisterUserLoading : OnboardingRegisterUserStatus()
