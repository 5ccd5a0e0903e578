/*
 * Groups people's contact details under one name, with an isExpand flag that starts true.
 */
package com.eltetor.build.entities.netbean

class NetTeamPeople {
    var isExpand = true
    var name: String? = ""

    var value = mutableListOf<PeopleInfo>()

    class PeopleInfo(
        var name: String,
        var phone: String,
        var email: String,
        var deptName: String
    )
}
