/*
 * Glide target that receives an image as a downloaded file and passes its absolute path to the
 * SubsamplingScaleImageView stored in the shared reference, replacing whatever image it was
 * showing.
 */
package com.sysalor.material.ui.fragment.material.detail

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

import java.io.File

import kotlin.jvm.internal.Ref

class FileImageTarget(private val ref: Ref.ObjectRef<SubsamplingScaleImageView>) :
        SimpleTarget<File>() {
    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        ref.element.setImage(ImageSource.uri(resource.absolutePath))
    }
}
