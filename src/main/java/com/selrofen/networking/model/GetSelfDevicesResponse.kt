/*
 * Response listing SelfDevice entries. The list defaults to empty and apiCode to zero.
 */
package com.selrofen.networking.model

class GetSelfDevicesResponse(
    val devices: List<SelfDevice> = emptyList(),
    apiCode: Int = 0 ) : SelrofenResponse(apiCode)
