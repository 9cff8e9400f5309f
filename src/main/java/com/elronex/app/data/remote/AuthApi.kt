/*
 * Declares the Retrofit endpoints for signing in, the signed-in user's own account, password reset
 * and change, and partner applications. Most request bodies are untyped maps, so their field names
 * are fixed by callers, not by this interface. The four sign-in calls answer an AuthResponse,
 * while the account calls that answer anything answer the updated UserDto. @JvmSuppressWildcards
 * keeps the map's value type as Any? instead of a wildcard for Retrofit's converter.
 */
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

    /** Password reset: the server sends a code to the e-mail, checks it, then takes the new password. */
    @POST("api/auth/password-reset/request")
    suspend fun requestPasswordReset(@Body body: Map<String, @JvmSuppressWildcards Any?>)

    @POST("api/auth/password-reset/verify")
    suspend fun verifyPasswordResetCode(@Body body: Map<String, @JvmSuppressWildcards Any?>)

    @POST("api/auth/password-reset/confirm")
    suspend fun resetPassword(@Body body: Map<String, @JvmSuppressWildcards Any?>)

    @POST("api/me/password")
    suspend fun changePassword(@Body body: Map<String, @JvmSuppressWildcards Any?>): UserDto

    /** A dive centre's or shop's partner application; the answer carries the server's "message". */
    @POST("api/partner-applications")
    suspend fun submitPartnerApplication(@Body body: Map<String, @JvmSuppressWildcards Any?>): Map<String, @JvmSuppressWildcards Any?>
}
