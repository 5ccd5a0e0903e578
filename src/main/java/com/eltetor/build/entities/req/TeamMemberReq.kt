/*
 * Lists inspector and actor ids; each ID needs a non-null id string.
 */
package com.eltetor.build.entities.req

class TeamMemberReq {
    var inspector: MutableList<ID>? = null
    var actor: MutableList<ID>? = null

    class ID(var id: String)
}
