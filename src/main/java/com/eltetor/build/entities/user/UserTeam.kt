/*
 * Groups team headers, actors and inspectors; each list starts empty.
 */
package com.eltetor.build.entities.user

class UserTeam {
    var headers: List<UserHeaders> = ArrayList()
    var actors: List<UserActors> = ArrayList()
    var inspectors: List<UserInspectors> = ArrayList()
}
