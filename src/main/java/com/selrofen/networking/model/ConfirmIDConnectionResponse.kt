/*
 * Reply to an ID confirmation that carries only the API code.
 */
package com.selrofen.networking.model

class ConfirmIDConnectionResponse(apiCode: Int): SelrofenResponse(apiCode)
