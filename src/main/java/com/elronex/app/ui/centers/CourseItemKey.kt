package com.elronex.app.ui.centers

import com.elronex.app.data.remote.dto.CourseListItemDto

// Maps a lazy-list index to the key of the course at that position.
internal fun courseItemKey(
    key: (CourseListItemDto) -> Any,
    items: List<CourseListItemDto>,
): (Int) -> Any =
    object : (Int) -> Any {
        // The index must lie within items, and each course needs a distinct key.
        override fun invoke(index: Int): Any = key(items[index])
    }
