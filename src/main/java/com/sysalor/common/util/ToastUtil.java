/*
 * Shows text or string-resource toasts through one reused Toast held in a static field. Each show
 * method changes the existing toast's text and duration, or builds the first toast through
 * makeToast or makeToastFromRes. It may then set gravity, runs applySafeHandler and shows the
 * toast. The reflection fields are looked up once in the static initialiser and read by
 * applySafeHandler on every show. Position carries over between calls, because the bottom methods
 * never reset a gravity that an earlier center or top call set.
 */
package com.sysalor.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.sysalor.common.BaseContext;

import java.lang.reflect.Field;

/**
 * Reuses a single toast. On API 24-26 and 28 the toast's internal handler is
 * wrapped so that exceptions thrown while dispatching its messages are swallowed.
 */
public class ToastUtil {

    /**
     * The one toast every show method reuses; it stays null until a toast is built, and every show
     * method reads and writes it without synchronization.
     */
    public static Toast currentToast;
    @SuppressLint("StaticFieldLeak")
    public static final Context context;
    /**
     * Both reflection fields stay null on other API levels, or when the lookup below fails.
     */
    public static Field toastTnField;
    public static Field toastHandlerField;

    static {
        int osVersion = Build.VERSION.SDK_INT;

        // Reflection is attempted only on these API levels; on the others the fields stay null and
        // applySafeHandler never reads them.
        if (osVersion == Build.VERSION_CODES.N || osVersion == Build.VERSION_CODES.N_MR1 || osVersion == Build.VERSION_CODES.O || osVersion == Build.VERSION_CODES.P) {
            try {
                toastTnField = Toast.class.getDeclaredField("mTN");
                toastTnField.setAccessible(true);
                // mHandler is looked up on the declared type of the mTN field.
                final Class<?> toastTnClass = toastTnField.getType();
                toastHandlerField = toastTnClass.getDeclaredField("mHandler");
                toastHandlerField.setAccessible(true);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
        context = BaseContext.getInstance().getContext();
    }

    /**
     * Swaps the toast's TN handler, unless it already is one, for a SafelyHandler wrapping the
     * current one. If that fails,
     * the error is printed and the toast keeps its handler. Failures include a missing field, or a
     * calling thread with no Looper for the new Handler.
     */
    public static void applySafeHandler(final Toast toast) {
        int osVersion = Build.VERSION.SDK_INT;
        if (osVersion == Build.VERSION_CODES.N || osVersion == Build.VERSION_CODES.N_MR1 || osVersion == Build.VERSION_CODES.O || osVersion == Build.VERSION_CODES.P) {
            try {
                // If the static lookup failed, the null field makes this throw, and the catch
                // below prints it like any other failure.
                Object tn = toastTnField.get(toast);
                Handler preHandler = (Handler) toastHandlerField.get(tn);
                // Skipping a handler that is already wrapped keeps repeated shows of the reused
                // toast from nesting wrappers.
                if (preHandler instanceof SafelyHandler) {
                    return;
                }
                // The new Handler takes the calling thread's Looper, so the toast's messages are
                // then queued on that thread rather than on the original handler's thread.
                toastHandlerField.set(tn, new SafelyHandler(preHandler));
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Wraps the toast's original handler. Messages arrive on this handler's own queue and reach
     * the delegate's handleMessage inside the try block below.
     */
    public static class SafelyHandler extends Handler {
        public final Handler delegate;

        public SafelyHandler(Handler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage runs a message's Runnable or calls handleMessage below;
                // whatever either throws is printed and dropped instead of reaching the Looper.
                super.dispatchMessage(msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the delegate's handleMessage is called, so any Callback the delegate was built
            // with is bypassed.
            delegate.handleMessage(msg);
        }
    }

    /**
     * Returns null instead of throwing when Toast.makeText fails; every show method checks for
     * null before using the result.
     */
    public static Toast makeToast(String text, int duration) {
        Toast toast = null;
        try {
            toast = Toast.makeText(context, text, duration);
        } catch (Throwable ignore) {
        }
        return toast;
    }

    /**
     * Same null-on-failure rule as makeToast, for a string resource id.
     */
    public static Toast makeToastFromRes(int textResId, int duration) {
        Toast toast = null;
        try {
            toast = Toast.makeText(context, textResId, duration);
        } catch (Throwable ignore) {
        }
        return toast;
    }

    public static void shortBottom(String text) {
        // When a toast already exists, only its text and duration change, and the gravity from the
        // last positioned call carries over.
        if(currentToast != null){
            if(currentToast != null) {
                currentToast.setText(text);
            }
            currentToast.setDuration(Toast.LENGTH_SHORT);
        }else{
            // If construction fails, currentToast stays null and the next call tries again.
            currentToast = makeToast(text, Toast.LENGTH_SHORT);
        }

        // currentToast is null here only when makeToast failed, and then nothing is shown.
        if (currentToast == null) {
            return;
        }
        // The handler is checked on every show; after the first wrap, this call returns at the
        // instanceof test.
        applySafeHandler(currentToast);
        currentToast.show();
    }

    public static void longBottom(String text) {
        if(currentToast != null){
            if(currentToast != null) {
                currentToast.setText(text);
            }
            currentToast.setDuration(Toast.LENGTH_LONG);
        }else{
            currentToast = makeToast(text, Toast.LENGTH_LONG);
        }

        if (currentToast == null) {
            return;
        }
        applySafeHandler(currentToast);
        currentToast.show();
    }

    public static void shortCenter(String text) {
        if(currentToast != null){
            if(currentToast != null) {
                currentToast.setText(text);
            }
            currentToast.setDuration(Toast.LENGTH_SHORT);
        }else{
            currentToast = makeToast(text, Toast.LENGTH_SHORT);
        }

        if (currentToast == null) {
            return;
        }
        // Gravity is set before showing, so the toast appears centred with no offset, and it keeps
        // this gravity for later bottom calls.
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        applySafeHandler(currentToast);
        currentToast.show();
    }

    public static void longCenter(String text) {
        if(currentToast != null){
            if(currentToast != null) {
                currentToast.setText(text);
            }
            currentToast.setDuration(Toast.LENGTH_LONG);
        }else{
            currentToast = makeToast(text, Toast.LENGTH_LONG);
        }

        if (currentToast == null) {
            return;
        }
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        applySafeHandler(currentToast);
        currentToast.show();
    }

    public static void shortTop(String text) {
        if(currentToast != null){
            if(currentToast != null) {
                currentToast.setText(text);
            }
            currentToast.setDuration(Toast.LENGTH_SHORT);
        }else{
            currentToast = makeToast(text, Toast.LENGTH_SHORT);
        }

        if (currentToast == null) {
            return;
        }
        // Anchors the toast to the top edge, 200 pixels down; the offset is in pixels, so the
        // visible gap varies with screen density.
        currentToast.setGravity(Gravity.TOP, 0, 200);
        applySafeHandler(currentToast);
        currentToast.show();
    }

    public static void longTop(String text) {
        if(currentToast != null){
            if(currentToast != null) {
                currentToast.setText(text);
            }
            currentToast.setDuration(Toast.LENGTH_LONG);
        }else{
            currentToast = makeToast(text, Toast.LENGTH_LONG);
        }

        if (currentToast == null) {
            return;
        }
        currentToast.setGravity(Gravity.TOP, 0, 200);
        applySafeHandler(currentToast);
        currentToast.show();
    }


    /**
     * Resource-id twin of shortBottom(String): the text comes from the string resource, and
     * makeToastFromRes builds the first toast.
     */
    public static void shortBottom(int textResId) {
        if(currentToast != null){
            if(currentToast != null) {
                currentToast.setText(textResId);
            }
            currentToast.setDuration(Toast.LENGTH_SHORT);
        }else{
            currentToast = makeToastFromRes(textResId, Toast.LENGTH_SHORT);
        }

        if (currentToast == null) {
            return;
        }
        applySafeHandler(currentToast);
        currentToast.show();
    }

    public static void longBottom(int textResId) {
        if(currentToast != null){
            if(currentToast != null) {
                currentToast.setText(textResId);
            }
            currentToast.setDuration(Toast.LENGTH_LONG);
        }else{
            currentToast = makeToastFromRes(textResId, Toast.LENGTH_LONG);
        }

        if (currentToast == null) {
            return;
        }
        applySafeHandler(currentToast);
        currentToast.show();
    }

    public static void shortCenter(int textResId) {
        if(currentToast != null){
            if(currentToast != null) {
                currentToast.setText(textResId);
            }
            currentToast.setDuration(Toast.LENGTH_SHORT);
        }else{
            currentToast = makeToastFromRes(textResId, Toast.LENGTH_SHORT);
        }

        if (currentToast == null) {
            return;
        }
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        applySafeHandler(currentToast);
        currentToast.show();
    }

    public static void longCenter(int textResId) {
        if(currentToast != null){
            if(currentToast != null) {
                currentToast.setText(textResId);
            }
            currentToast.setDuration(Toast.LENGTH_LONG);
        }else{
            currentToast = makeToastFromRes(textResId, Toast.LENGTH_LONG);
        }

        if (currentToast == null) {
            return;
        }
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        applySafeHandler(currentToast);
        currentToast.show();
    }

    public static void shortTop(int textResId) {
        if(currentToast != null){
            if(currentToast != null) {
                currentToast.setText(textResId);
            }
            currentToast.setDuration(Toast.LENGTH_SHORT);
        }else{
            currentToast = makeToastFromRes(textResId, Toast.LENGTH_SHORT);
        }

        if (currentToast == null) {
            return;
        }
        currentToast.setGravity(Gravity.TOP, 0, 200);
        applySafeHandler(currentToast);
        currentToast.show();
    }

    /**
     * Long, top-anchored variant for resource ids; like the other positioned calls, it leaves its
     * gravity on the shared toast.
     */
    public static void longTop(int textResId) {
        if(currentToast != null){
            if(currentToast != null) {
                currentToast.setText(textResId);
            }
            currentToast.setDuration(Toast.LENGTH_LONG);
        }else{
            currentToast = makeToastFromRes(textResId, Toast.LENGTH_LONG);
        }

        if (currentToast == null) {
            return;
        }
        currentToast.setGravity(Gravity.TOP, 0, 200);
        applySafeHandler(currentToast);
        currentToast.show();
    }

    /**
     * Short toast centered and shifted by the given offsets.
     */
    public static void shortBottom(int textResId, int x, int y) {
        if(currentToast != null){
            if(currentToast != null) {
                currentToast.setText(textResId);
            }
            currentToast.setDuration(Toast.LENGTH_SHORT);
        }else{
            currentToast = makeToastFromRes(textResId, Toast.LENGTH_SHORT);
        }

        if (currentToast == null) {
            return;
        }
        // The offsets shift the toast from the centre, x to the right and y downward, in pixels;
        // for example, x 0 and y 100 place it 100 pixels below centre.
        currentToast.setGravity(Gravity.CENTER, x, y);
        applySafeHandler(currentToast);
        currentToast.show();
    }
}
