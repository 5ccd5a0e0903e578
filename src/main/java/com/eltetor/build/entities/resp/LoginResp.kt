/*
 * Response whose profile strings default to empty, while role, dept and the priviledges map start
 * null.
 */
package com.eltetor.build.entities.resp

import com.eltetor.build.entities.netbean.NetDept
import com.eltetor.build.entities.netbean.NetRole

class LoginResp : BaseResp() {
    var id: String? = ""
    var name: String? =""
    var mobile: String? = ""
    var email: String? = ""
    var profileimg: String? = ""
    var role: List<NetRole>? = null
    var dept: NetDept? = null
    var priviledges: HashMap<String, Any>? = null
}
