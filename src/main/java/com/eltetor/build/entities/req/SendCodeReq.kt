/*
 * A request type with a single nullable mobile string field.
 */
package com.eltetor.build.entities.req

class SendCodeReq {
    var mobile: String? = null
}
