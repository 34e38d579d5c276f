/*
 * Shows toasts in two ways. showToast and its aliases post to the main looper and reuse one Toast
 * with a custom layout, built on first use, while showPlainToast creates a fresh system Toast per
 * call on the calling thread. The cached Toast, its text view and the handler are static and
 * shared by every caller.
 */
package com.aldelin.linkage.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelin.linkage.R;

public final class ToastUtil {
    private static Toast toast;
    private static TextView toastText;
    private static ImageView toastImage;
    /**
     * Bound to the main looper so that showToast may be called from any thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized covers only posting the Runnable; the Toast itself is built and updated on the
     * main thread inside run().
     */
    public static synchronized void showToast(final Context context, final String msg, final boolean isLong) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The first call fixes the Toast's context and duration. Later calls only replace
                // the text, so their isLong value and context are not applied.
                if (toast == null) {
                    toast = new Toast(context);
                    toast.setDuration(isLong ?
                            Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View layout = inflater.inflate(R.layout.custom_toast_layout, null);
                    toastText = layout.findViewById(R.id.toast_msg);
                    toastImage = layout.findViewById(R.id.toast_img);
                    toast.setView(layout);
                    toastText.setText(msg);
                } else {
                    toastText.setText(msg);
                }

                toast.show();
            }
        });
    }

    public static void showToast(Context context, String msg) {
        // Custom toasts default to the long duration, whereas the showPlainToast overloads without
        // isLong default to short.
        showToast(context, msg, true);
    }

    /**
     * 同 {@link #showToast(Context, String)}
     */
    public static void toast(Context context, String msg) {
        showToast(context, msg);
    }

    /**
     * 同 {@link #showToast(Context, String)}
     */
    public static void show(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showToast(Context context, int msgRes) {
        showToast(context, context.getString(msgRes), true);
    }

    public static void showToast(Context context, int msgRes, boolean isLong) {
        showToast(context, context.getString(msgRes), isLong);
    }

    public static void showPlainToast(Context context, String msg, boolean isLong) {
        if (context != null && msg != null) {
            Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public static void showPlainToast(Context context, int resId, boolean isLong) {
        // A resId of 0 or below is skipped along with a null context, so no resource lookup is
        // attempted.
        if (context != null && resId > 0) {
            Toast.makeText(context, resId, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public static void showPlainToast(Context context, String msg) {
        if (context != null && msg != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showPlainToast(Context context, int resId) {
        if (context != null && resId > 0) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

}
