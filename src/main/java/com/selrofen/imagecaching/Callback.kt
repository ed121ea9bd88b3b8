package com.selrofen.imagecaching

/**
 * Told on the main thread whether an image could be loaded into its view.
 */
interface Callback {
    fun onSuccess()
    fun onError()
}
