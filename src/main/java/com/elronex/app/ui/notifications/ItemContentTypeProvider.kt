/*
 * Turns a list index into a content type by looking up that notification and applying the given
 * mapper; the index must lie within items.
 */
package com.elronex.app.ui.notifications

import com.elronex.app.data.remote.dto.AppNotificationDto

internal class ItemContentTypeProvider(
    private val contentType: (AppNotificationDto) -> Any?,
    private val items: List<AppNotificationDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val notification = items[index]
        return contentType(notification)
    }
}
