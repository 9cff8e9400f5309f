package com.elronex.app.ui.partner

// Default content type for lazy list items: none.
object DefaultItemKey : (Any?) -> Void? {
    /**
     * Returns null for every item, so no item gets a content type.
     */
    override fun invoke(item: Any?) : Void? = null
}
