/*
 * A content-type function that ignores its item and always returns null.
 */
package com.elronex.app.ui.admin

object CenterServiceNullContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
