/*
 * Holds one year's investment figures as four strings that can be sent through a Parcel.
 */
package com.eltetor.build.entities

import android.os.Parcel
import android.os.Parcelable

class InvestmentBean() : Parcelable {
    var year: String? = ""
    var investment: String? = ""
    var percent: String? = ""
    var resource: String? = ""

    /**
     * Reads year, investment, percent and resource in the order writeToParcel writes them.
     * Changing the order on either side would put values into the wrong fields, since the Parcel
     * holds no field names.
     */
    constructor(parcel: Parcel) : this() {
        year = parcel.readString()
        investment = parcel.readString()
        percent = parcel.readString()
        resource = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(year)
        parcel.writeString(investment)
        parcel.writeString(percent)
        parcel.writeString(resource)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InvestmentBean> {
        override fun createFromParcel(parcel: Parcel): InvestmentBean {
            return InvestmentBean(parcel)
        }

        override fun newArray(size: Int): Array<InvestmentBean?> {
            return arrayOfNulls(size)
        }
    }

}
