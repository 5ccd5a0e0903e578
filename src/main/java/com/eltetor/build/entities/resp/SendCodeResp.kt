/*
 * Response with no fields beyond the inherited success flag and error message.
 */
package com.eltetor.build.entities.resp

class SendCodeResp : BaseResp()
