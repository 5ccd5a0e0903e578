/*
 * Holds rectification counts by state (complete, incomplete, in progress and not needed), plus a
 * type flag.
 */
package com.eltetor.build.entities

class WorkStatisticsBean {

    var type: Int? = 0                   // 加载方式   或者判断准备字段刷新数字
    var deal_complete: Int? = 0            // 单个整改完成数
    var deal_un_complete: Int? = 0         // 单个整改未完成数
    var dealing : Int? = 0                 // 单个整改中数
    var no_need: Int? = 0                  // 单个无需整改数
}
