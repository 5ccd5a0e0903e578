package com.eltetor.build.entities.netbean

class NetDealWorkItem {
    var id: String? = null
    var name: String? = null
    var type: String? = null
    /**
     * The department arrives as an object, unlike workset, which holds plain ids.
     */
    var dept: NetDept? = null
    var status: String? = null
    var enddate: String? = null
    /**
     * Plain ids here, not objects.
     */
    var workset: String? = null
    var stage: String? = null
    var projecttype: String? = null
    /**
     * Not sent by the server: filled from the enclosing NetDealProject.
     */
    var projectId: String? = null
    var projectName: String? = null
}
