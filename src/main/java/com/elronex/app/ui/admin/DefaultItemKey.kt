/*
 * A function object that returns null as the key for any item.
 */
package com.elronex.app.ui.admin

object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
