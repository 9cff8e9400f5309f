/*
 * Declares one Retrofit call that fetches a shop's public page by id from the v1 path.
 */
package com.elronex.app.data.remote

import com.elronex.app.data.remote.dto.ShopV1Response
import retrofit2.http.GET
import retrofit2.http.Path

/** A shop's public page. */
interface ShopsApi {
    @GET("api/v1/shops/{id}")
    suspend fun getShop(@Path("id") id: String): ShopV1Response
}
