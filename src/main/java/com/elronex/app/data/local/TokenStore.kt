/*
 * Keeps the app's session tokens, user JSON, settings and several locally cached JSON stores in
 * one Preferences DataStore file. Each entry is exposed as a Flow and, for most, a suspend getter
 * that takes the flow's first value as a snapshot. Reads are delegated to flow helpers that take
 * the raw preferences stream; writes go through dataStore.edit with matching apply helpers, so
 * every change is one atomic transaction on the file. The API root read here is what
 * DiveEditorPhotoRepository builds its URLs from on every request.
 */
package com.elronex.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The app's persisted session and settings; the helpers beside this file are its parts. */
class TokenStore(context: Context) {
    /**
     * DataStore allows one active instance per file in a process, so two TokenStore objects alive
     * at once would clash over elronex_prefs; the app needs a single TokenStore.
     */
    val dataStore: DataStore<Preferences> =
        PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("elronex_prefs") }

    /**
     * The key name strings are the persisted format: renaming one changes which entry is read, and
     * values stored under the old name stay behind unread.
     */
    object Keys {
        val ACCESS = stringPreferencesKey("access_token")
        val REFRESH = stringPreferencesKey("refresh_token")
        val USER_JSON = stringPreferencesKey("user_json")
        val APP_LANGUAGE = stringPreferencesKey("app_language")
        val APP_THEME = stringPreferencesKey("app_theme")
        val API_BASE_OVERRIDE = stringPreferencesKey("api_base_override")
        val LAST_REGISTERED_FCM_TOKEN = stringPreferencesKey("last_registered_fcm_token")
        /**
         * Each *_JSON key holds one serialized string; parsing and validating it is left to the
         * callers.
         */
        val ADMIN_AFFILIATED_SITES_JSON = stringPreferencesKey("admin_affiliated_sites_json")
        val ADMIN_BOOKINGS_JSON = stringPreferencesKey("admin_bookings_json")
        val ADMIN_CENTER_INSTRUCTORS_JSON = stringPreferencesKey("admin_center_instructors_json")
        val ADMIN_GEAR_ITEMS_JSON = stringPreferencesKey("admin_gear_items_json")
        val ADMIN_SHOP_DRAFTS_JSON = stringPreferencesKey("admin_shop_drafts_json")
        val GEAR_PROFILES_JSON = stringPreferencesKey("gear_profiles_json")
        val INVENTORY_ITEMS_JSON = stringPreferencesKey("inventory_items_json")
        val INVENTORY_TICKETS_JSON = stringPreferencesKey("inventory_tickets_json")
        val MEASUREMENT_PREFS_JSON = stringPreferencesKey("measurement_prefs_json")
        val NOTIFICATION_PREFS_JSON = stringPreferencesKey("notification_prefs_json")
        val PARTNER_COURSES_JSON = stringPreferencesKey("partner_courses_json")
        val PRIVACY_PREFS_JSON = stringPreferencesKey("privacy_prefs_json")
        val SHOP_ORDERS_JSON = stringPreferencesKey("shop_orders_json")
        val SHOP_PRODUCTS_JSON = stringPreferencesKey("shop_products_json")
        val HAS_COMPLETED_ONBOARDING = booleanPreferencesKey("has_completed_onboarding")
        val DIVE_EDITOR_ENABLED = booleanPreferencesKey("dive_editor_enabled")
        val PENDING_POST_REGISTRATION_PRO_WELCOME = booleanPreferencesKey("pending_post_registration_pro_welcome")
        val PREFER_DIVER_SHELL = booleanPreferencesKey("prefer_diver_shell")
        /**
         * A string-set key, so it holds each user id at most once.
         */
        val DISMISSED_POST_REGISTRATION_PRO_WELCOME_USER_IDS =
            stringSetPreferencesKey("dismissed_post_registration_pro_welcome_user_ids")
    }

    /**
     * A getter over dataStore.data; first() on it, or on any flow built from it, yields the latest
     * stored contents.
     */
    private val data: Flow<Preferences> get() = dataStore.data

    // Session
    val accessTokenFlow: Flow<String?> get() = data.accessTokenFlow()
    val refreshTokenFlow: Flow<String?> get() = data.refreshTokenFlow()
    val userJsonFlow: Flow<String?> get() = data.userJsonFlow()
    /**
     * These getters take only the first emitted value, so a caller gets a snapshot and sees no
     * later change; collect the flow to follow updates.
     */
    suspend fun getAccessToken(): String? = accessTokenFlow.first()
    suspend fun getRefreshToken(): String? = refreshTokenFlow.first()
    suspend fun getUserJson(): String? = userJsonFlow.first()
    /**
     * All three session entries are written in one edit, so no reader can see a new access token
     * beside an old refresh token or user JSON.
     */
    suspend fun saveSession(access: String, refresh: String, userJson: String) {
        dataStore.edit { it.applySession(access, refresh, userJson) }
    }
    suspend fun updateUserJson(json: String) {
        // Replaces only the user JSON and leaves both tokens untouched.
        dataStore.edit { it[Keys.USER_JSON] = json }
    }
    suspend fun clearSession() {
        dataStore.edit(clearSessionEdit)
    }

    // Onboarding, language, theme
    val hasCompletedOnboardingFlow: Flow<Boolean> get() = HasCompletedOnboardingFlow(data)
    /**
     * Returns a plain Boolean, since the flow's type has no null.
     */
    suspend fun hasCompletedOnboarding(): Boolean = hasCompletedOnboardingFlow.first()
    val appLanguageTagFlow: Flow<String> get() = AppLanguageTagFlow(data)
    suspend fun getAppLanguageTag(): String = appLanguageTagFlow.first()
    /**
     * Each setter is its own edit and therefore its own write to the file; changing several
     * settings costs several writes.
     */
    suspend fun setAppLanguageTag(tag: String?) {
        dataStore.edit { it.applyAppLanguageTag(tag) }
    }
    val appThemeFlow: Flow<String> get() = data.appThemeFlow()
    suspend fun setAppTheme(mode: String?) {
        dataStore.edit { it.applyAppTheme(mode) }
    }

    // API root: the stored override, else the built-in default
    val apiBaseOverrideFlow: Flow<String?> get() = ApiBaseOverrideFlow(data)
    /**
     * When the root flow yields null, DEFAULT_ROOT_BASE_URL is used, so this flow and
     * getRootBaseUrl never produce null: nothing stored gives the default, a stored root is
     * returned as stored.
     */
    val rootBaseUrlFlow: Flow<String> get() = RootBaseUrlFlow(data).map { it ?: DEFAULT_ROOT_BASE_URL }
    suspend fun getApiBaseOverride(): String? = apiBaseOverrideFlow.first()
    /**
     * Read afresh per request, so a new override applies to the next call that reads it without
     * restarting the app.
     */
    suspend fun getRootBaseUrl(): String = rootBaseUrlFlow.first()
    /**
     * edit suspends until the change is written, so a getRootBaseUrl call made after this returns
     * sees the new value.
     */
    suspend fun setApiBaseOverride(url: String?) {
        dataStore.edit { it.applyApiBaseOverride(url) }
    }

    // Push, dive editor, shell, Pro welcome
    val lastRegisteredFcmTokenFlow: Flow<String?> get() = LastRegisteredFcmTokenFlow(data)
    suspend fun getLastRegisteredFcmToken(): String? = lastRegisteredFcmTokenFlow.first()
    val diveEditorEnabledFlow: Flow<Boolean> get() = DiveEditorEnabledFlow(data)
    suspend fun isDiveEditorEnabled(): Boolean = diveEditorEnabledFlow.first()
    suspend fun setDiveEditorEnabled(value: Boolean) {
        dataStore.edit { it.applyDiveEditorEnabled(value) }
    }
    val preferDiverShellFlow: Flow<Boolean> get() = PreferDiverShellFlow(data)
    val pendingPostRegistrationProWelcomeFlow: Flow<Boolean> get() = PendingPostRegistrationProWelcomeFlow(data)
    suspend fun getPendingPostRegistrationProWelcome(): Boolean = pendingPostRegistrationProWelcomeFlow.first()
    val dismissedPostRegistrationProWelcomeFlow: Flow<Set<String>?> get() = DismissedPostRegistrationProWelcomeFlow(data)
    /**
     * False both when the stored set is absent (null) and when it lacks the id, because of the ==
     * true comparison.
     */
    suspend fun isPostRegistrationProWelcomeDismissedForUser(userId: String): Boolean =
        dismissedPostRegistrationProWelcomeFlow.first()?.contains(userId) == true
    suspend fun dismissPostRegistrationProWelcome(userId: String) {
        // The helper runs inside edit, where DataStore applies concurrent edits one after another
        // on the current contents.
        dataStore.edit { it.dismissPostRegistrationProWelcome(userId) }
    }

    // Local JSON stores
    val adminAffiliatedSitesJsonFlow: Flow<String?> get() = AdminAffiliatedSitesJsonFlow(data)
    suspend fun getAdminAffiliatedSitesJson(): String? = adminAffiliatedSitesJsonFlow.first()
    /**
     * Setters of the local stores take String?, so callers may pass null; what null does to the
     * entry is decided by the apply helper.
     */
    suspend fun setAdminAffiliatedSitesJson(json: String?) {
        dataStore.edit { it.applyAdminAffiliatedSitesJson(json) }
    }
    val adminBookingsJsonFlow: Flow<String?> get() = AdminBookingsJsonFlow(data)
    suspend fun getAdminBookingsJson(): String? = adminBookingsJsonFlow.first()
    suspend fun setAdminBookingsJson(json: String?) {
        dataStore.edit { it.applyAdminBookingsJson(json) }
    }
    val adminCenterInstructorsJsonFlow: Flow<String?> get() = AdminCenterInstructorsJsonFlow(data)
    suspend fun getAdminCenterInstructorsJson(): String? = adminCenterInstructorsJsonFlow.first()
    suspend fun setAdminCenterInstructorsJson(json: String?) {
        dataStore.edit { it.applyAdminCenterInstructorsJson(json) }
    }
    val adminGearItemsJsonFlow: Flow<String?> get() = AdminGearItemsJsonFlow(data)
    suspend fun getAdminGearItemsJson(): String? = adminGearItemsJsonFlow.first()
    suspend fun setAdminGearItemsJson(json: String?) {
        dataStore.edit { it.applyAdminGearItemsJson(json) }
    }
    val adminShopDraftsJsonFlow: Flow<String?> get() = AdminShopDraftsJsonFlow(data)
    suspend fun getAdminShopDraftsJson(): String? = adminShopDraftsJsonFlow.first()
    suspend fun setAdminShopDraftsJson(json: String?) {
        dataStore.edit { it.applyAdminShopDraftsJson(json) }
    }
    val shopOrdersJsonFlow: Flow<String?> get() = ShopOrdersJsonFlow(data)
    suspend fun getShopOrdersJson(): String? = shopOrdersJsonFlow.first()
    suspend fun setShopOrdersJson(json: String?) {
        // These two setters call plain functions with the preferences as first argument rather
        // than extension calls; both edit the same MutablePreferences inside the transaction.
        dataStore.edit { applyShopOrdersJson(it, json) }
    }
    val shopProductsJsonFlow: Flow<String?> get() = ShopProductsJsonFlow(data)
    suspend fun getShopProductsJson(): String? = shopProductsJsonFlow.first()
    suspend fun setShopProductsJson(json: String?) {
        dataStore.edit { applyShopProductsJson(it, json) }
    }
    val inventoryItemsJsonFlow: Flow<String?> get() = InventoryItemsJsonFlow(data)
    suspend fun getInventoryItemsJson(): String? = inventoryItemsJsonFlow.first()
    val inventoryTicketsJsonFlow: Flow<String?> get() = InventoryTicketsJsonFlow(data)
    suspend fun getInventoryTicketsJson(): String? = inventoryTicketsJsonFlow.first()
    val gearProfilesJsonFlow: Flow<String?> get() = GearProfilesJsonFlow(data)
    suspend fun getGearProfilesJson(): String? = gearProfilesJsonFlow.first()
    val partnerCoursesJsonFlow: Flow<String?> get() = PartnerCoursesJsonFlow(data)
    suspend fun getPartnerCoursesJson(): String? = partnerCoursesJsonFlow.first()
    val measurementPrefsJsonFlow: Flow<String?> get() = MeasurementPrefsJsonFlow(data)
    suspend fun getMeasurementPrefsJson(): String? = measurementPrefsJsonFlow.first()
    val notificationPrefsJsonFlow: Flow<String?> get() = NotificationPrefsJsonFlow(data)
    suspend fun getNotificationPrefsJson(): String? = notificationPrefsJsonFlow.first()
    val privacyPrefsJsonFlow: Flow<String?> get() = PrivacyPrefsJsonFlow(data)
    suspend fun getPrivacyPrefsJson(): String? = privacyPrefsJsonFlow.first()

    companion object {
        /** The built-in API root; the stored override (settings, tests, the start command) replaces it. */
        const val DEFAULT_ROOT_BASE_URL = "https://api.elronex.example"
    }
}
