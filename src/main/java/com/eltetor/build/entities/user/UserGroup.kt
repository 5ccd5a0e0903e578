/*
 * Holds a user's optional team plus role and department lists.
 */
package com.eltetor.build.entities.user

class UserGroup {
    var team: UserTeam ? = null

    val role: List<UserRole> = ArrayList()

    var dept: List<UserDept> = ArrayList()
}
