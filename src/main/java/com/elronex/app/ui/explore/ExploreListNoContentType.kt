package com.elronex.app.ui.explore

/**
 * Always returns null, whatever argument it is given.
 */
object ExploreListNoContentType : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") site: Any?): Nothing? = null
}
