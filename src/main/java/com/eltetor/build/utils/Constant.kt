/*
 * Holds app-wide state in one singleton: preference key names, a colour palette, statistics, and
 * cached lists of projects, people, stages, work items and check points. getLocalLoginInfo reads
 * the saved login JSON from preferences and parses it through GsonUtil. getJurisdiction builds on
 * it, looking up a dotted privilege path in the parsed login's privilege map. Any class can read
 * or replace the fields.
 */
package com.eltetor.build.utils

import android.graphics.Color
import com.eltetor.build.entities.ProjectBean
import com.eltetor.build.entities.SpStatisticsBean
import com.eltetor.build.entities.WorkStatisticsBean
import com.eltetor.build.entities.netbean.NetActor
import com.eltetor.build.entities.netbean.NetCheckPoint
import com.eltetor.build.entities.netbean.NetInspetor
import com.eltetor.build.entities.netbean.NetPeople
import com.eltetor.build.entities.netbean.NetPlan
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.entities.netbean.NetProjectType
import com.eltetor.build.entities.netbean.NetStagesBean
import com.eltetor.build.entities.netbean.NetWorkItem
import com.eltetor.build.entities.netbean.NetWorkSet
import com.eltetor.build.entities.resp.LoginResp
import com.eltetor.build.entities.user.UserGroup

object Constant {
    var pushToken: String? = null
    const val COLLECT_INFO = "collect_info_map_statistics"
    const val INSPECT_DETAIL_PROJECT = "inspect_detail_project"
    const val INSPECT_INFO = "inspect_info"
    const val INSPECT_DETAIL_INFO = "inspect_detail_info"
    const val QUESTION_INFO = "question_info"
    const val UN_DEAL_QUESTION = "un_deal_question"
    const val FILTER_PROJECT = "filter_project"
    const val FILTER_STAGE = "filter_stage"
    const val FILTER_WORK_ITEM = "filter_work_item"
    const val FILTER_VALUE = "filter_value"
    const val FILTER_TIME = "filter_time"
    const val FILTER_FIXED  = "filter_fixed"
    fun getLocalLoginInfo(): LoginResp? {
        return try {
            // Any exception thrown while reading or parsing the stored value is caught below and
            // becomes null, so callers get either a LoginResp or null, never an exception.
            GsonUtil.fromJson(PreferenceUtil.getString("loginInfo")?:"", LoginResp::class.java)
        } catch (e: java.lang.Exception) {
            null
        }
    }
    // Walks a dot-separated privilege path through the nested privileges map
    fun getJurisdiction(value: String): Boolean {
        return  try {
            // With no saved login, or no privilege map, lookups start from an empty map, so every
            // path returns false.
            var map: MutableMap<String, Any> = getLocalLoginInfo()?.priviledges ?: LinkedHashMap<String,Any>()
            var index = 0
            for (it in value.split(".")){
                index += 1
                // Only the last segment is tested for presence, and any non-null value counts. For
                // "a.b.c", "a" and "b" must hold nested maps, and the result is whether "c" is
                // present.
                if(index == value.split(".").size){
                    return map[it] != null
                }else{
                    if(map[it] == null){
                        return false
                    } else{
                        // If a middle segment holds something other than a map, this cast throws,
                        // and the catch below turns that into false.
                        map = map[it] as MutableMap<String,Any>
                    }
                }
            }
            false
        } catch (e: Exception) {
            false
        }
    }
    var projects = mutableListOf<ProjectBean>()
    /**
     * The five colours are parsed once, when the object is first used, and keep this order.
     */
    val colors = intArrayOf(Color.parseColor("#B22222") ,Color.parseColor("#6495ED"),Color.parseColor("#006400"),Color.parseColor("#FF8C00"),Color.parseColor("#4B0082"))
    var userGroup:UserGroup? = null
    var spTotal:SpStatisticsBean? = null
    var workTotal:WorkStatisticsBean? = null
    var currentUser = 1
    var spStatisticsList = mutableListOf<SpStatisticsBean>()
    var workStatisticsList = mutableListOf<WorkStatisticsBean>()
    var netProjects = mutableListOf<NetProjectBean>()
    /**
     * Read-only List types here mean callers replace these fields with whole new lists rather than
     * editing them in place.
     */
    var netUseProjects: List<NetProjectBean> = mutableListOf()
    var filterProject: List<NetProjectBean> = mutableListOf()
    var netActors: List<NetActor> = mutableListOf()
    var netInspectors: List<NetInspetor> = mutableListOf()
    var netPlans: List<NetPlan> = mutableListOf()
    var netPeople: List<NetPeople> = mutableListOf()
    var netStages: List<NetStagesBean> = mutableListOf()
    var netProjectTypes: List<NetProjectType> = mutableListOf()
    var netWorkSet: List<NetWorkSet> = mutableListOf()
    var netWorkItem: List<NetWorkItem> = mutableListOf()
    var netCheckPoint: List<NetCheckPoint> = mutableListOf()
}
