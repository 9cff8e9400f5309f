/*
 * A content-type function that maps every item to null.
 */
package com.elronex.app.ui.achievements

internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
