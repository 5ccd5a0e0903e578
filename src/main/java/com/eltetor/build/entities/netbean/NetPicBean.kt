/*
 * Pairs an uploaded-file response with a comment; either may be null.
 */
package com.eltetor.build.entities.netbean

import com.eltetor.build.entities.resp.UploadFileResp

class NetPicBean {
    var resource: UploadFileResp? = null
    var comment: String? = null
}
