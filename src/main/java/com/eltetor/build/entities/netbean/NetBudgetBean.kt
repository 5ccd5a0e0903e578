package com.eltetor.build.entities.netbean

class NetBudgetBean {
    /**
     * Dates are "yyyy-MM-dd HH:mm:ss.SSSSS"; amounts are in 万元.
     */
    var start: String? = null
    var end: String? = null
    /**
     * amount and consume are whole numbers in 万元, and null when absent.
     */
    var amount: Int? = null
    var consume: Int? = null
}
