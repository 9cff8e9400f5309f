/*
 * Builds the app's shared dependencies once: the token store, Gson, two OkHttp clients, Retrofit
 * API proxies made on first use, and two lazy repositories. Every API call passes through
 * rootAndToken, which sends it to the stored root and adds the stored bearer token. A 401 on a
 * request that carried a token reaches refresher, which posts the refresh token through
 * plainClient, saves the new session and retries once. Repositories receive this graph and reach
 * the APIs, TokenStore and Gson through it.
 */
package com.elronex.app

import android.app.Application
import com.elronex.app.data.AuthRepository
import com.elronex.app.data.ExploreRepository
import com.elronex.app.data.local.TokenStore
import com.elronex.app.data.remote.AuthApi
import com.elronex.app.data.remote.BookingApi
import com.elronex.app.data.remote.CenterServicesApi
import com.elronex.app.data.remote.ChatApi
import com.elronex.app.data.remote.ExploreApi
import com.elronex.app.data.remote.FeedApi
import com.elronex.app.data.remote.InventoryApi
import com.elronex.app.data.remote.LogbookApi
import com.elronex.app.data.remote.MediaApi
import com.elronex.app.data.remote.NotificationsApi
import com.elronex.app.data.remote.PushApi
import com.elronex.app.data.remote.ReviewsApi
import com.elronex.app.data.remote.ShopsApi
import com.elronex.app.data.remote.SocialApi
import com.elronex.app.data.remote.SupportApi
import com.elronex.app.data.remote.TripsApi
import com.elronex.app.data.remote.dto.AuthResponse
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The app's single object graph: the stores, the HTTP client, the API interfaces and the repositories. */
class AppGraph(val application: Application) {
    /**
     * Holds the tokens, the user JSON and the API root; the interceptor and the refresher read and
     * write it on OkHttp's threads through runBlocking.
     */
    val tokenStore = TokenStore(application)
    val gson = Gson()

    /** Sends each request to the current API root (tokenStore.getRootBaseUrl) with the session's bearer token. */
    private val rootAndToken = Interceptor { chain ->
        val root = runBlocking { tokenStore.getRootBaseUrl() }.toHttpUrl()
        val old = chain.request()
        // Only scheme, host and port come from the root; the path and query stay as written, so
        // the refresher's localhost address is redirected in the same way.
        val url = old.url.newBuilder().scheme(root.scheme).host(root.host).port(root.port).build()
        val builder = old.newBuilder().url(url)
        // A request that already has Authorization is left alone, which is how the refresher's
        // retry keeps its new token when it passes through here again. NO_AUTH marks a call that
        // must go without a token, such as the refresh.
        if (old.header("Authorization") == null && old.header(NO_AUTH) == null) {
            // With no stored token, or a blank one, no header is added, and a 401 on such a
            // request gets no refresh because the refresher only acts on requests that carry
            // Authorization.
            runBlocking { tokenStore.getAccessToken() }?.takeIf { it.isNotBlank() }
                ?.let { builder.header("Authorization", "Bearer $it") }
        }
        chain.proceed(builder.removeHeader(NO_AUTH).build())
    }

    /**
     * On 401 to a signed-in request, refreshes the tokens once and retries; when the refresh is refused, the
     * session is cleared and the call fails with "SESSION_EXPIRED".
     */
    private val refresher = Authenticator { _, response ->
        if (response.request.header("Authorization") == null || response.priorResponse != null) return@Authenticator null
        // Reached only for the first 401 of a request that had a token: if the request has a prior
        // response, the retry itself was refused, null is returned and the 401 goes to the caller.
        val refresh = runBlocking { tokenStore.getRefreshToken() }
        val renewed = refresh?.takeIf { it.isNotBlank() }?.let { token ->
            val body = gson.toJson(mapOf("refreshToken" to token)).toRequestBody("application/json".toMediaType())
            // plainClient has no authenticator, so a 401 from the refresh endpoint comes back as a
            // failed response instead of starting another refresh; NO_AUTH keeps the expired token
            // off the call.
            val call = plainClient.newCall(Request.Builder().url("http://localhost/api/auth/refresh").header(NO_AUTH, "1").post(body).build())
            // Any failure here, whether a non-2xx status, a network error or a body Gson can't
            // read, becomes null and counts as a refusal.
            runCatching { call.execute().use { r -> if (r.isSuccessful) gson.fromJson(r.body!!.string(), AuthResponse::class.java) else null } }.getOrNull()
        }
        // AuthRepository.parseErrorMessage maps the SESSION_EXPIRED message to the invalid-login
        // text.
        if (renewed == null || renewed.accessToken.isBlank()) {
            runBlocking { tokenStore.clearSession() }
            throw IOException("SESSION_EXPIRED")
        }
        runBlocking {
            // The answer's user replaces the stored one; without it the stored JSON is kept, or an
            // empty string if none is stored. A blank new refresh token keeps the one just used.
            val userJson = renewed.user?.let { gson.toJson(it) } ?: tokenStore.getUserJson().orEmpty()
            tokenStore.saveSession(renewed.accessToken, renewed.refreshToken.ifBlank { refresh }, userJson)
        }
        response.request.newBuilder().header("Authorization", "Bearer ${renewed.accessToken}").build()
    }

    /**
     * The refresher names plainClient before this line; that works because the lambda reads it
     * only when a 401 arrives, after construction.
     */
    private val plainClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(rootAndToken)
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Inherits the interceptor and timeouts; only this client refreshes on 401, and Retrofit sends
     * every API call through it.
     */
    val httpClient: OkHttpClient = plainClient.newBuilder().authenticator(refresher).build()

    // Paths are relative; the interceptor puts the current root in front of them.
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl("http://localhost/")
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    private val apis = HashMap<Class<*>, Any>()

    /**
     * The lock makes concurrent first calls for one interface share a single proxy; the cast holds
     * because each value was created from the class it is stored under.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> api(type: Class<T>): T = synchronized(apis) { apis.getOrPut(type) { retrofit.create(type)!! } as T }

    fun authApi(): AuthApi = api(AuthApi::class.java)
    fun supportApi(): SupportApi = api(SupportApi::class.java)
    fun notificationsApi(): NotificationsApi = api(NotificationsApi::class.java)
    fun tripsApi(): TripsApi = api(TripsApi::class.java)
    fun reviewsApi(): ReviewsApi = api(ReviewsApi::class.java)
    fun logbookApi(): LogbookApi = api(LogbookApi::class.java)
    fun mediaApi(): MediaApi = api(MediaApi::class.java)
    fun pushApi(): PushApi = api(PushApi::class.java)
    fun socialApi(): SocialApi = api(SocialApi::class.java)
    fun chatApi(): ChatApi = api(ChatApi::class.java)
    fun exploreApi(): ExploreApi = api(ExploreApi::class.java)
    fun centerServicesApi(): CenterServicesApi = api(CenterServicesApi::class.java)
    fun inventoryApi(): InventoryApi = api(InventoryApi::class.java)
    fun bookingApi(): BookingApi = api(BookingApi::class.java)
    fun shopsApi(): ShopsApi = api(ShopsApi::class.java)
    fun feedApi(): FeedApi = api(FeedApi::class.java)

    /**
     * Built on first access, once the graph is complete, so the repositories can call back into
     * it.
     */
    val authRepository: AuthRepository by lazy { AuthRepository(this) }
    val exploreRepository: ExploreRepository by lazy { ExploreRepository(this) }

    private companion object {
        const val NO_AUTH = "X-No-Auth"
    }
}
