package com.elronex.app.ui.trips

/**
 * A single shared function object that ignores its argument and always returns null.
 */
internal object ItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
