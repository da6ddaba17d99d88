/*
 * Supplies the double-exposure editor with overlay materials and blend-mode choices. A caller gets
 * the server list with getMaterials or the fixed entries from getGalleryItem, starts download for
 * a chosen item, and then loads its image through getMaterialBitmap. getMaterialBitmap reads the
 * stored package JSON and decodes the image on an IO thread, then delivers the bitmap on the main
 * thread. getBlendModes pairs the static blendModes array with a parallel array of name resources
 * to build one preview bean per mode. The class is a single shared instance reached through
 * getInstance and keeps no per-instance state.
 */
package com.sysalor.editor.repository;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.sysalor.common.BaseContext;
import com.sysalor.editor.interfaces.CornerType;
import com.sysalor.common.bean.MaterialLoadSealed;
import com.sysalor.common.util.BitmapUtil;
import com.sysalor.common.util.ListUtil;
import com.sysalor.editor.R;
import com.sysalor.editor.bean.DoubleExpBlendModeBean;
import com.sysalor.editor.bean.MaterialDataItemBean;
import com.sysalor.editor.bean.material.MaterialDbBean;
import com.sysalor.editor.repository.clipboard.ClipboardPhotoFrameRepository;
import com.sysalor.editor.util.GsonUtil;
import com.sysalor.editor.view.fusion.util.FusionUtil;
import com.sysalor.material.data.local.MaterialLocalData;
import com.sysalor.material.util.download.Config;
import com.sysalor.material.util.download.MaterialDownloadManager;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public class DoubleExpRepository {

    /**
     * Order matters: getBlendModes reads this array index by index alongside its name resources.
     * Entry 0, which is null, becomes the normal choice, and entry 1 (SCREEN) is the one
     * preselected. Adding or moving a mode needs the same change in that name array.
     */
    public static final PorterDuff.Mode[] blendModes = new PorterDuff.Mode[]{
            null,
            PorterDuff.Mode.SCREEN,//滤色
            PorterDuff.Mode.MULTIPLY,//正片叠底
            PorterDuff.Mode.DARKEN,
            PorterDuff.Mode.LIGHTEN,
            PorterDuff.Mode.OVERLAY,
            PorterDuff.Mode.ADD//线性减淡
    };

    /**
     * INSTANCE is built when this nested class is first initialised, normally through getInstance,
     * and class initialisation makes that creation happen once even across threads.
     */
    public static class SingletonHolder {
        public static final DoubleExpRepository INSTANCE = new DoubleExpRepository();
    }

    public static DoubleExpRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Delegates to the clipboard frame repository with the fixed key "edit_Fusion_material"; type
     * is passed through unchanged.
     */
    public Observable<List<MaterialDataItemBean>> getMaterials(int type) {
        return ClipboardPhotoFrameRepository.Companion.getInstance().getServiceMaterialDatas(type, "edit_Fusion_material");
    }

    /**
     * An item without a package bean gets an empty Observable back and the download manager is never started.
     */
    public Observable<Integer> download(MaterialDataItemBean materialDataItemBean) {
        if (materialDataItemBean.getMaterialPackageBean() != null) {
            Config config = new Config();
            config.setAnalPrefix(BaseContext.Companion.getInstance().getString(R.string.anal_editor_double_exp));
            config.setGiveFreeUseDate(true);

            // The item holds the editor's MaterialPackageBean, but the download manager takes the
            // material module's class of the same name. A Gson round trip copies the fields whose
            // JSON names match; a null result falls back to an empty Observable.
            com.sysalor.material.bean.db.MaterialPackageBean materialPackageBean = GsonUtil.fromJson(new Gson().toJson(materialDataItemBean.getMaterialPackageBean()), com.sysalor.material.bean.db.MaterialPackageBean.class);
            if (materialPackageBean == null) {
                return Observable.empty();
            }
            // Progress flags are written on the caller's item, not on the converted copy the
            // manager receives. The item in the list shows downloading from subscription until
            // completion, when its own package is also marked downloaded.
            return new MaterialDownloadManager.Builder()
                    .setConfig(config)
                    .setMaterialPackageBean(materialPackageBean)
                    .startDownload()
                    .doOnSubscribe((disposable) -> materialDataItemBean.setDownloading(true))
                    // 下载完成后更新状态
                    .doOnComplete(() -> {
                        materialDataItemBean.setDownloading(false);
                        materialDataItemBean.getMaterialPackageBean().setDownload(true);
                    });
        } else {
            return Observable.empty();
        }
    }

    /**
     * Builds two fixed entries. Type 2 carries a one-item "gallery" package that is already marked
     * downloaded. Type 1 has a null package, so download returns an empty Observable for it and
     * getMaterialBitmap completes without a value.
     */
    public List<MaterialDataItemBean> getGalleryItem() {
        List<MaterialDataItemBean> items = new ArrayList<>();
        com.sysalor.editor.bean.material.MaterialPackageBean materialPackageBean = new com.sysalor.editor.bean.material.MaterialPackageBean();
        MaterialDbBean materialDbBean = new MaterialDbBean();
        materialDbBean.setMaterialLoadSealed(new MaterialLoadSealed.ResMaterial(R.drawable.e_bg_image));
        materialDbBean.setThemeDescription(BaseContext.Companion.getInstance().getContext().getString(R.string.gallery));
        materialDbBean.setTitleBgColor(BaseContext.Companion.getInstance().getString(R.string.e_app_accent_color));
        materialDbBean.setCornerType(CornerType.ALL);
        materialDbBean.setSelect(false);

        materialPackageBean.setDownload(true);
        // Arrays.asList gives a fixed-size list, so later attempts to add or remove materials from
        // this package throw UnsupportedOperationException.
        materialPackageBean.setMaterialBeans(Arrays.asList(materialDbBean));
        materialPackageBean.setThemeId("gallery");
        items.add(new MaterialDataItemBean(2, materialPackageBean, false));
        items.add(new MaterialDataItemBean(1, null, false));
        return items;
    }

    /**
     * Resolves the image in two steps. The item's theme id and the pic name of its first material
     * are used as keys to fetch the stored package JSON. The first material of that stored package
     * then supplies the file path that is decoded. Each failing step (no package, no materials, no
     * stored JSON, undecodable or rejected bitmap) completes without emitting, so subscribers must
     * treat an empty stream as no image.
     */
    public Observable<Bitmap> getMaterialBitmap(MaterialDataItemBean materialDataItemBean) {
        return Observable.<Bitmap>create(emitter -> {
            com.sysalor.editor.bean.material.MaterialPackageBean materialPackageBean = materialDataItemBean.getMaterialPackageBean();
            if (materialPackageBean != null && !ListUtil.isEmpty(materialPackageBean.getMaterialBeans())) {
                String themeId = materialPackageBean.getThemeId();
                String materialName = materialPackageBean.getMaterialBeans().get(0).getPic();
                String data = MaterialLocalData.Companion.getInstance().getNormalData().getPackageJson(themeId, materialName);
                com.sysalor.editor.bean.material.MaterialPackageBean newMaterialPackageBean = GsonUtil.fromJson(data, com.sysalor.editor.bean.material.MaterialPackageBean.class);
                if (newMaterialPackageBean == null || ListUtil.isEmpty(newMaterialPackageBean.getMaterialBeans())) {
                    emitter.onComplete();
                    return;
                }

                // Here pic is read as a file path, while on the item's own package it served only
                // as the lookup name passed to getPackageJson.
                String path = newMaterialPackageBean.getMaterialBeans().get(0).getPic();
                Bitmap bitmap = BitmapUtil.decodeFile(BaseContext.Companion.getInstance().getContext(), path);
                if (BitmapUtil.isUseful(bitmap)) {
                    emitter.onNext(bitmap);
                } else {
                    emitter.onComplete();
                }
            } else {
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both inputs first go through scaleBitmap with 200 and 200, so every preview blend works on
     * small bitmaps; reassigning the parameters leaves the caller's own references untouched.
     */
    public List<DoubleExpBlendModeBean> getBlendModes(Bitmap bottomBitmap, Bitmap topBitmap) {
        bottomBitmap = BitmapUtil.scaleBitmap(bottomBitmap, 200, 200);
        topBitmap = BitmapUtil.scaleBitmap(topBitmap, 200, 200);

        List<DoubleExpBlendModeBean> list = new ArrayList<>();
        if (ListUtil.isEmpty(list)) {
            // One resource per blendModes entry at the same index; the loop reads blendNames[i]
            // for every mode, so a shorter array throws ArrayIndexOutOfBoundsException.
            int[] blendNames = new int[]{
                    R.string.e_blend_mode_normal,
                    R.string.e_blend_mode_screen,
                    R.string.e_blend_mode_multiply,
                    R.string.e_blend_mode_dark,
                    R.string.e_blend_mode_light,
                    R.string.e_blend_mode_overlay,
                    R.string.e_blend_mode_add,
            };

            for (int i = 0; i < blendModes.length; i++) {
                DoubleExpBlendModeBean doubleExpBlendModeBean = new DoubleExpBlendModeBean();
                // Every bean starts at a full mix of 1.0, and only index 1, SCREEN, is marked
                // selected.
                doubleExpBlendModeBean.setMix(1.0f);
                doubleExpBlendModeBean.setBlendMode(blendModes[i]);
                doubleExpBlendModeBean.setBlendName(blendNames[i]);
                doubleExpBlendModeBean.setSelect(i == 1);

                // Corner types shape the row of choices: the first bean is rounded on the left,
                // the last (index 6 with the current seven modes) on the right, the rest not at
                // all.
                if (i == 0) {
                    doubleExpBlendModeBean.setCornerType(CornerType.LEFT);
                } else if (i == blendModes.length - 1) {
                    doubleExpBlendModeBean.setCornerType(CornerType.RIGHT);
                } else {
                    doubleExpBlendModeBean.setCornerType(CornerType.NONE);
                }

                // For index 0 the mode passed is null; what that blend yields is decided inside
                // FusionUtil.
                Bitmap preview = FusionUtil.createBlendBitmap(bottomBitmap, topBitmap, blendModes[i]);
                doubleExpBlendModeBean.setPreview(preview);
                list.add(doubleExpBlendModeBean);
            }
        } else {
            for (int i = 0; i < blendModes.length; i++) {
                DoubleExpBlendModeBean doubleExpBlendModeBean = list.get(i);
                if (i == 0) {
                    doubleExpBlendModeBean.setCornerType(CornerType.LEFT);
                } else if (i == blendModes.length - 1) {
                    doubleExpBlendModeBean.setCornerType(CornerType.RIGHT);
                } else {
                    doubleExpBlendModeBean.setCornerType(CornerType.NONE);
                }

                Bitmap preview = FusionUtil.createBlendBitmap(bottomBitmap, topBitmap, blendModes[i]);
                doubleExpBlendModeBean.setPreview(preview);
            }
        }
        return list;
    }
}
