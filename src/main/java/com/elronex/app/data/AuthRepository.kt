/*
 * Wraps AuthApi and keeps the session in TokenStore: sign-in calls store both tokens and the user,
 * and other calls that return a user overwrite the stored user JSON, which cachedUser reads back
 * without a network call. Because the AppGraph interceptor takes the bearer token from TokenStore,
 * calls made after saveSession are already signed in. Logout and account deletion clear the
 * session, and parseErrorMessage turns exceptions from these calls, and from the AppGraph
 * refresher, into string resources.
 */
package com.elronex.app.data

import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.remote.dto.AuthResponse
import com.elronex.app.data.remote.dto.UpdateProfileRequest
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.data.local.setPendingPostRegistrationProWelcome
import java.io.IOException
import retrofit2.HttpException

/** Session and account calls; the session (tokens + user JSON) lives in TokenStore. */
class AuthRepository(private val graph: AppGraph) {
    /**
     * Getters, so each use goes through graph.authApi(), which returns the same cached proxy.
     */
    private val api get() = graph.authApi()
    private val store get() = graph.tokenStore

    /**
     * A response without a user stores and returns an empty UserDto, so the tokens are saved
     * either way.
     */
    private suspend fun saveSession(r: AuthResponse): UserDto {
        val user = r.user ?: UserDto()
        store.saveSession(r.accessToken, r.refreshToken, graph.gson.toJson(user))
        return user
    }

    /**
     * Email is trimmed; the password is sent exactly as typed.
     */
    suspend fun login(email: String, password: String): UserDto =
        saveSession(api.login(mapOf("email" to email.trim(), "password" to password)))

    suspend fun loginWithGoogle(idToken: String, email: String?, firstName: String?, lastName: String?): UserDto =
        saveSession(api.loginWithGoogle(socialBody(idToken, email, firstName, lastName)))

    suspend fun loginWithApple(idToken: String, email: String?, firstName: String?, lastName: String?): UserDto =
        saveSession(api.loginWithApple(socialBody(idToken, email, firstName, lastName)))

    private fun socialBody(idToken: String, email: String?, firstName: String?, lastName: String?) =
        mapOf("idToken" to idToken, "email" to email, "firstName" to firstName, "lastName" to lastName)

    /** A new account signs in at once and is offered the Pro welcome. */
    suspend fun register(email: String, password: String, personalDataConsent: Boolean): UserDto {
        // The session is saved before the Pro welcome request, so that request carries the new
        // token. If the request fails, register throws while the new account stays signed in.
        val user = saveSession(
            api.register(mapOf("email" to email.trim(), "password" to password, "personalDataConsent" to personalDataConsent)),
        )
        requestPostRegistrationProWelcomeForNewAccount()
        return user
    }

    /** Asks the server for the new account's Pro trial and marks the welcome dialog as pending. */
    suspend fun requestPostRegistrationProWelcomeForNewAccount() {
        // The pending flag is set last, so it is set only when the server call and the user update
        // both succeed.
        val user = api.requestProWelcome()
        store.updateUserJson(graph.gson.toJson(user))
        store.setPendingPostRegistrationProWelcome(true)
    }

    suspend fun me(): UserDto {
        val user = api.me()
        store.updateUserJson(graph.gson.toJson(user))
        return user
    }

    /**
     * Unreadable stored JSON gives null instead of throwing.
     */
    suspend fun cachedUser(): UserDto? =
        store.getUserJson()?.let { runCatching { graph.gson.fromJson(it, UserDto::class.java) }.getOrNull() }

    /**
     * Server errors come back as a failed Result; the stored user changes only on success.
     */
    suspend fun updateMyProfile(request: UpdateProfileRequest): Result<UserDto> = runCatching {
        val user = api.patchMe(request)
        store.updateUserJson(graph.gson.toJson(user))
        user
    }

    /** Names and country go to the profile; extras merge into diverProfile. */
    suspend fun updateProfile(firstName: String, lastName: String, country: String, extras: MutableMap<String, Any?>): UserDto {
        // Merge order: cached diverProfile first, then extras over it. Cached {cert: OW, dives:
        // 10} with extras {dives: 12} sends {cert: OW, dives: 12}; with no cached user only the
        // extras are sent.
        val dp = LinkedHashMap<String, Any?>()
        cachedUser()?.diverProfile?.let { dp.putAll(it) }
        dp.putAll(extras)
        return updateMyProfile(
            UpdateProfileRequest(firstName = firstName, lastName = lastName, country = country, diverProfile = dp),
        ).getOrThrow()
    }

    /** Reads the admin dashboard map from the server's user, lets the caller change it, and saves it. */
    suspend fun patchAdminDashboardMap(mutate: (MutableMap<String, Any?>) -> Unit): UserDto {
        // Reads the dashboard from the server rather than the cache, with a null map treated as
        // empty; the stored user is replaced only by the patch's answer.
        val map = LinkedHashMap<String, Any?>(api.me().adminDashboard ?: emptyMap())
        mutate(map)
        return updateMyProfile(UpdateProfileRequest(adminDashboard = map)).getOrThrow()
    }

    /**
     * The session is cleared only after the server accepts the deletion; a failed call leaves the
     * user signed in.
     */
    suspend fun deleteAccount(confirmation: String, currentPassword: String?) {
        api.deleteAccount(mapOf("confirmation" to confirmation, "currentPassword" to currentPassword))
        store.clearSession()
    }

    suspend fun requestPasswordReset(email: String) = api.requestPasswordReset(mapOf("email" to email.trim()))

    suspend fun verifyPasswordResetCode(email: String, code: String) =
        api.verifyPasswordResetCode(mapOf("email" to email.trim(), "code" to code.trim()))

    suspend fun resetPassword(email: String, code: String, newPassword: String) =
        api.resetPassword(mapOf("email" to email.trim(), "code" to code.trim(), "newPassword" to newPassword))

    /** [currentPassword] is null for a forced change; the answer (no longer forced) replaces the stored user. */
    suspend fun changePassword(currentPassword: String?, newPassword: String): UserDto {
        val user = api.changePassword(mapOf("currentPassword" to currentPassword, "newPassword" to newPassword))
        store.updateUserJson(graph.gson.toJson(user))
        return user
    }

    /** Sends a partner application and returns the server's message. */
    suspend fun submitPartnerApplication(fields: Map<String, Any?>): String =
        api.submitPartnerApplication(fields)["message"]?.toString().orEmpty()

    /**
     * Local only: the tokens and user are dropped and no server call is made.
     */
    suspend fun logout() {
        store.clearSession()
    }

    /** A message for the user: the HTTP status mapped to the api_error_* strings. */
    fun parseErrorMessage(e: Throwable): String {
        val app = graph.application
        // SESSION_EXPIRED is the IOException the AppGraph refresher throws when a refresh fails,
        // so it maps to invalid login; other IOExceptions map to no internet.
        val id = when (e) {
            is HttpException -> {
                // The error body is read only to tell the 409 cases apart; if reading it fails, it
                // counts as empty.
                val body = runCatching { e.response()?.errorBody()?.string() }.getOrNull().orEmpty()
                when (e.code()) {
                    // 400 and 401 both map to the invalid-login text.
                    400, 401 -> R.string.api_error_invalid_login
                    403 -> R.string.api_error_forbidden
                    404 -> R.string.api_error_not_found
                    409 -> when {
                        // Username is checked before email, so a body that mentions both yields
                        // username taken.
                        body.contains("username", ignoreCase = true) -> R.string.api_error_username_taken
                        body.contains("email", ignoreCase = true) -> R.string.api_error_email_registered
                        else -> R.string.api_error_conflict
                    }
                    429 -> R.string.api_error_too_many_requests
                    in 500..599 -> R.string.api_error_server
                    else -> R.string.api_error_generic
                }
            }
            is IOException -> if (e.message == "SESSION_EXPIRED") R.string.api_error_invalid_login else R.string.api_error_no_internet
            else -> R.string.api_error_generic
        }
        return app.getString(id)
    }
}
