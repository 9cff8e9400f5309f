/*
 * Function object that returns null for every item, so no key is supplied.
 */
package com.elronex.app.ui.notifications

internal object NoKeyProvider : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
