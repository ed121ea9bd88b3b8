/*
 * Holds the light set of user fields read from the table together with the repository that created
 * it, so the full user and its avatar can be fetched by idHash when needed.
 */
package com.selrofen.repository

import android.graphics.Bitmap
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.util.Optional
import io.reactivex.rxjava3.core.Single

class SelrofenUserStub internal constructor(
    private val userRepository: UserRepository,
    val idHash: String,
    val alias: String,
    val fullName: String?,
    val customName: String?
) {
    fun getUser(): Single<Optional<SelrofenUserInterface>> = userRepository.getByServerIDHash(idHash)

    fun getUserAvatar(): Single<Optional<Bitmap>> = getUser().map { Optional(it.value?.userImage) }

    /**
     * Custom name wins, then full name, then alias; customName "" with fullName "Ann" gives "Ann".
     */
    fun getPrimaryName() = when {
        customName.isNullOrEmpty().not() -> customName!!
        fullName.isNullOrEmpty().not() -> fullName!!
        else -> alias
    }
}
