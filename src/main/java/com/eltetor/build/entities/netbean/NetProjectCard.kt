package com.eltetor.build.entities.netbean

/**
 * Holds a NetCount, amount and consumption totals, and a project list.
 */
class NetProjectCard {
    var count: NetCount? = null
    /**
     * The four Int amounts start at 0 and project starts as an empty list, so they are non-null
     * until reassigned.
     */
    var yearsamount: Int? = 0
    var totalconsume: Int? = 0
    var yearsconsume: Int? = 0
    var totalamount: Int? = 0
    var project: List<NetProjectBean>? = ArrayList()
}
