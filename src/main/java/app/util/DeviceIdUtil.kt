/*
 * Returns the statistics SDK uuid: getUuid(false) is tried first, and getUuid(true) only when that
 * result is null or empty.
 */
package app.util

import com.obsavel.enjoystatisticssdk.EnjoyStaInternal

class DeviceIdUtil {
    companion object {
        @JvmStatic
        fun getDeviceUuid(): String {
            var uuidStr = EnjoyStaInternal.getInstance().getUuid(false)
            if (uuidStr.isNullOrEmpty()) {
                uuidStr = EnjoyStaInternal.getInstance().getUuid(true)
            }
            return uuidStr
        }
    }
}
