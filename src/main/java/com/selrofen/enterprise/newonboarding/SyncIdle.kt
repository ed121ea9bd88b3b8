/*
 * Sync status subtype declaring no properties; only its class tells it apart.
 */
package com.selrofen.enterprise.newonboarding

class SyncIdle : OnboardingSyncStatus()
