package com.elronex.app.ui.inventory

/** Returns null for every daily trend row. */
object InventoryReportsTrendKey : (DailyTrendEntry) -> Any? {
    /**
     * Always null, so no row gets a key from its date or count.
     */
    override fun invoke(
        entry: DailyTrendEntry,
    ): Any? = null
}
