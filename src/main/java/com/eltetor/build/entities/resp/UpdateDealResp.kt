/*
 * Response with date, result and reason strings, an UpdateDealValue, and related people, project,
 * project type, work set, stage and work item objects, all nullable and starting null.
 */
package com.eltetor.build.entities.resp

import com.eltetor.build.entities.netbean.NetPeople
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.entities.netbean.NetProjectType
import com.eltetor.build.entities.netbean.NetStagesBean
import com.eltetor.build.entities.netbean.NetWorkItem
import com.eltetor.build.entities.netbean.NetWorkSet

class UpdateDealResp : BaseResp() {
    var date: String? = null
    var result: String? = null
    var value: UpdateDealValue? = null
     var reason: String? = null
     var people: NetPeople? = null
     var project: NetProjectBean? = null
     var projecttype: NetProjectType? = null
     var workset: NetWorkSet? = null
     var stage: NetStagesBean? = null
     var workitem: NetWorkItem? = null

    /**
     * Unlike the outer class's fields, both flags are non-null and default to false.
     */
    class UpdateDealValue {
        var closed = false

        var required = false
    }
}
