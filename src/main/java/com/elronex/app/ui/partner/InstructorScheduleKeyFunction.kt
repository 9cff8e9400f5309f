package com.elronex.app.ui.partner

/** Key lookup by index for the `items` list. */
private class InstructorScheduleKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Maps a list index to the caller's key for that item; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
