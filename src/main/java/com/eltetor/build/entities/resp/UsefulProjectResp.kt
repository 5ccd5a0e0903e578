/*
 * Project list starting empty; this class lacks BaseResp's success and error fields.
 */
package com.eltetor.build.entities.resp

import com.eltetor.build.entities.netbean.NetProjectBean

class UsefulProjectResp {
    var project: List<NetProjectBean>? = ArrayList<NetProjectBean>()
}
