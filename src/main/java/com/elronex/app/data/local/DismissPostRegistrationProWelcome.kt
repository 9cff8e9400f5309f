package com.elronex.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

// Adds the user to the dismissed set and clears the pending welcome flag.
internal fun MutablePreferences.dismissPostRegistrationProWelcome(userId: String) {
  // Copies into a mutable set because the stored value is read-only; a missing key starts empty.
  val next = (this[TokenStore.Keys.DISMISSED_POST_REGISTRATION_PRO_WELCOME_USER_IDS] ?: emptySet()).toMutableSet()
  // An id already present leaves the set unchanged.
  next.add(userId)
  this[TokenStore.Keys.DISMISSED_POST_REGISTRATION_PRO_WELCOME_USER_IDS] = next
  remove(TokenStore.Keys.PENDING_POST_REGISTRATION_PRO_WELCOME)
}
