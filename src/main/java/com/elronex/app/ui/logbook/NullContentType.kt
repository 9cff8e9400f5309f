package com.elronex.app.ui.logbook

/** Default `contentType` for lazy items: every item has no content type. */
object NullContentType : (Any) -> Any? {
    /**
     * Stateless object, so one shared instance serves every list.
     */
    override fun invoke(item: Any): Any? = null
}
