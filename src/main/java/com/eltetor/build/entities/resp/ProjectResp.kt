/*
 * Extends BaseResp with a projects list that starts out empty.
 */
package com.eltetor.build.entities.resp

import com.eltetor.build.entities.netbean.NetProjectBean

class ProjectResp : BaseResp() {
    var projects: List<NetProjectBean> = ArrayList()
}
