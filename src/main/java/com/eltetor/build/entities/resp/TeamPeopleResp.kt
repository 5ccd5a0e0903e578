/*
 * Response with actor and inspector team lists, both starting null. Each team type holds
 * TeamMemberInfo entries, either as single members or as lists, and each member may carry a
 * NetDept.
 */
package com.eltetor.build.entities.resp

import com.eltetor.build.entities.netbean.NetDept

class TeamPeopleResp : BaseResp() {
    var actor: List<ActorTeam>? = null
    var inspector: List<InspectorTeam>? = null

    class ActorTeam {
        var name: String? = ""
        var header: TeamMemberInfo? = null
        var leaders: List<TeamMemberInfo>? = null
        var prjowner: List<TeamMemberInfo>? = null
        var domains: List<TeamMemberInfo>? = null
        var sites: List<TeamMemberInfo>? = null
        var actors: List<TeamMemberInfo>? = null
    }

    class InspectorTeam {
        var name: String? = ""
        var cdtorleader: TeamMemberInfo? = null
        var kpileader: TeamMemberInfo? = null
        var kpimembers: List<TeamMemberInfo>? = null
    }

    /**
     * Both team types use this class; every field starts null, unlike the team names, which start
     * as empty strings.
     */
    class TeamMemberInfo {
        var name: String? = null
        var mobile: String? = null
        var email: String? = null
        var dept: NetDept? = null
    }

}
