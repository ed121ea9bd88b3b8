/*
 * Builds the ChimeRestAPI that BaseNetworkClient obtains through createAPI, pointing Retrofit at
 * the configured server's base URL and sending requests through the given OkHttpClient. One Moshi
 * instance is built per client and reused by every API it creates.
 */
package com.selrofen.networking.meetings

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.selrofen.networking.BaseNetworkClient
import com.selrofen.networking.HttpClientFactory
import com.selrofen.networking.NetworkConfiguration
import com.selrofen.networking.converter.NullToEmptyStringFactory
import com.selrofen.networking.converter.SelrofenResultCallAdapterFactory
import java.util.Date
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ChimeNetworkClient(
    httpClientFactory: HttpClientFactory
) : BaseNetworkClient<ChimeRestAPI>(httpClientFactory) {
    private val moshi = provideMoshi()
    override fun createAPI(httpClient: OkHttpClient, networkConfiguration: NetworkConfiguration): ChimeRestAPI {
        // Retrofit tries converter factories in the order they were added, so the scalars
        // converter handles plain String and primitive bodies before Moshi sees them.
        val retrofit = Retrofit.Builder()
            .baseUrl(networkConfiguration.server.baseURL)
            .client(httpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(SelrofenResultCallAdapterFactory())
            .build()
        return retrofit.create(ChimeRestAPI::class.java)
    }

    companion object {
        /**
         * Adapters added first take precedence, so the null-to-empty-string factory is consulted
         * before the Date adapter, and addLast keeps the reflective Kotlin factory as the fallback
         * for types nothing else claims.
         */
        private fun provideMoshi(): Moshi =
            Moshi.Builder()
                .add(NullToEmptyStringFactory())
                .add(Date::class.java, Rfc3339DateJsonAdapter())
                .addLast(KotlinJsonAdapterFactory())
                .build()
    }
}
