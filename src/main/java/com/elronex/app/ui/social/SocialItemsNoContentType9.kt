package com.elronex.app.ui.social

/**
 * Returns null for every item, so all items share one content type.
 */
object SocialItemsNoContentType9 : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
