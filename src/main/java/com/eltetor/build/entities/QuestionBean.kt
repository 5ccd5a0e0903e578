/*
 * Carries a question's id, project name, time and value as nullable strings, and parcels them as
 * four strings in declaration order. The parcel constructor reads them back in that same order.
 * Every field stays null until it is set or read.
 */
package com.eltetor.build.entities

import android.os.Parcel
import android.os.Parcelable

class QuestionBean() : Parcelable {

    var questionId : String? = null
    var projectName : String? = null
    var time : String? = null
    var value : String? = null

    constructor(parcel: Parcel) : this() {
        questionId = parcel.readString()
        projectName = parcel.readString()
        time = parcel.readString()
        value = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(questionId)
        parcel.writeString(projectName)
        parcel.writeString(time)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuestionBean> {
        override fun createFromParcel(parcel: Parcel): QuestionBean {
            return QuestionBean(parcel)
        }

        /**
         * Unfilled slots stay null.
         */
        override fun newArray(size: Int): Array<QuestionBean?> {
            return arrayOfNulls(size)
        }
    }

}
