/*
 * Plain id, vGroupId and timestamp record; not a MessageModel subclass.
 */
package com.selrofen.enterprise.messages.model

data class FakeControlMessageModel(
    val id: Int,
    val vGroupId: String,
    val timestamp: Long
)
