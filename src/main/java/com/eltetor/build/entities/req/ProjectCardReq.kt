package com.eltetor.build.entities.req

/**
 * Filter body for project cards; each field stays null until set, matching the JSON shape in the
 * comment below.
 */
class ProjectCardReq {
    /**
     * year : ["2022"]
     * inspector : [{"id":"502"}]
     * "plan": [{"id": "6812158"}],//计划主体
     * project : [{"id":"7383"}]
     * constrstatus : {"type":["施工"]}
     * constrtype : ["PPP","EPC"]
     * actor : [{"id":"1591"},{"id":"3980"}]
     */

    var year: MutableList<String>? = null
    /**
     * IDs are wrapped as objects, e.g. [{"id":"502"}], not bare strings like year.
     */
    var inspector: MutableList<ID>? = null
    var plan: MutableList<ID>? = null
    var project: MutableList<ID>? = null
    var constrstatus: Type? = null
    var constrtype: MutableList<String>? = null
    var actor: MutableList<ID>? = null

    class Type {
        /**
         * type : ["施工"]
         */

        var type: MutableList<String>? = null
    }

    class ID {
        /**
         * id : 502
         */

        var id: String? = null
    }
}
