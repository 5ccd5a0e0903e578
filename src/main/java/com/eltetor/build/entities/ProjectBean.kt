/*
 * Holds one project's identifiers, planning, schedule, investment, status and map position, and
 * flattens it into an Android Parcel so it can pass between components. A Parcel stores no field
 * names, so writeToParcel and the parcel constructor must visit the same fields in the same order.
 * CREATOR is what the platform calls to rebuild an instance.
 */
package com.eltetor.build.entities

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class ProjectBean() : Parcelable {

    var projectId : String? = ""                    // 一级项目编号
    var projectName : String? = ""                  // 一级项目名称
    var childProjectId : String? = ""               // 二级项目编号
    var childProjectName : String? = ""             // 二级项目名称
    var planningId : String? = ""                   // 规划编号
    var planningName : String? = ""                 // 规划名称
    var projectProgress : String? = ""              // 项目进度
    var beginDeadLine : String? = ""                // 项目事前时限
    var afterDeadLine : String? = ""                // 项目事后时限
    var inspectors : List<UserBean>? = ArrayList()  // 巡查人员
    /**
     * Only a freshly built instance starts at 4. One rebuilt from a parcel takes whatever was
     * written, including null.
     */
    var inspectType : Int? = 4                      // 巡查模式 0自然巡查 1一键提醒 2明查暗访 3人工巡查 4联合巡查

    var totalInvestment :  String? = ""                     // 项目总投资
    var projectBeginTime :  String? = ""                    // 项目起始时间
    var projectEndTime :  String? = ""                      // 项目截止时间
    var totalYear :  String? = ""                           // 项目总年限
    var yearInvestment :  List<InvestmentBean>? = ArrayList()           // 年度投资分布

    var projectDesc : String? = ""                  // 项目简介
    var projectState : String? = ""                 // 项目状态 ：（1：待建，2：建设中，3：已完成）

    /**
     * lat and lng are plain Doubles defaulting to 0.0, so an unset position looks the same as the
     * point 0,0.
     */
    var lat : Double = 0.0                          // 纬度
    var lng :Double = 0.0	                        // 经度


    /**
     * Reads fields back in exactly the order writeToParcel writes them. A new field must go in at
     * the same position in both methods, or every later value shifts.
     */
    constructor(parcel: Parcel) : this() {
        projectId = parcel.readString()
        projectName = parcel.readString()
        childProjectId = parcel.readString()
        childProjectName = parcel.readString()
        planningId = parcel.readString()
        planningName = parcel.readString()
        projectProgress = parcel.readString()
        beginDeadLine = parcel.readString()
        afterDeadLine = parcel.readString()
        // writeValue and readValue keep a type tag, so a null inspectType survives the round trip.
        // The as? cast gives null if the value read is not an Int.
        inspectType = parcel.readValue(Int::class.java.classLoader) as? Int
        totalInvestment = parcel.readString()
        projectBeginTime = parcel.readString()
        projectEndTime = parcel.readString()
        totalYear = parcel.readString()
        projectDesc = parcel.readString()
        projectState = parcel.readString()
        lat = parcel.readDouble()
        lng = parcel.readDouble()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(projectId)
        parcel.writeString(projectName)
        parcel.writeString(childProjectId)
        parcel.writeString(childProjectName)
        parcel.writeString(planningId)
        parcel.writeString(planningName)
        parcel.writeString(projectProgress)
        parcel.writeString(beginDeadLine)
        parcel.writeString(afterDeadLine)
        parcel.writeValue(inspectType)
        parcel.writeString(totalInvestment)
        parcel.writeString(projectBeginTime)
        parcel.writeString(projectEndTime)
        parcel.writeString(totalYear)
        parcel.writeString(projectDesc)
        parcel.writeString(projectState)
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
    }

    /**
     * Returns zero because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR so the platform can find it when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<ProjectBean> {
        override fun createFromParcel(parcel: Parcel): ProjectBean {
            return ProjectBean(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the caller to fill.
         */
        override fun newArray(size: Int): Array<ProjectBean?> {
            return arrayOfNulls(size)
        }
    }

}
