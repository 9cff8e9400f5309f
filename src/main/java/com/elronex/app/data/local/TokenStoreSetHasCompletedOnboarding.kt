/*
 * Writes the onboarding-completed flag to TokenStore preferences, replacing any earlier value.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.edit

suspend fun TokenStore.setHasCompletedOnboarding(value: Boolean) {
    dataStore.edit { it[TokenStore.Keys.HAS_COMPLETED_ONBOARDING] = value }
}
