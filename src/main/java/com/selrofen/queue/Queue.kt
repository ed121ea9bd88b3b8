/*
 * Lets items be submitted and later cancelled by their id.
 */
package com.selrofen.queue

interface Queue<Id, Model : Queue.Input<Id>> {
    interface Input<Id> {
        val id: Id
    }

    fun submit(item: Model)

    fun cancel(id: Id): Boolean
}
