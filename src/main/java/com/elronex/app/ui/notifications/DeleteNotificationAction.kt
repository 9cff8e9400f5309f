/*
 * Binds a delete callback to one notification as a no-argument function that passes that
 * notification's id when invoked.
 */
package com.elronex.app.ui.notifications

import com.elronex.app.data.remote.dto.AppNotificationDto

internal class DeleteNotificationAction(
    private val onDelete: (String) -> Unit,
    private val notification: AppNotificationDto,
) : () -> Unit {
    override fun invoke() {
        onDelete(notification.id)
    }
}
