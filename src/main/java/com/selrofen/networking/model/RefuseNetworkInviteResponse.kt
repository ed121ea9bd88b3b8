/*
 * Reply to refusing network invites that holds only the API code.
 */
package com.selrofen.networking.model

class RefuseNetworkInviteResponse(apiCode: Int) : SelrofenResponse(apiCode)
