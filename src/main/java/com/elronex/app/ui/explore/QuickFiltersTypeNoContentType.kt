/*
 * A shared function object that returns a null content type for every dive type.
 */
package com.elronex.app.ui.explore

internal object QuickFiltersTypeNoContentType : (Any?) -> Any? {
    override fun invoke(type: Any?): Any? = null
}
