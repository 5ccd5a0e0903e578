/*
 * A person's id and name, both nullable strings.
 */
package com.eltetor.build.entities.netbean

class NetPeople {
    var id: String? = null
    var name: String? = null
}
