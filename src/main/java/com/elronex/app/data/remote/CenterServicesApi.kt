/*
 * Declares Retrofit create, read, update and delete calls over the signed-in admin's centre
 * services, where create and update send and answer a whole CenterServiceDto.
 */
package com.elronex.app.data.remote

import com.elronex.app.data.remote.dto.CenterServiceDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The signed-in admin's dive-centre services. */
interface CenterServicesApi {
    /**
     * includeInactive is always sent, so each caller states explicitly whether inactive services
     * come back.
     */
    @GET("api/center-services")
    suspend fun listServices(@Query("includeInactive") includeInactive: Boolean): List<CenterServiceDto>

    @POST("api/center-services")
    suspend fun createService(@Body body: CenterServiceDto): CenterServiceDto

    @PATCH("api/center-services/{id}")
    suspend fun updateService(@Path("id") id: String, @Body body: CenterServiceDto): CenterServiceDto

    @DELETE("api/center-services/{id}")
    suspend fun deleteService(@Path("id") id: String)
}
