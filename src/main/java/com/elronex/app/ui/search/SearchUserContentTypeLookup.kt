package com.elronex.app.ui.search

import com.elronex.app.data.remote.dto.UserDto

/** Resolves the content type of the item at the given index of [items]. */
class SearchUserContentTypeLookup(
    private val contentType: (UserDto) -> Any?,
    private val items: List<UserDto>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or List.get throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
