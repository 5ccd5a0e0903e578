/*
 * Declares JumpProjectListEvent, an empty class; instances differ only by type.
 */
package com.eltetor.build.entities.event

class JumpProjectListEvent
