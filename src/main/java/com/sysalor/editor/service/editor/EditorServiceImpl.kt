/*
 * Implements EditorService by turning each request into an Intent for one of the editor
 * activities. It passes that Intent to the activity's own start helper, or to startActivity
 * directly. An image arrives as a URI set as intent data, a drawable resource id, or both, and
 * option objects travel as extras. Extra key names differ between screens (res_image_id,
 * image_res_id, extra_image_res_id), so each must match what its target activity reads.
 * AutoService registration lets other modules reach these screens through the EditorService
 * interface.
 */
package com.sysalor.editor.service.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.sysalor.common.bean.ClipBoardOptions
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.component.service.editor.CutoutOptions
import com.sysalor.component.service.editor.EditorService
import com.sysalor.component.service.editor.ReplaceBgOptions
import com.sysalor.editor.activity.BlurActivity
import com.sysalor.editor.activity.ClipboardActivity
import com.sysalor.editor.activity.CutoutActivity
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.activity.EnhanceActivity
import com.sysalor.editor.activity.PSActivity
import com.sysalor.editor.activity.RemoveBrushActivity
import com.sysalor.editor.activity.ReplaceBgActivity
import com.google.auto.service.AutoService

@AutoService(EditorService::class)
class EditorServiceImpl : EditorService {
    override fun startClipboardActivity(
        activity: Activity,
        uri: Uri?,
        imageResId: Int,
        data: EditorMaterialJumpData?,
        clipBoardOptions: ClipBoardOptions
    ) {
        val intent = Intent(activity, ClipboardActivity::class.java)
        // Only a non-null URI is set as data, and a zero resource id is left out, so the screen
        // sees only the sources the caller supplied.
        if (uri != null) {
            intent.data = uri
        }
        if (imageResId != 0) {
            intent.putExtra("res_image_id", imageResId)
        }

        intent.putExtra("options", clipBoardOptions)
        // Opening the clipboard through this service always turns on independent mode.
        intent.putExtra("is_independent_use_mode", true)
        intent.putExtra("MATERIAL_DATA", data)
        ClipboardActivity.startActivity(activity, intent)
    }

    override fun startRemoveBrushActivity(
        activity: Activity,
        imageUri: Uri,
        imageResId: Int
    ) {
        // The helper takes the resource id before the URI, the reverse of this method's parameter
        // order.
        RemoveBrushActivity.startActivity(activity, imageResId, imageUri)
    }

    override fun startCutoutActivity(
        activity: Activity,
        uri: Uri?,
        imageResId: Int,
        cutoutOptions: CutoutOptions
    ) {
        CutoutActivity.startActivity(
            activity,
            Intent().apply {
                if (uri != null) {
                    data = uri
                }
                // Unlike the clipboard path, the resource id is put here even when it is zero.
                putExtra("image_res_id", imageResId)
                // The entry point is fixed here, while the fragment overload takes it from its
                // caller.
                putExtra("ENTER_FROM", "enter_from_cutout_image_export")
                putExtra("cutout_options", cutoutOptions)
            }
        )
    }

    override fun startCEditorActivity(context: Context, imageUri: Uri) {

    }

    override fun startEditorActivity(
        context: Context,
        imageUri: Uri,
        editorMaterialJumpData: EditorMaterialJumpData
    ) {
        EditorActivity.startActivity(context, imageUri, editorMaterialJumpData)
    }

    override fun startEditorActivity(context: Context, imageUri: Uri) {
        EditorActivity.startActivity(context, imageUri)
    }

    override fun startEditorActivity(context: Context, imageUri: Uri, showAd: Boolean) {
        // EditorActivity is started directly rather than through its helper, so the ad flag can
        // travel under extra_show_ad.
        context.startActivity(
            Intent(context, EditorActivity::class.java).apply {
                data = imageUri
                putExtra("extra_show_ad", showAd)
            }
        )
    }

    override fun startEnhanceActivity(activity: Activity, imageUri: Uri) {
        EnhanceActivity.startActivity(activity, imageUri)
    }

    override fun startPSActivity(activity: Activity, imageUri: Uri) {
        PSActivity.startActivity(activity, imageUri)
    }

    override fun startBlurActivity(activity: Activity, imageUri: Uri) {
        BlurActivity.startActivity(activity, imageUri)
    }

    override fun startCutoutActivityForResult(
        activity: Activity,
        imageUri: Uri,
        imageResId: Int,
        cutoutOptions: CutoutOptions,
        requestCode: Int
    ) {
        CutoutActivity.startActivityForResult(
            activity, Intent().apply {
                // This overload requires a non-null URI, so data is always set, and the entry
                // point is fixed to the sticker path.
                data = imageUri
                putExtra("cutout_options", cutoutOptions)
                putExtra(
                    "ENTER_FROM",
                    "enter_from_sticker"
                )
                putExtra("image_res_id", imageResId)
            }, requestCode
        )
    }

    override fun startCutoutActivityForResult(
        fragment: Fragment,
        uri: Uri?,
        imageResId: Int,
        enterFrom: String,
        cutoutOptions: CutoutOptions,
        requestCode: Int
    ) {
        CutoutActivity.startActivityForResult(
            fragment, Intent().apply {
                // The URI is assigned even when null, so a null uri leaves the intent without
                // data.
                data = uri
                putExtra("cutout_options", cutoutOptions)
                // The caller's enterFrom string is passed through unchanged as the entry point.
                putExtra(
                    "ENTER_FROM",
                    enterFrom
                )
                putExtra("image_res_id", imageResId)
            }, requestCode
        )
    }

    override fun startAddBgActivity(
        activity: Activity,
        uri: Uri?,
        imageResId: Int,
        data: EditorMaterialJumpData?,
        replaceBgOptions: ReplaceBgOptions
    ) {
        // The intent has no component set and is handed to ReplaceBgActivity's helper, as the
        // cutout intents are.
        val intent = Intent()
        intent.data = uri
        // The resource id goes under extra_image_res_id and is put even when zero. The material
        // data may be null.
        intent.putExtra("extra_image_res_id", imageResId)
        intent.putExtra("replace_bg_options", replaceBgOptions)
        intent.putExtra("extra_material_request_data", data)
        ReplaceBgActivity.startActivity(activity, intent)
    }

    override fun startAddBgActivity(
        activity: Activity,
        materialUri: Uri?,
        productUri: Uri?,
        imageResId: Int,
        replaceBgOptions: ReplaceBgOptions
    ) {
        // This overload passes the material and product URIs straight to the helper without
        // building an intent here.
        ReplaceBgActivity.startActivity(
            activity,
            materialUri,
            productUri,
            imageResId,
            replaceBgOptions
        )
    }

}
