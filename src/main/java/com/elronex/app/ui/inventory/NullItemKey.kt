/*
 * Key function that returns null for every item, whatever is passed in.
 */
package com.elronex.app.ui.inventory

object NullItemKey : (Any?) -> Void? {
  override fun invoke(item: Any?): Void? = null
}
