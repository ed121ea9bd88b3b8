package com.selrofen.di

import android.content.Context
import com.selrofen.sdk.SelrofenCipher
import com.selrofen.sdk.SelrofenContextFactory
import com.selrofen.sdk.SelrofenDevice
import com.selrofen.sdk.SelrofenKeyGenerator
import com.selrofen.sdk.SelrofenProduct
import com.selrofen.sdk.SelrofenSDK
import com.selrofen.sdk.SelrofenSDKCipher
import com.selrofen.sdk.SelrofenSDKContextFactory
import com.selrofen.sdk.SelrofenSDKDevice
import com.selrofen.sdk.SelrofenSDKKeyGenerator

/**
 * A module that provides instances of SDK-dependent types (object instances and device info) for injection
 */
interface SelrofenSDKModule {

    val product: SelrofenProduct

    val device: SelrofenDevice

    val cipher: SelrofenCipher

    val keyGenerator: SelrofenKeyGenerator

    val contextFactory: SelrofenContextFactory

    companion object {
        /**
         * Creates and returns an instance of SelrofenSDKModule with the corresponding product.
         */
        fun create(context: Context, product: SelrofenProduct): SelrofenSDKModule {
            // Every call builds a new module, and each one runs the SDK initialization again.
            return Impl(context, product)
        }
    }

    /**
     * A default implementation of [SelrofenSDKModule].
     *
     * @property context the context used to create the device
     * @property product the product being built
     */
    private class Impl(
        private val context: Context,
        override val product: SelrofenProduct
    ) : SelrofenSDKModule {

        /**
         * The SDK is initialized with the product when the module is built, so it is set up before
         * any device, cipher or factory below is created.
         */
        init {
            SelrofenSDK.initialize(product)
        }

        /**
         * The device is created once, on first access, and the same instance is returned after
         * that.
         */
        private val deviceLazy: SelrofenDevice by lazy {
            SelrofenSDKDevice(context)
        }

        override val device: SelrofenDevice
            get() = deviceLazy

        /**
         * This getter and keyGenerator build a new instance on every read, so callers holding one
         * do not share it.
         */
        override val cipher: SelrofenCipher
            get() = SelrofenSDKCipher()

        override val keyGenerator: SelrofenKeyGenerator
            get() = SelrofenSDKKeyGenerator()

        /**
         * Each read builds a new factory from a fresh cipher and the single shared device.
         */
        override val contextFactory: SelrofenContextFactory
            get() = SelrofenSDKContextFactory(cipher, device)
    }
}
