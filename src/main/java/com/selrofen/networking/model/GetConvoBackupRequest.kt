package com.selrofen.networking.model

/**
 * Carries no fields of its own; everything sent comes from SelrofenSessionRequest.
 */
class GetConvoBackupRequest : SelrofenSessionRequest()
