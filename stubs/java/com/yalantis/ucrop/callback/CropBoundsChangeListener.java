// Stand-in for uCrop (com.yalantis.ucrop): told when the crop image view's target aspect ratio changes.
package com.yalantis.ucrop.callback;

public interface CropBoundsChangeListener {

    void onCropAspectRatioChanged(float cropRatio);
}
