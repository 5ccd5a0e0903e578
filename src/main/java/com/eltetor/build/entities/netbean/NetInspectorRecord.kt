package com.eltetor.build.entities.netbean

import com.eltetor.build.entities.resp.BaseResp

/**
 * Describes one inspection record: date, people, project, stage, work item, work set, result and
 * reason, with the recorded values in NetInspectorValue.
 */
class NetInspectorRecord : BaseResp() {
    var date: String? = null
    var id: String? = null
    var people: NetPeople? = null
    var project: NetProjectBean? = null
    var projecttype: NetProjectType? = null
    var reason: String? = null
    var result: String? = null
    var stage: NetStagesBean? = null
    /**
     * value holds the details of the inspection itself: pictures, problems, yearly investment and
     * progress comment.
     */
    var value: NetInspectorValue? = null
    var workitem: NetWorkItem? = null
    var workset: NetWorkSet? = null
}
