/*
 * Immutable screen state, starting in loading with no notifications and no error.
 */
package com.elronex.app.ui.notifications

import com.elronex.app.data.remote.dto.AppNotificationDto

data class NotificationsUiState(
    val loading: Boolean = true,
    val notifications: List<AppNotificationDto> = emptyList(),
    val error: String? = null,
)
