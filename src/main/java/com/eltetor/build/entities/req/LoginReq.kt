/*
 * Login fields; did is nullable, while mobile, password and mfa are not.
 */
package com.eltetor.build.entities.req

class LoginReq {
    var did: String? = null
    var mobile: String = ""
    var password: String = ""
    var mfa: String = ""
}
