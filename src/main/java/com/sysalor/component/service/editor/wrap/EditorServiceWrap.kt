/*
 * A singleton facade that routes each launch request to an EditorService implementation, loaded
 * lazily through AutoServiceUtil.load on first use. Every method uses a safe call, so if the
 * loader yields null, the launch does nothing and the caller gets no signal. The wrapper also
 * fills in defaults the interface lacks: new ReplaceBgOptions, CutoutOptions and ClipBoardOptions
 * instances, and "enter_from_sticker" for the Fragment cutout entry.
 */
package com.sysalor.component.service.editor.wrap

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import com.sysalor.common.bean.ClipBoardOptions
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.editor.CutoutOptions
import com.sysalor.component.service.editor.EditorService
import com.sysalor.component.service.editor.ReplaceBgOptions

object EditorServiceWrap {

    /**
     * Kotlin's lazy is synchronized by default, so the load runs at most once across threads; if
     * it throws, no value is stored and the next access tries again.
     */
    private val editorService = lazy {
        AutoServiceUtil.load(EditorService::class.java)
    }

    /**
     * The first call triggers the load, and later calls reuse the same result.
     */
    fun getEditorService() = editorService.value

    /**
     * 启动模糊Activity
     * @param activity 上下文
     * @param imageUri 图片Uri
     */
    fun starBlurActivity(
        activity: Activity,
        imageUri: Uri
    ) {
        getEditorService()?.startBlurActivity(activity, imageUri)
    }

    /**
     * 启动换背景页面Activity
     * @param activity 上下文
     * @param imageUri 图片Uri
     * @param bgUri 背景图片Uri
     */
    fun startAddBgActivity(
        activity: Activity,
        imageUri: Uri? = null,
        bgUri: Uri? = null,
        source: Int = 0,
        replaceBgOptions: ReplaceBgOptions = ReplaceBgOptions()
    ) {
        // For example, startAddBgActivity(activity) forwards null, null, 0 and
        // ReplaceBgOptions(showExitDialog = false, clickPos = 0).
        getEditorService()?.startAddBgActivity(
            activity,
            imageUri,
            bgUri,
            source,
            replaceBgOptions
        )
    }

    /**
     * 启动C编辑器 - Activity
     * @param context 上下文
     * @param imageUri 图片Uri
     */
    fun startCEditor(
        context: Context,
        imageUri: Uri
    ) {
        getEditorService()?.startCEditorActivity(context, imageUri)
    }

    /**
     * 启动拼图剪切板
     */
    fun startClipboardActivity(
        activity: Activity,
        tempImageUri: Uri? = null,
        source: Int = 0,
        data: EditorMaterialJumpData?,
        clipBoardOptions: ClipBoardOptions = ClipBoardOptions()
    ) {
        // data has no default, so callers must pass it explicitly, even as null.
        getEditorService()?.startClipboardActivity(
            activity,
            tempImageUri,
            source,
            data,
            clipBoardOptions
        )
    }

    /**
     * 启动抠图Activity
     * @param imageUri 图片Uri
     * @param cutoutOptions 抠图参数
     */
    fun startCutoutActivity(
        activity: Activity,
        imageUri: Uri? = null,
        source: Int = 0,
        cutoutOptions: CutoutOptions = CutoutOptions()
    ) {
        // The default CutoutOptions() sets every flag to false and both directories to empty
        // strings.
        getEditorService()?.startCutoutActivity(
            activity,
            imageUri,
            source,
            cutoutOptions
        )
    }

    /**
     * 启动编辑器 - Activity
     * @param context 上下文
     * @param imageUri 图片Uri
     */
    fun startEditor(
        context: Context,
        imageUri: Uri
    ) {
        getEditorService()?.startEditorActivity(context, imageUri)
    }

    /**
     * 启动抠图 - Activity
     * @param activity 上下文
     * @param imageUri 图片Uri
     */
    fun startCutoutActivityForResult(
        activity: Activity,
        imageUri: Uri,
        source: Int = 0,
        cutoutOptions: CutoutOptions,
        requestCode: Int
    ) {
        // Here, unlike startCutoutActivity, cutoutOptions has no default, and requestCode is
        // passed on unchanged.
        getEditorService()?.startCutoutActivityForResult(
            activity,
            imageUri,
            source,
            cutoutOptions,
            requestCode
        )
    }

    /**
     * Enhance图片增强 - Activity
     * @param activity 上下文
     * @param imageUri 图片Uri
     */
    fun startEnhanceActivity(
        activity: Activity,
        imageUri: Uri
    ) {
        getEditorService()?.startEnhanceActivity(activity, imageUri)
    }

    //PS编辑
    fun startPsActivity(
        activity: Activity,
        imageUri: Uri
    ) {
        getEditorService()?.startPSActivity(
            activity,
            imageUri
        )
    }

    /**
     * 移除画笔
     */
    fun startRemoveBrushActivity(
        activity: Activity,
        imageUri: Uri,
        requestCode: Int
    ) {
        getEditorService()?.startRemoveBrushActivity(
            activity,
            imageUri,
            requestCode
        )
    }


    /**
     * There is no bgUri here; because data has no default, a call that leaves it out binds to the
     * first startAddBgActivity overload instead.
     */
    fun startAddBgActivity(
        activity: Activity,
        imageUri: Uri? = null,
        source: Int = 0,
        data: EditorMaterialJumpData?,
        replaceBgOptions: ReplaceBgOptions
    ) {

        getEditorService()?.startAddBgActivity(
            activity,
            imageUri,
            source,
            data,
            replaceBgOptions
        )
    }

    /**
     * The interface declares no default for enterFrom, so this wrapper is where
     * "enter_from_sticker" comes from; imageUri may also be null on this path.
     */
    fun startCutoutActivityForResult(
        fragment: Fragment,
        imageUri: Uri?,
        source: Int = 0,
        enterFrom: String = "enter_from_sticker",
        cutoutOptions: CutoutOptions,
        requestCode: Int
    ) {
        getEditorService()?.startCutoutActivityForResult(
            fragment,
            imageUri,
            source,
            enterFrom,
            cutoutOptions,
            requestCode
        )
    }

    fun startEditor(
        context: Context,
        imageUri: Uri,
        flag: Boolean
    ) {
        // The flag goes through unchanged; its effect is decided by the implementation.
        getEditorService()?.startEditorActivity(context, imageUri, flag)
    }

    fun startEditor(
        context: Context,
        imageUri: Uri,
        data: EditorMaterialJumpData
    ) {
        // The jump data goes to the matching interface overload as given.
        getEditorService()?.startEditorActivity(context, imageUri, data)
    }

}
