package com.elronex.app.ui.centers

import com.elronex.app.data.remote.dto.DiveCenterInstructorDto

// Default content type: no type for any instructor item.
internal fun instructorDefaultContentType(): (DiveCenterInstructorDto) -> Any? =
    object : (DiveCenterInstructorDto) -> Any? {
        // Returns null for every instructor, so all rows share one type.
        override fun invoke(instructor: DiveCenterInstructorDto): Any? = null
    }
