/*
 * Update fields for one record; fixed starts true unless set to false.
 */
package com.eltetor.build.entities.req

class UpdateQuesReq {
    var auditid: String = ""

    // 状态
    var fixed: Boolean = true

    // 问题id
    var id: String = ""
}
