/*
 * Holds a name, deadline text and a source with a preset default.
 */
package com.eltetor.build.entities

class SPBean {
    var name : String? = ""
    var deadTime : String? = ""
    var resourse : String? = "县自然局"
}
