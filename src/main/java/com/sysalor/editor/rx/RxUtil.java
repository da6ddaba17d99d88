/*
 * Subscribes an observer so the source works on the IO scheduler and the observer is called on the
 * Android main thread, with errors mapped by ThrowableToNullMapper into an emitted value instead
 * of reaching onError.
 */
package com.sysalor.editor.rx;

import app.common.errors.ThrowableToNullMapper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtil {
    @SuppressWarnings("unchecked")
    public static <T> void rx(Observable<T> observable, Observer<T> observer) {
        observable//被观察者在子线程执行
                .subscribeOn(Schedulers.io())
                //观察者在主线程执行
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(ThrowableToNullMapper.INSTANCE)
                .subscribe(observer);
    }
}
