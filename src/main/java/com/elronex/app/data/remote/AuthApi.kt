package com.elronex.app.data.remote

import com.elronex.app.data.remote.dto.AuthResponse
import com.elronex.app.data.remote.dto.UpdateProfileRequest
import com.elronex.app.data.remote.dto.UserDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST

interface AuthApi {
    @POST("api/auth/login")
    suspend fun login(@Body body: Map<String, @JvmSuppressWildcards Any?>): AuthResponse

    @POST("api/auth/register")
    suspend fun register(@Body body: Map<String, @JvmSuppressWildcards Any?>): AuthResponse

    @POST("api/auth/google")
    suspend fun loginWithGoogle(@Body body: Map<String, @JvmSuppressWildcards Any?>): AuthResponse

    @POST("api/auth/apple")
    suspend fun loginWithApple(@Body body: Map<String, @JvmSuppressWildcards Any?>): AuthResponse

    @GET("api/me")
    suspend fun me(): UserDto

    @PATCH("api/me")
    suspend fun patchMe(@Body body: UpdateProfileRequest): UserDto

    @POST("api/me/pro-welcome")
    suspend fun requestProWelcome(): UserDto

    @HTTP(method = "DELETE", path = "api/me", hasBody = true)
    suspend fun deleteAccount(@Body body: Map<String, @JvmSuppressWildcards Any?>)
}
