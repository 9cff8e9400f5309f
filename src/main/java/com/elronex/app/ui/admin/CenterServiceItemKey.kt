package com.elronex.app.ui.admin

class CenterServiceItemKey(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * Key of the item at this index; an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
