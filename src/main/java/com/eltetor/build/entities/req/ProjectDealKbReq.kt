package com.eltetor.build.entities.req

/**
 * Same shape as ProjectCardReq but has stagestatus in place of constrtype; the two ID and Type
 * classes are separate types.
 */
class ProjectDealKbReq {
    /**
     * year : ["2022"]
     * inspector : [{"id":"502"}]
     * "plan": [{"id": "6812158"}],//计划主体
     * project : [{"id":"7383"}]
     * constrstatus : {"type":["施工"]}
     * stagestatus : {"type":["施工"]}
     * actor : [{"id":"1591"},{"id":"3980"}]
     */
    var year: MutableList<String>? = null
    var inspector: MutableList<ID>? = null
    var plan: MutableList<ID>? = null
    var project: MutableList<ID>? = null
    var constrstatus: Type? = null
    var actor: MutableList<ID>? = null
    /**
     * Uses the same {"type":[...]} wrapper as constrstatus.
     */
    var stagestatus: Type? = null

    class Type {
        /**
         * type : ["施工"]
         */

        var type: List<String>? = null
    }

    class ID {
        /**
         * id : 502
         */

        var id: String? = null
    }
}
