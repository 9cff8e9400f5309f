package com.elronex.app.ui.search

import com.elronex.app.data.remote.dto.UserDto

/** Resolves the key of the item at the given index of [items]. */
class SearchUserKeyLookup(
    private val key: (UserDto) -> Any,
    private val items: List<UserDto>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or List.get throws; keys must be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
