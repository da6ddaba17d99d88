/*
 * Declares the launch operations for the image editing screens: cutout, editor, C editor, enhance,
 * blur, brush removal, background replacement, PS and the puzzle clipboard. Callers hand over a
 * host Activity, Fragment or Context, an image Uri and option objects such as CutoutOptions,
 * ReplaceBgOptions or ClipBoardOptions. EditorServiceWrap reaches an implementation through
 * AutoServiceUtil.load and forwards its calls to it.
 */
package com.sysalor.component.service.editor

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import com.sysalor.common.bean.ClipBoardOptions
import com.sysalor.component.bean.material.EditorMaterialJumpData

/**
 * Kotlin does not let overriding functions redeclare default values, so an implementation takes
 * the defaults declared here, such as source = 0.
 */
interface EditorService {

    /**
     * 启动抠图Activity
     * @param imageUri 图片Uri
     * @param cutoutOptions 抠图参数
     */
    fun startCutoutActivity(
        activity: Activity,
        imageUri: Uri? = null,
        source: Int = 0,
        cutoutOptions: CutoutOptions
    )

    /**
     * 启动抠图Activity并等待结果
     */
    fun startCutoutActivityForResult(
        activity: Activity,
        imageUri: Uri,
        source: Int = 0,
        cutoutOptions: CutoutOptions,
        requestCode: Int
    )

    /**
     * Unlike the Activity overload, imageUri may be null and enterFrom is required here;
     * EditorServiceWrap supplies "enter_from_sticker" when a caller omits it.
     */
    fun startCutoutActivityForResult(
        fragment: Fragment,
        imageUri: Uri?,
        source: Int = 0,
        enterFrom: String,
        cutoutOptions: CutoutOptions,
        requestCode: Int
    )

    // 启动编辑 - Activity
    fun startEditorActivity(context: Context, imageUri: Uri)

    /**
     * The flag goes to the implementation as given; the other two overloads add either nothing or
     * an EditorMaterialJumpData.
     */
    fun startEditorActivity(context: Context, imageUri: Uri, flag: Boolean)

    fun startEditorActivity(
        context: Context,
        imageUri: Uri,
        data: EditorMaterialJumpData
    )

    // 启动 CEditor - Activity
    fun startCEditorActivity(context: Context, imageUri: Uri)

    //Enhance图片增强 - Activity
    fun startEnhanceActivity(activity: Activity, imageUri: Uri)

    //模糊 - Activity
    fun startBlurActivity(activity: Activity, imageUri: Uri)

    // 启动去水印 - Activity
    fun startRemoveBrushActivity(activity: Activity, imageUri: Uri, requestCode: Int)

    //启动换背景页面
    fun startAddBgActivity(
        activity: Activity,
        imageUri: Uri? = null,
        bgUri: Uri? = null,
        source: Int = 0,
        replaceBgOptions: ReplaceBgOptions
    )

    /**
     * This overload takes EditorMaterialJumpData instead of bgUri; data has no default, so a call
     * that omits it resolves to the bgUri overload.
     */
    fun startAddBgActivity(
        activity: Activity,
        imageUri: Uri? = null,
        source: Int = 0,
        data: EditorMaterialJumpData?,
        replaceBgOptions: ReplaceBgOptions
    )

    //启动PS的Activity
    fun startPSActivity(activity: Activity, imageUri: Uri)

    //启动拼图剪切板
    fun startClipboardActivity(
        activity: Activity,
        tempImageUri: Uri? = null,
        source: Int = 0,
        data: EditorMaterialJumpData?,
        reOptions: ClipBoardOptions
    )
}
