package com.elronex.app.ui.partner

/** Default `contentType` for the `items` lists. */
private object InstructorScheduleNullKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
