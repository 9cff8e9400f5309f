package com.elronex.app.ui.centers

import com.elronex.app.data.remote.dto.CourseListItemDto

// Maps a lazy-list index to the content type of the course at that position.
internal fun courseContentType(
    contentType: (CourseListItemDto) -> Any?,
    items: List<CourseListItemDto>,
): (Int) -> Any? =
    object : (Int) -> Any? {
        // The index must lie within items. A null result leaves the course untyped.
        override fun invoke(index: Int): Any? = contentType(items[index])
    }
