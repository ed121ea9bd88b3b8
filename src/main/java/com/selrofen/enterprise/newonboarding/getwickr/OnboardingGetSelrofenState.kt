/*
 * Holds no data; it only fills the base classes' state type parameter.
 */
package com.selrofen.enterprise.newonboarding.getwickr

class OnboardingGetSelrofenState()
