package com.elronex.app.ui.trips

/** Item key that is always null. */
private object NullItemKey : (Any?) -> Nothing? {
    /**
     * The input is ignored, including null, and every call yields null.
     */
    override fun invoke(it: Any?): Nothing? = null
}
