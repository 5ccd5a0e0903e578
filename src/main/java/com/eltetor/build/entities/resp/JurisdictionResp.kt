/*
 * Extends BaseResp and adds no fields or methods.
 */
package com.eltetor.build.entities.resp

class JurisdictionResp : BaseResp()
