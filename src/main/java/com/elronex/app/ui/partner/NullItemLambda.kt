/*
 * Supplies a shared function object that ignores its argument and returns null.
 */
package com.elronex.app.ui.partner

object NullItemLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
