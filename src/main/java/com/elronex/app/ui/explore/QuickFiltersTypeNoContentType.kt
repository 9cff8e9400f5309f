package com.elronex.app.ui.explore

/**
 * Returns null for every item, so all type chips share one content type.
 */
internal object QuickFiltersTypeNoContentType : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
