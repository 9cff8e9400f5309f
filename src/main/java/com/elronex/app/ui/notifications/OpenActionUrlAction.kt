/*
 * Binds an open-URL callback to one notification, passing its actionUrl, which may be null, when
 * invoked.
 */
package com.elronex.app.ui.notifications

import com.elronex.app.data.remote.dto.AppNotificationDto

internal class OpenActionUrlAction(
    private val openActionUrl: (String?) -> Unit,
    private val notification: AppNotificationDto,
) : () -> Unit {
    override fun invoke() {
        openActionUrl(notification.actionUrl)
    }
}
