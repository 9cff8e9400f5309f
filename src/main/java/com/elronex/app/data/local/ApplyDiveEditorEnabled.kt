/*
 * Always writes the flag, so false is stored rather than removing the key.
 */
package com.elronex.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.applyDiveEditorEnabled(value: Boolean) {
    this[TokenStore.Keys.DIVE_EDITOR_ENABLED] = value
}
