/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.elronex.app.ui.social

object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") contentType: Any?): Nothing? = null
}
