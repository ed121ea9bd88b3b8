package com.selrofen.networking.model

/**
 * Carries only the API code passed to SelrofenResponse.
 */
class SetConvoBackupResponse(apiCode: Int) : SelrofenResponse(apiCode)
