package com.prirara.retouch.bean.user

/**
 * Reply of appCameraApi/createuserid: {"data": {"userid": "..."}}.
 */
class UserBean : BaseBean() {
    var data: Data = Data()

    class Data {
        var userid: String? = null
    }
}
