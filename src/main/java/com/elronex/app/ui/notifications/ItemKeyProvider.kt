/*
 * Turns a list index into a lazy-list key by applying the key function to items[index].
 */
package com.elronex.app.ui.notifications

import com.elronex.app.data.remote.dto.AppNotificationDto

internal class ItemKeyProvider(
    private val key: (AppNotificationDto) -> Any,
    private val items: List<AppNotificationDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
