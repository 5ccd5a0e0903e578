/*
 * Password change fields, all nullable; nothing here checks confirm_password against new_password.
 */
package com.eltetor.build.entities.req

class UpdatePswReq {
    var mfa: String? = null
    var new_password: String? = null
    var confirm_password: String? = null
    var mobile: String? = null
}
