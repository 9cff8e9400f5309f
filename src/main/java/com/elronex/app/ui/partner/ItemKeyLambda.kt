package com.elronex.app.ui.partner

// Maps a list index to the key of the item at that index.
class ItemKeyLambda(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Any, Any?> {
    /**
     * p1 must be a Number index within items, or the cast or lookup throws.
     */
    override fun invoke(p1: Any): Any? = key.invoke(items[(p1 as Number).toInt()])
}
