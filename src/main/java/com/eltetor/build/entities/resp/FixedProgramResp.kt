/*
 * Response with three nullable Boolean fields that stay null until assigned.
 */
package com.eltetor.build.entities.resp

class FixedProgramResp : BaseResp() {
    var fixed: Boolean? = null
    var id: Boolean? = null
    var auditid: Boolean? = null
}
