/*
 * Declares an initializer that can also hand out the app's SelrofenAppContext.
 */
package com.selrofen.enterprise

import com.selrofen.enterprise.di.SelrofenAppContext
import com.selrofen.initialization.SelrofenInitializer

internal interface AppHelper : SelrofenInitializer {
    fun getSelrofenContext(): SelrofenAppContext
}
