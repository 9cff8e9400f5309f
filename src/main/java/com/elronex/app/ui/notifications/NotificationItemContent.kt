/*
 * Renders the notification at index as a NotificationRow, building its delete and open-URL
 * callbacks from the shared handlers and that notification.
 */
package com.elronex.app.ui.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elronex.app.data.remote.dto.AppNotificationDto

@Composable
internal fun LazyItemScope.NotificationItemContent(
    items: List<AppNotificationDto>,
    apiRoot: String,
    onDelete: (String) -> Unit,
    openActionUrl: (String?) -> Unit,
    index: Int,
) {
    val dto = items[index]
    NotificationRow(
        dto,
        apiRoot,
        remember(onDelete, dto) { DeleteNotificationAction(onDelete, dto) },
        remember(openActionUrl, dto) { OpenActionUrlAction(openActionUrl, dto) },
    )
}
