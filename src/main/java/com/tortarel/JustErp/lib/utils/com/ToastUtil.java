/*
 * There are two paths. getInstance().showToast keeps one Toast in the singleton and cancels it
 * before showing the next. Static show makes a new Toast on the caller's context each time, so its
 * toasts can queue. Both go through runOnMain.
 */
package com.tortarel.JustErp.lib.utils.com;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tortarel.JustErp.lib.utils.DbHelper;

/**
 * Short toasts from any thread; the instance shows them on the application context and reuses
 * one Toast, so a new message replaces the one on screen.
 */
public class ToastUtil {

    private static ToastUtil instance;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only read and written inside runnables run on the main thread, so no lock guards it.
     */
    private Toast toast;

    /**
     * Synchronized so two threads' first calls still create a single instance.
     */
    public static synchronized ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }
        return instance;
    }

    public void showToast(final String msg) {
        // Taken on the caller's thread, before the work is handed to the main thread.
        final Context context = DbHelper.app();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static void show(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the toast shows at once; from other threads it is posted and waits
        // behind queued messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
