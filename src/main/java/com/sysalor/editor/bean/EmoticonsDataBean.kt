/*
 * Holds a titled group of emoticons packed into one content string that is split on read. The
 * secondary constructor parses JSON with Gson, keeps only its content, and takes the title from a
 * string resource through BaseContext, so that context must exist first. Parcel support writes and
 * reads the same fields in the same order.
 */
package com.sysalor.editor.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.sysalor.common.BaseContext
import com.google.gson.Gson

class EmoticonsDataBean() : Parcelable {

    constructor(titleResId: Int, json: String) : this() {
        val dataBean = Gson().fromJson(json, EmoticonsDataBean::class.java)
        // If Gson yields null, content keeps its empty default.
        dataBean?.let {
            content = it.content
        }
        this.titleResId = titleResId
        this.title = BaseContext.instance.getString(titleResId)
    }

    var title: String = ""
    var content: String = ""
    var titleResId: Int = 0

    val emoticons: List<String>
        get() {
            // Returns an empty list here, because splitting an empty string would give one empty
            // entry.
            if (TextUtils.isEmpty(content)) {
                return arrayListOf()
            } else {
                // Example: "a,,b" gives ["a", "b"], while a single comma stays inside an entry.
                return content.split(",,")
            }
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A marker 1 is written, then title, content and resource id. createFromParcel reads them
     * back into a new bean and turns a 0 into null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeInt(titleResId)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<EmoticonsDataBean> {
        override fun createFromParcel(parcel: Parcel): EmoticonsDataBean? {
            return if (parcel.readInt() == 0) null
            else EmoticonsDataBean().apply {
                title = parcel.readString() ?: ""
                content = parcel.readString() ?: ""
                titleResId = parcel.readInt()
            }
        }

        override fun newArray(size: Int): Array<out EmoticonsDataBean?> {
            return arrayOfNulls(size)
        }
    }
}
