/*
 * Implements CropService and registers it through AutoService, so a service loader can find it
 * without a direct reference.
 */
package com.sysalor.editor.service.crop

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sysalor.editor.fragment.crop.CropMainFragment
import com.sysalor.editor.fragment.crop.CropRatioFragment
import com.google.auto.service.AutoService

@AutoService(CropService::class)
class CropServiceImpl : CropService {
    override fun cropMainFragment(inputImageUri: Uri): Fragment {
        return CropMainFragment.newInstance().apply {
            arguments = Bundle().apply {
                // Fragment arguments survive re-creation, so the image URI stays available under
                // the inputImageUri key.
                putParcelable("inputImageUri", inputImageUri)
            }
        }
    }

    /**
     * The return type is narrowed to CropRatioFragment, which a covariant override allows.
     */
    override fun cropRatioFragment(inputImageUri: Uri): CropRatioFragment {
        return CropRatioFragment.newInstance(inputImageUri)
    }
}
