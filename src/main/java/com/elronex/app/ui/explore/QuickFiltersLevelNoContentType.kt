/*
 * A shared function object that returns a null content type for every level.
 */
package com.elronex.app.ui.explore

internal object QuickFiltersLevelNoContentType : (Any?) -> Any? {
    override fun invoke(level: Any?): Any? = null
}
