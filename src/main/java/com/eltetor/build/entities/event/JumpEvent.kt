/*
 * Holds a mutable path, optional params string and an isNow flag.
 */
package com.eltetor.build.entities.event

class JumpEvent(var path: String, var params: String?, var isNow: Boolean) {
}
