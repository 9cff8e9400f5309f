package com.elronex.app.ui.centers

import com.elronex.app.data.remote.dto.DiveCenterInstructorDto

// Maps a lazy-list index to the content type of the instructor at that position.
internal fun instructorContentType(
    contentType: (DiveCenterInstructorDto) -> Any?,
    items: List<DiveCenterInstructorDto>,
): (Int) -> Any? =
    object : (Int) -> Any? {
        // The index must lie within items. A null result leaves the instructor untyped.
        override fun invoke(index: Int): Any? = contentType(items[index])
    }
