/*
 * Gives the double-exposure screen its data by forwarding material listing, material bitmaps,
 * gallery items and downloads to the DoubleExpRepository singleton. Blend-mode computation and
 * free-period updates are wrapped in Observables, so they run only when subscribed. The
 * free-period methods write through MaterialLocalData on the io scheduler and deliver on the main
 * thread. Every Observable built here emits one value and never calls onComplete.
 */
package com.sysalor.editor.viewmodel;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sysalor.common.util.ListUtil;
import com.sysalor.editor.bean.DoubleExpBlendModeBean;
import com.sysalor.editor.bean.MaterialDataItemBean;
import com.sysalor.editor.bean.material.MaterialDbBean;
import com.sysalor.editor.bean.material.MaterialPackageBean;
import com.sysalor.editor.repository.DoubleExpRepository;
import com.sysalor.editor.util.GsonUtilKt;
import com.sysalor.material.data.local.MaterialLocalData;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DoubleExpViewModel extends ICutViewModel {

    public Observable<List<MaterialDataItemBean>> getFusionMaterials(int nextPage) {
        return DoubleExpRepository.getInstance().getMaterials(nextPage);
    }

    public Observable<Bitmap> getFusionMaterialBitmap(MaterialDataItemBean dataBean) {
        return DoubleExpRepository.getInstance().getMaterialBitmap(dataBean);
    }

    public DoubleExpViewModel(Application application) {
        super(application);
    }

    public List<MaterialDataItemBean> getGalleryItem() {
        return DoubleExpRepository.getInstance().getGalleryItem();
    }

    public Observable<Integer> download(MaterialDataItemBean dataBean) {
        return DoubleExpRepository.getInstance().download(dataBean);
    }

    public Observable<List<DoubleExpBlendModeBean>> getBlendModes(Bitmap bgBitmap, Bitmap materialBitmap) {
        // There is no subscribeOn here, so getBlendModes runs on the subscribing thread. The
        // isDisposed checks stop a list or error from reaching a subscriber that has already gone;
        // in RxJava an onError after disposal is passed to the global error handler instead.
        return Observable.create(e -> {
            try {
                List<DoubleExpBlendModeBean> list = DoubleExpRepository.getInstance().getBlendModes(bgBitmap, materialBitmap);
                if (!e.isDisposed()) {
                    e.onNext(list);
                }
            } catch (Exception exception) {
                if (!e.isDisposed()) {
                    e.onError(exception);
                }
            }
        });
    }

    public Observable<Boolean> updateMaterialFreeDate(MaterialDataItemBean dataBean) {
        // The stream emits true on every path, even when nothing is written. An exception thrown
        // in this block, such as a null dataBean, reaches the subscriber through onError.
        return Observable.<Boolean>create(e -> {
            MaterialPackageBean materialPackageBean = dataBean.getMaterialPackageBean();
            if (materialPackageBean == null || ListUtil.isEmpty(materialPackageBean.getMaterialBeans())) {
                e.onNext(true);
            } else {
                // Only the first material counts: its pic value, together with the theme id, is
                // the key for both the update and the later read.
                String idLockCode = materialPackageBean.getMaterialBeans().get(0).getPic();
                MaterialLocalData.getInstance().updateFreeData(materialPackageBean.getThemeId(), idLockCode);
                // The read comes after updateFreeData, so it returns the stored package JSON for
                // the same key once the update has run.
                String dateStr = MaterialLocalData.getInstance().getNormalData().getPackageJson(materialPackageBean.getThemeId(), idLockCode);
                MaterialPackageBean oldMaterialPackageBean = GsonUtilKt.toBean(dateStr, MaterialPackageBean.class);
                if (oldMaterialPackageBean != null && !ListUtil.isEmpty(oldMaterialPackageBean.getMaterialBeans())) {
                    String freePeriodDate = oldMaterialPackageBean.getMaterialBeans().get(0).getFreePeriodDate();
                    if (!TextUtils.isEmpty(freePeriodDate)) {
                        // A non-empty stored free-period date is copied into the caller's own
                        // first MaterialDbBean, so the passed-in dataBean changes in place. An
                        // empty or unparsable stored value leaves it unchanged.
                        MaterialDbBean materialDbBean = materialPackageBean.getMaterialBeans().get(0);
                        materialDbBean.setFreePeriodDate(freePeriodDate);
                    }
                }
                e.onNext(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> updateMaterialFreeDate(MaterialPackageBean materialPackageBean) {
        return Observable.<Boolean>create(e -> {
            // Same update as the other overload, except that no stored date is read back into the
            // bean.
            if (materialPackageBean == null || ListUtil.isEmpty(materialPackageBean.getMaterialBeans())) {
                e.onNext(true);
            } else {
                String idLockCode = materialPackageBean.getMaterialBeans().get(0).getPic();
                MaterialLocalData.getInstance().updateFreeData(materialPackageBean.getThemeId(), idLockCode);
                e.onNext(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
