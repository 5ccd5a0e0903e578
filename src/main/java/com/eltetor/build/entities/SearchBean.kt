package com.eltetor.build.entities

/**
 * Search filter; empty strings mean the filter is not applied.
 */
class SearchBean {

    /**
     * Unlike ProjectBean, code 4 here means other rather than joint inspection.
     */
    var searchType : Int = 0                    // 0:自然巡查  1:一键提醒 2:明查暗访 3:人工巡查 4:其他 ，按服务器传值查询
    var totalMoneyStart : String = ""            // 投资额开始
    var totalMoneyEnd : String = ""              // 投资额结束
    var yearMoneyStart : String = ""             // 项目年际投资开始
    var yearMoneyEnd : String = ""               // 项目年际投资结束
    var completeMoneyStart : String = ""         // 累计完成投资开始
    var completeMoneyEnd : String = ""           // 累计完成投资结束
    var planingName : String = ""                // 项目规划名称
    var header : String = ""                     // 项目负责人
    var actors : String = ""                     // 项目业主
    var inspector : String = ""                  // 巡查人员名称
    var projectStartTime : String = ""           // 项目起始时间开始
    var projectEndTime : String = ""             // 项目起始时间结束
    /**
     * 0 means no restriction, which is also the default.
     */
    var progress : Int = 0                      // 项目进度  0:不限   1: 未开始  2:进行中 3:已完成
    var result : String? = ""                     // 是否有巡查问题
    var overdue : Boolean = false                // 是否逾期
    var dealTime : String = ""                   // 描述多少天前

    // 审批安全页面接口
    var completeProject : Boolean = false        // 是否竣工
    /**
     * This and completeProject default to false, so both filters are off unless set.
     */
    var problem : Boolean = false                // 是否启动问题
}
