/*
 * Holds one approval's adopted and unadopted counts, each also counted when overdue, with a total
 * and a rate that nothing here derives from them.
 */
package com.eltetor.build.entities

class SpStatisticsBean {

    var type: Int? = 0                   // 加载方式   或者判断准备字段刷新数字
    var approval_adopt: Int? = 0                // 单个审批采纳数
    var approval_adopt_overdue: Int? = 0        // 单个审批逾期采纳数
    var approval_un_adopt : Int? = 0            // 单个审批未采纳数
    var approval_un_adopt_overdue: Int? = 0     // 单个审批逾期未采纳数
    var singleTotal: Int? = 0                   // 总数
    var adoptPercent : Int = 0                  // 采纳率
}
