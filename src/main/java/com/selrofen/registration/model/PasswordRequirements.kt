/*
 * Describes password rules and makes them Parcelable so they can pass between Android components.
 * The defaults require at least eight characters and set no per-class minimums. writeToParcel and
 * the nested Creator must use the same field order: the regex first, then the five counts.
 */
package com.selrofen.registration.model

import android.os.Parcel
import android.os.Parcelable

data class PasswordRequirements(val regex: String = "^.{8,}$",
                                val minLength  : Int = 8,
                                val uppercase  : Int = 0,
                                val lowercase  : Int = 0,
                                val numbers    : Int = 0,
                                val symbols    : Int = 0) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(regex)

        out.writeInt(minLength)
        out.writeInt(uppercase)
        out.writeInt(lowercase)
        out.writeInt(numbers)
        out.writeInt(symbols)

    }

    class Creator : Parcelable.Creator<PasswordRequirements> {
        override fun createFromParcel(parcel: Parcel): PasswordRequirements {
            // A null regex becomes the empty string rather than the default pattern; this
            // temporary object only carries the regex.
            val requirements = PasswordRequirements(parcel.readString() ?: "")

            val minLength  = parcel.readInt()
            val uppercase  = parcel.readInt()
            val lowercase  = parcel.readInt()
            val numbers    = parcel.readInt()
            val symbols    = parcel.readInt()

            return PasswordRequirements(requirements.regex, minLength, uppercase, lowercase, numbers, symbols)
        }

        override fun newArray(size: Int): Array<PasswordRequirements?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which the Android framework looks up by name when
         * unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PasswordRequirements> = Creator()
    }

}
