package com.eltetor.build.entities.req

/**
 * Filter by stage, project and work item status; stage and project are lists of {"id":...}
 * objects.
 */
class ProjectDealReq {
    /**
     * project : [{"id":"4364"}]
     * workitemstatus : {"type":["整改"]}
     */
    // 工区
    var stage: MutableList<ID>? = null

    // 项目
    var project: MutableList<ID>? = null

    // 状态
    var workitemstatus: WorkItemStatus? = null

    /**
     * Status values go inside an object, e.g. {"type":["整改"]}.
     */
    class WorkItemStatus {
        /**
         * type : ["整改"]
         */

        var type: List<String>? = null
    }

    class ID {
        /**
         * id : 4364
         */

        var id: String? = null
    }
}
