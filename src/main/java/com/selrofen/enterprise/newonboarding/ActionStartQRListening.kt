/*
 * Action to start QR listening, whose restart flag defaults to false.
 */
package com.selrofen.enterprise.newonboarding

class ActionStartQRListening(val restart: Boolean = false) : NewOnboardingActionEvent()
