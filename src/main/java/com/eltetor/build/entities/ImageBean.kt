/*
 * Holds an image path and description that can pass between Android components as a Parcel. The
 * constructor that takes a Parcel reads the two strings in the same order writeToParcel writes
 * them, and CREATOR lets readers rebuild instances.
 */
package com.eltetor.build.entities

import android.os.Parcel
import android.os.Parcelable

class ImageBean() : Parcelable {
    var imgPath: String? = ""
    var imgDesc: String? = ""

    constructor(parcel: Parcel) : this() {
        imgPath = parcel.readString()
        imgDesc = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imgPath)
        parcel.writeString(imgDesc)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageBean> {
        override fun createFromParcel(parcel: Parcel): ImageBean {
            return ImageBean(parcel)
        }

        override fun newArray(size: Int): Array<ImageBean?> {
            return arrayOfNulls(size)
        }
    }

}
