package com.elronex.app.data.remote.dto

/** The signed-in user as the server reports it (GET/PATCH me), also kept as USER_JSON. */
data class UserDto(
    val id: String = "",
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val username: String? = null,
    val avatarUrl: String? = null,
    val role: String? = null,
    val diveCenterId: String? = null,
    val diverProfile: Map<String, Any?>? = null,
    val adminDashboard: Map<String, Any?>? = null,
    val certificationLevel: String? = null,
    val countryCode: String? = null,
    val phone: String? = null,
    val bio: String? = null,
    val language: String? = null,
    val mustChangePassword: Boolean? = null,
    val subscriptionTier: String? = null,
    val subscriptionStatus: String? = null,
    val subscriptionExpiresAt: String? = null,
    val createdAt: String? = null,
) {
    val userId: String get() = id

    fun displayName(): String {
        (diverProfile?.get("displayName") as? String)?.takeIf { it.isNotBlank() }?.let { return it }
        val full = listOfNotNull(firstName, lastName).joinToString(" ").trim()
        return full.ifBlank { username?.takeIf { it.isNotBlank() } ?: email.orEmpty() }
    }
}

/** Profile onboarding is done once the server has the flag in diverProfile. */
fun UserDto.needsProfileOnboarding(): Boolean = diverProfile?.get("onboardingCompleted") != true

/** The Pro welcome greets a diver whose Pro trial (granted after registering) is running. */
fun UserDto.isPostRegistrationProWelcomeEligible(): Boolean =
    role?.trim()?.uppercase()?.startsWith("DIVER") != false && subscriptionStatus.equals("TRIAL", ignoreCase = true)

/** PATCH me; every field is optional and null fields are not sent. */
data class UpdateProfileRequest(
    val firstName: String? = null,
    val lastName: String? = null,
    val displayName: String? = null,
    val username: String? = null,
    val level: String? = null,
    val certificationAgency: String? = null,
    val totalDivesOption: String? = null,
    val phone: String? = null,
    val bio: String? = null,
    val language: String? = null,
    val country: String? = null,
    val avatarUrl: String? = null,
    val diverProfile: Map<String, Any?>? = null,
    val adminDashboard: Map<String, Any?>? = null,
)

/** Tokens and user returned by login, register and refresh. */
data class AuthResponse(val accessToken: String = "", val refreshToken: String = "", val user: UserDto? = null)
