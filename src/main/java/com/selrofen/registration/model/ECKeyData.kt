/*
 * Wraps one elliptic-curve key with its id and signature; toECKey exports the id, public key and
 * signature but not the private key.
 */
package com.selrofen.registration.model

import com.selrofen.networking.model.ECKey
import com.selrofen.utils.Base64Utils

data class ECKeyData (
        val id: Long,
        val publicKey: ByteArray,
        val privateKey: ByteArray,
        val signature: ByteArray
){
    fun toECKey(): ECKey {
        return ECKey(id,
                Base64Utils.toBase64String(publicKey),
                Base64Utils.toBase64String(signature))
    }
}
