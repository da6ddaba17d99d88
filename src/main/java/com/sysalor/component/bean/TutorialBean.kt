/*
 * Holds one tutorial video's title, description, name, URL, optional local path and UI flags, and
 * can be passed as Serializable or as an Android Parcel. writeToParcel writes five strings then
 * two bytes, and the Parcel constructor reads them back in that same order.
 * firstFrameMaterialLoadSealed and isClick are not written, so a parcelled copy comes back with
 * null and false for them.
 */
package com.sysalor.component.bean

import android.os.Parcel
import android.os.Parcelable
import com.sysalor.common.bean.MaterialLoadSealed
import java.io.Serializable

data class TutorialBean(var videoTitle: String,
                        var videoDesc: String,
                        var videoName: String?,
                        var videoUrl: String,
                        var videoLocalPath: String? = "",
                        var firstFrameMaterialLoadSealed: MaterialLoadSealed? = null,
                        var isDownloading: Boolean = false,
                        var isClick: Boolean = false,
                        var isPrenium: Boolean = false) : Serializable, Parcelable {

    /**
     * Reads must follow writeToParcel's order exactly; a null title, description or URL becomes ""
     * because those properties are non-null, while name and local path may stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString(),
        null,
        parcel.readByte() != 0.toByte(),
        false,
        parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(videoTitle)
        parcel.writeString(videoDesc)
        parcel.writeString(videoName)
        parcel.writeString(videoUrl)
        parcel.writeString(videoLocalPath)
        // Each Boolean takes one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        parcel.writeByte(if (isDownloading) 1 else 0)
        parcel.writeByte(if (isPrenium) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TutorialBean> = object : Parcelable.Creator<TutorialBean> {
            override fun createFromParcel(parcel: Parcel): TutorialBean {
                return TutorialBean(parcel)
            }

            override fun newArray(size: Int): Array<TutorialBean?> {
                return arrayOfNulls(size)
            }
        }
    }

}
