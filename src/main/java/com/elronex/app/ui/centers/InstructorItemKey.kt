package com.elronex.app.ui.centers

import com.elronex.app.data.remote.dto.DiveCenterInstructorDto

// Maps a lazy-list index to the key of the instructor at that position.
internal fun instructorItemKey(
    key: (DiveCenterInstructorDto) -> Any,
    items: List<DiveCenterInstructorDto>,
): (Int) -> Any =
    object : (Int) -> Any {
        // The index must lie within items, and each instructor needs a distinct key.
        override fun invoke(index: Int): Any = key(items[index])
    }
