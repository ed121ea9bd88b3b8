package com.selrofen.initialization

/**
 * The starting point for the initialization of the application.
 */
interface SelrofenInitializer {

    /**
     * Indicates if initialization has finished for the current application.
     */
    fun isInitialized(): Boolean

    /**
     * Initializes the current application.
     */
    fun initializeApplication()
}
