package app.func

/**
 * One entry of the home function list. type picks the editor the picked photo goes to, and
 * payMethod the unlock badge (1 and 3 VIP, 2 video, 4 none).
 */
data class FuncBean(
    val title: String,
    val des: String,
    val blurBg: Int?,
    val picPath: Int?,
    val typeFlag: Int,
    val type: Int,
    val payMethod: Int
)
