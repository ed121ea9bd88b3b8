/*
 * Reply to pushing a new device that holds only the API code.
 */
package com.selrofen.networking.model

class PushNewDeviceResponse(apiCode: Int) : SelrofenResponse(apiCode)
