package com.eltetor.build.entities.netbean

/**
 * Describes a project: actors, inspector, budgets, plan, positions, type and status. Projects nest
 * through parent and projects, so one bean can sit inside a tree.
 */
class NetProjectBean {

    var actor: NetActor? = null
    var budget: NetBudgetBean? = null
    var budgets: List<NetBudgetBean>? = null
    var constrstatus: String? = null
    var description: String? = null
    var id: String? = null
    var inspector: NetInspetor? = null
    var ispatched: Boolean? = null
    var location: String? = null
    var memo: String? = null
    var name: String? = null
    var owncompany: String? = null
    var owndept: String? = null
    /**
     * parent and projects both point to NetProjectBean; walking one direction and then the other
     * can revisit the same project.
     */
    var parent: NetProjectBean? = null
    var plan: NetPlan? = null
    var position: List<NetPosition>? = null
    var projects: List<NetProjectBean>? = null
    var projecttype: NetProjectType? = null
    /**
     * cancelled starts as false, but every other field here starts as null.
     */
    var cancelled : Boolean? = false
}
