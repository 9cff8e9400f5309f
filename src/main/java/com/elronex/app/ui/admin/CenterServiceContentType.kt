package com.elronex.app.ui.admin

class CenterServiceContentType(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * Content type of the item at this index; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
