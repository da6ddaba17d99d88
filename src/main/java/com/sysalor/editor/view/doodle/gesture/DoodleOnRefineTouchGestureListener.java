/*
 * Runs magic refine on each finished one-finger stroke. After the base listener ends the stroke, a
 * white mask of the stroke is drawn at brush width in bitmap pixels, and magicRefine runs on an io
 * thread with a copy of the cut-out. The result comes back on the main thread, clears the redo
 * stack and becomes a new history step. Subclasses override magicRefine and the before and after
 * hooks.
 */
package com.sysalor.editor.view.doodle.gesture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import com.sysalor.editor.view.doodle.DoodleCutoutBitmap;
import com.sysalor.editor.view.doodle.DoodlePen;
import com.sysalor.editor.view.doodle.DoodleView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Magic refine: after a stroke, the cut-out edge under it is recomputed by magicRefine (given
 * the current cut-out, the stroke path and the stroke mask, all in bitmap pixels); the result is
 * a new history step.
 */
public class DoodleOnRefineTouchGestureListener extends DoodleOnTouchGestureListener {

    /** Told the path (bitmap pixels) of each finished stroke. */
    public interface ISelectionListener {
        void onSelected(Path path);
    }

    /**
     * Holds the subscription of the refine in flight; while it is not disposed, strokes that
     * finish are not refined.
     */
    private Disposable running;

    public DoodleOnRefineTouchGestureListener(DoodleView doodleView, ISelectionListener selectionListener) {
        super(doodleView, selectionListener);
    }

    public void beforeMagicRefine() {
    }

    public void afterMagicRefine() {
    }

    /** Computes the refined cut-out; the default keeps it as it is. */
    public Single<Bitmap> magicRefine(Bitmap srcRefine, Path path, Bitmap mask) {
        return Single.just(srcRefine);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (doodleView != null) doodleView.setPen(DoodlePen.REFINE);
        return super.onDown(e);
    }

    @Override
    public void onUpOrCancel(MotionEvent e) {
        // super ends the stroke and tells the selection listener first; strokeCancelled then skips
        // strokes that a second finger cut short.
        super.onUpOrCancel(e);
        if (doodleView == null || strokeCancelled || (running != null && !running.isDisposed())) return;
        Bitmap current = doodleView.getDoodleBitmap();
        Path path = doodleView.getStrokePath();
        Bitmap mask = Bitmap.createBitmap(current.getWidth(), current.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.WHITE);
        // Brush size is in screen pixels, so dividing by the scale gives bitmap pixels; 40 at a
        // scale of 2 draws a 20-pixel mask line.
        paint.setStrokeWidth(doodleView.getSize() / doodleView.getAllScale());
        new Canvas(mask).drawPath(path, paint);
        doodleView.clearCutoutTrace();
        beforeMagicRefine();
        // The copy gives the background work its own bitmap, separate from the one the view shows.
        running = magicRefine(current.copy(Bitmap.Config.ARGB_8888, true), path, mask)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result != null && !result.isRecycled()) {
                        DoodleCutoutBitmap item = new DoodleCutoutBitmap(doodleView, result);
                        doodleView.clearItemRedoStack();
                        doodleView.notifyItemFinishedDrawing(item);
                    }
                    // afterMagicRefine runs on both success and error, so it pairs with each
                    // beforeMagicRefine call.
                    afterMagicRefine();
                }, error -> afterMagicRefine());
    }
}
