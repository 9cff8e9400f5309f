package com.elronex.app.ui.search

import com.elronex.app.data.remote.dto.UserDto

/** Default content type: every item maps to null. */
object SearchUserNoContentType : (UserDto) -> Nothing? {
    /**
     * Returning null puts every user into one shared content type.
     */
    override fun invoke(item: UserDto): Nothing? = null
}
