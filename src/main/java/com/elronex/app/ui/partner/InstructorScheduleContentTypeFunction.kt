/*
 * Adapts a per-item contentType function to an index-based lookup over items.
 */
package com.elronex.app.ui.partner

private class InstructorScheduleContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
