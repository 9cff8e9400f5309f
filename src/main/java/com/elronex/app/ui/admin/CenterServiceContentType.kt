/*
 * Resolves an index to the content type that contentType gives for the item stored there.
 */
package com.elronex.app.ui.admin

class CenterServiceContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
