package com.elronex.app.ui.explore

/**
 * Always returns null, whatever argument it is given.
 */
object ExploreListNoKey : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") p1: Any?): Nothing? = null
}
