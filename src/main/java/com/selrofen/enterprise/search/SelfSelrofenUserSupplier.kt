/*
 * Supplies the self user by calling SelrofenUser.getSelfUser() again on each invocation.
 */
package com.selrofen.enterprise.search

internal object SelfSelrofenUserSupplier : kotlin.jvm.functions.Function0<com.lanbetro.selrofen.SelrofenUser> {
  override operator fun invoke(): com.lanbetro.selrofen.SelrofenUser = com.lanbetro.selrofen.SelrofenUser.getSelfUser()
}
