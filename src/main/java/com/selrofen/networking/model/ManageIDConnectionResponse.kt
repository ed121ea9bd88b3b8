package com.selrofen.networking.model

/**
 * ManageIDConnectionResponse
 *
 * This is the response of the manageIDConnectionRequest
 */
class ManageIDConnectionResponse(apiCode: Int) : SelrofenResponse(apiCode)
