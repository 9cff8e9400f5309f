package com.elronex.app.ui.partner

/** Default `contentType` for the `items` lists. */
private object InstructorScheduleNullKey : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
