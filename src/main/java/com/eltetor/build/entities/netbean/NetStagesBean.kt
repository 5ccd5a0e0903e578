/*
 * A stage's id and name, both nullable strings.
 */
package com.eltetor.build.entities.netbean

class NetStagesBean {
    var id: String? = null
    var name: String? = null
}
