/*
 * A subclass of BaseResp that declares no members.
 */
package com.eltetor.build.entities.resp

class RoleResp : BaseResp()
