/*
 * Holds one inspection record with its problems and images, in a form that can be sent through a
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order, because the
 * Parcel stores only values: four strings, a flag byte, then the question list and the image list.
 * Each list is rebuilt through its element type's CREATOR.
 */
package com.eltetor.build.entities

import android.os.Parcel
import android.os.Parcelable

class InspectBean() : Parcelable {
    var code: String? = ""
    var projectName: String? = ""
    var inspectTime: String? = ""
    var inspectDesc: String? = ""
    var isNormal = true
    var questionList = mutableListOf<QuestionBean>()
    var imgList = mutableListOf<ImageBean>()

    constructor(parcel: Parcel) : this() {
        code = parcel.readString()
        projectName = parcel.readString()
        inspectTime = parcel.readString()
        inspectDesc = parcel.readString()
        // The flag is stored as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isNormal = parcel.readByte() != 0.toByte()
        parcel.readTypedList(questionList, QuestionBean.CREATOR)
        parcel.readTypedList(imgList, ImageBean.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(projectName)
        parcel.writeString(inspectTime)
        parcel.writeString(inspectDesc)
        parcel.writeByte(if (isNormal) 1 else 0)
        parcel.writeTypedList(questionList)
        parcel.writeTypedList(imgList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InspectBean> {
        override fun createFromParcel(parcel: Parcel): InspectBean {
            return InspectBean(parcel)
        }

        override fun newArray(size: Int): Array<InspectBean?> {
            return arrayOfNulls(size)
        }
    }
}
