package com.sysalor.editor.rx;

import app.common.errors.ThrowableToNullMapper;

import q.a.l;
import q.a.q_2;

public class RxUtil {
    /**
     * Applies the same two scheduler calls as DoubleExpRepository.getMaterialBitmap, then
     * ThrowableToNullMapper, then subscribes the observer.
     */
    public static <T> void rx(l<T> observable, q_2<T> observer) {
        observable//被观察者在子线程执行
                .w(q.a.g0.a.b)
                //观察者在主线程执行
                .p(q.a.y.a.a.a())
                .q(ThrowableToNullMapper.INSTANCE)
                .subscribe(observer);
    }
}
