/*
 * Holds a DataStore edit block that strips the stored session tokens and the related user data.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Only these five keys are removed, so the API base override and the admin JSON entries survive,
 * and a missing key is simply skipped.
 */
internal val clearSessionEdit: suspend (MutablePreferences) -> Unit = { p ->
    p.remove(TokenStore.Keys.ACCESS)
    p.remove(TokenStore.Keys.REFRESH)
    p.remove(TokenStore.Keys.USER_JSON)
    p.remove(TokenStore.Keys.LAST_REGISTERED_FCM_TOKEN)
    p.remove(TokenStore.Keys.PENDING_POST_REGISTRATION_PRO_WELCOME)
}
