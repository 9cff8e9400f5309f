package com.elronex.app.ui.partner

private class InstructorScheduleKeyFunctionAlt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Maps a list index to the caller's key for that item; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
