/*
 * A key function that ignores its item and always returns null.
 */
package com.elronex.app.ui.social

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") key: Any?): Nothing? = null
}
