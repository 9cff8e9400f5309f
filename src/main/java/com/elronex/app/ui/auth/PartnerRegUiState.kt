/*
 * Loading flag plus optional error and success messages; all start empty.
 */
package com.elronex.app.ui.auth

data class PartnerRegUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val successMessage: String? = null,
)
