/*
 * Subclasses BaseResp and declares no members of its own.
 */
package com.eltetor.build.entities.resp

class DeptResp : BaseResp()
