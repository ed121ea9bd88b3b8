/*
 * Holds one user's identity and key material, and builds the networking User from it.
 */
package com.selrofen.registration.model

import com.selrofen.networking.model.User
import com.selrofen.utils.Base64Utils

data class UserData(val productCode: Int,
                    val username: String,
                    val usernameHash: String,
                    val publicSigningKey: ByteArray,
                    val privateSigningKey: ByteArray,
                    val recoveryKey: ByteArray,
                    val recoveryData: ByteArray,
                    val rootKeys: ByteArray) {
    /**
     * Only publicSigningKey and recoveryData go into the User, each Base64-encoded. The private,
     * recovery and root keys are left out.
     */
    fun toUser(): User {
        return User(productCode, username, usernameHash,
            Base64Utils.toBase64String(publicSigningKey),
            Base64Utils.toBase64String(recoveryData))
    }
}
