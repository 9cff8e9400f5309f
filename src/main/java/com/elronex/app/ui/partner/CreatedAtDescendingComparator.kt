/*
 * Sorts shop orders newest first by createdAt.
 */
package com.elronex.app.ui.partner

import com.elronex.app.data.remote.dto.ShopOrderLocal

class CreatedAtDescendingComparator<T : ShopOrderLocal> : Comparator<T> {
    /**
     * Swapping the arguments reverses the natural order, so null createdAt values sort last.
     */
    override fun compare(a: T, b: T): Int = compareValues(b.createdAt, a.createdAt)
}
