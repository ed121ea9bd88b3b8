/*
 * Carries three nullable strings and a flag across Android Parcel boundaries. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, with the boolean stored as an
 * int.
 */
package com.selrofen.registration.model

import android.os.Parcel
import android.os.Parcelable

class SSOMigrationData(val companyID: String?,
                       val keyData: String?,
                       val recoveryData: String?,
                       val showRecoveryKey: Boolean): Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SSOMigrationData> = object : Parcelable.Creator<SSOMigrationData> {
            override fun createFromParcel(source: Parcel): SSOMigrationData {
                // Reads in writeToParcel's order. Any nonzero int becomes true, so the written 1
                // restores true and 0 restores false.
                return SSOMigrationData(source.readString(), source.readString(), source.readString(), source.readInt() != 0)
            }

            override fun newArray(size: Int): Array<SSOMigrationData?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(companyID)
        parcel.writeString(keyData)
        parcel.writeString(recoveryData)
        parcel.writeInt(if(showRecoveryKey) 1 else 0)
    }

}
