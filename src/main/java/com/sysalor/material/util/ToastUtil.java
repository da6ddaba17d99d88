/*
 * Shows toasts at the center, the top, the bottom or a given bottom offset, all through one static
 * Toast. Each call either replaces the text and duration of the existing toast or, the first time,
 * creates it from the application context. Before each show, hook swaps the toast's internal
 * handler for SafelyHandlerWrapper on N, N_MR1, O and P, using fields looked up once in the static
 * block, so exceptions thrown while the toast is handled are swallowed. setText chooses between
 * the view's message child and Toast.setText by API level. The overloads without a Context take it
 * from MaterialManager.
 */
package com.sysalor.material.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.sysalor.material.MaterialManager;
import com.sysalor.material.R;

import java.lang.reflect.Field;

public class ToastUtil {
    /**
     * Shared by every show method, so all calls update this one Toast object, including the
     * gravity and duration left by the previous call.
     */
    public static Toast toast;

    /**
     * Assigned only by the static block on N, N_MR1, O and P, and left null elsewhere or if the
     * lookup throws. hook reads them only on those same levels and catches any failure.
     */
    public static Field sField_TN;
    public static Field sField_TN_Handler;

    // reflective access to the toast's internal handler on the affected API levels
    static {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            try {
                sField_TN = Toast.class.getDeclaredField("mTN");
                sField_TN.setAccessible(true);
                // mHandler is looked up on the declared type of the mTN field, so this second
                // lookup depends on the first one succeeding.
                sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
                sField_TN_Handler.setAccessible(true);
            } catch (Exception ignored) {

            }
        }
    }

    public static Toast getToast(Context context, String text, int duration) {
        // Always builds the toast with the application context, whatever context is passed in.
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    public static Toast getToast(Context context, int text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    // swaps the toast's internal handler for one that swallows exceptions while showing
    public static void hook(Toast toast) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            try {
                // Replaces mHandler with a wrapper around the current handler. Any failure here,
                // such as null fields or a wrapper that cannot be constructed, is caught, and the
                // toast is then shown without the wrapper.
                Object tn = sField_TN.get(toast);
                Handler preHandler = (Handler) sField_TN_Handler.get(tn);
                sField_TN_Handler.set(tn, new SafelyHandlerWrapper(preHandler));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Built with Handler's no-argument constructor, so it binds to the looper of the thread that
     * calls hook and dispatches there. On a thread without a looper its construction throws, and
     * hook catches that.
     */
    public static class SafelyHandlerWrapper extends Handler {
        public Handler impl;

        public SafelyHandlerWrapper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Normal dispatch runs a posted Runnable directly or else calls handleMessage. Any
                // Exception it throws is dropped, but Errors still propagate.
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Forwards each message to the original handler, so handling is unchanged apart from
            // the exception guard around it.
            impl.handleMessage(msg);
        }
    }

    /**
     * 短时间显示toast
     */
    @SuppressLint("ShowToast")
    public static void shortCenter(Context context, String text) {
        if (toast != null) {
            // When the toast is reused, its text and duration are overwritten. Only the first call
            // creates it, already holding this text and duration.
            setText(context, text, toast);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = getToast(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        }
        // Gravity is reapplied on every call because the shared toast may still carry a different
        // placement from an earlier call.
        toast.setGravity(Gravity.CENTER, 0, 0);
        hook(toast);
        toast.show();
    }

    /**
     * 短时间显示toast
     */
    @SuppressLint("ShowToast")
    public static void shortCenter(String text) {
        shortCenter(MaterialManager.getInstance().getContext(), text);
    }

    /**
     * 长时间显示toast
     */
    @SuppressLint("ShowToast")
    public static void longCenter(Context context, String text) {
        if (toast != null) {
            setText(context, text, toast);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast = getToast(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        hook(toast);
        toast.show();
    }

    /**
     * 长时间显示toast
     */
    @SuppressLint("ShowToast")
    public static void longCenter(String text) {
        longCenter(MaterialManager.getInstance().getContext(), text);
    }

    @SuppressLint("ShowToast")
    public static void shortBottom(Context context, String text) {
        if (toast != null) {
            setText(context, text, toast);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = getToast(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        }
        // No gravity is set here, so a reused toast keeps whatever placement the previous call
        // gave it. Only a toast created here uses the platform default.
        hook(toast);
        toast.show();
    }

    @SuppressLint("ShowToast")
    public static void shortBottom(int stringId) {
        shortBottom(MaterialManager.getInstance().getContext(), stringId);
    }

    @SuppressLint("ShowToast")
    public static void longBottom(Context context, String text) {
        if (toast != null) {
            setText(context, text, toast);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast = getToast(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        }
        hook(toast);
        toast.show();
    }

    @SuppressLint("ShowToast")
    public static void longBottom(String text) {
        longBottom(MaterialManager.getInstance().getContext(), text);
    }

    @SuppressLint("ShowToast")
    public static void longBottom(int stringId) {
        longBottom(MaterialManager.getInstance().getContext(), stringId);
    }

    @SuppressLint("ShowToast")
    public static void shortTop(Context context, String text) {
        if (toast != null) {
            setText(context, text, toast);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = getToast(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        }
        // Anchors the toast at the top with a vertical offset read from R.dimen.x202, converted to
        // whole pixels for the current display.
        toast.setGravity(Gravity.TOP, 0, context.getResources().getDimensionPixelSize(R.dimen.x202));
        hook(toast);
        toast.show();
    }

    @SuppressLint("ShowToast")
    public static void longTop(Context context, String text) {
        if (toast != null) {
            setText(context, text, toast);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast = getToast(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        }
        toast.setGravity(Gravity.TOP, 0, context.getResources().getDimensionPixelSize(R.dimen.x202));
        hook(toast);
        toast.show();
    }

    @SuppressLint("ShowToast")
    public static void shortCenter(Context context, int stringId) {
        if (toast != null) {
            setText(context, stringId, toast);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = getToast(context.getApplicationContext(), stringId, Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        hook(toast);
        toast.show();
    }

    @SuppressLint("ShowToast")
    public static void shortCenter(int stringId) {
        shortCenter(MaterialManager.getInstance().getContext(), stringId);
    }

    @SuppressLint("ShowToast")
    public static void longCenter(Context context, int stringId) {
        if (toast != null) {
            setText(context, stringId, toast);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast = getToast(context.getApplicationContext(), stringId, Toast.LENGTH_LONG);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        hook(toast);
        toast.show();
    }

    @SuppressLint("ShowToast")
    public static void longCenter(int stringId) {
        longCenter(MaterialManager.getInstance().getContext(), stringId);
    }

    @SuppressLint("ShowToast")
    public static void shortTop(Context context, int stringId) {
        if (toast != null) {
            setText(context, stringId, toast);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = getToast(context.getApplicationContext(), stringId, Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.TOP, 0, context.getResources().getDimensionPixelSize(R.dimen.x202));
        hook(toast);
        toast.show();
    }

    @SuppressLint("ShowToast")
    public static void longTop(Context context, int stringId) {
        if (toast != null) {
            setText(context, stringId, toast);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast = getToast(context.getApplicationContext(), stringId, Toast.LENGTH_LONG);
        }
        toast.setGravity(Gravity.TOP, 0, context.getResources().getDimensionPixelSize(R.dimen.x202));
        hook(toast);
        toast.show();
    }

    @SuppressLint("ShowToast")
    public static void longTop(int stringId) {
        longTop(MaterialManager.getInstance().getContext(), stringId);
    }

    @SuppressLint("ShowToast")
    public static void shortBottom(Context context, int stringId) {
        if (toast != null) {
            setText(context, stringId, toast);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = getToast(context.getApplicationContext(), stringId, Toast.LENGTH_SHORT);
        }
        hook(toast);
        toast.show();
    }

    @SuppressLint("ShowToast")
    public static void shortBottomOffset(Context context, int stringId, int bottomOffset, int leftRightOffset) {
        if (toast != null) {
            setText(context, stringId, toast);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = getToast(context.getApplicationContext(), stringId, Toast.LENGTH_SHORT);
        }
        // Offsets are in pixels. leftRightOffset becomes the x offset and bottomOffset the y
        // offset, the reverse of their order in the parameter list.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, leftRightOffset, bottomOffset);
        hook(toast);
        toast.show();
    }

    @SuppressLint("ShowToast")
    public static void longBottom(Context context, int stringId) {
        if (toast != null) {
            setText(context, stringId, toast);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast = getToast(context.getApplicationContext(), stringId, Toast.LENGTH_LONG);
        }
        hook(toast);
        toast.show();
    }

    public static void setText(Context context, String text, Toast toast) {
        // A null toast is ignored.
        if (toast == null) {
            return;
        }
        // From API 30 the text goes into the view's android.R.id.message child. If getView returns null,
        // the toast's own text is set instead; if that child is missing, the previous text stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            View view = toast.getView();
            if (view != null) {
                AppCompatTextView textView = view.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setText(text);
                }
            } else {
                toast.setText(text);
            }
        } else {
            toast.setText(text);
        }
    }

    public static void setText(Context context, int stringId, Toast toast) {
        if (toast == null) {
            return;
        }
        // Follows the same branching as the String overload. When writing into the view, the id is
        // resolved through context.getText; otherwise it is passed to Toast.setText as a resource
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            View view = toast.getView();
            if (view != null) {
                AppCompatTextView textView = view.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setText(context.getText(stringId));
                }
            } else {
                toast.setText(stringId);
            }
        } else {
            toast.setText(stringId);
        }
    }
}
