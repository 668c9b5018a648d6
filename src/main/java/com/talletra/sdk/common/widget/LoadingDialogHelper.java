package com.talletra.sdk.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.obrelin.base.ui.LyProgressDialog;
import com.talletra.sdk.common.R;

public class LoadingDialogHelper extends Dialog {
    /**
     * One dialog is shared across the whole process. Starting reuses it if it exists and its
     * activity has not finished, and stopping dismisses it and clears it, so the next start builds
     * a new one against the activity passed then.
     */
    private static LyProgressDialog dialog;
    private static Activity context;

    public LoadingDialogHelper(Context context) {
        super(context, R.style.dialog_loading);
    }

    public LoadingDialogHelper(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static LyProgressDialog createDialog(Context context) {
        LyProgressDialog dialog = new LyProgressDialog(context);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        if (context instanceof Activity) dialog.setOwnerActivity((Activity) context);
        return dialog;
    }

    public static void startProgressDialog(Activity activity) {
        try {
            context = activity;
            // Dialogs may only be shown from the UI thread, which is identified here by its name.
            // A call from any other thread is posted to the activity's UI thread instead.
            if ("main".equals(Thread.currentThread().getName())) {
                if (dialog == null || dialog.getOwnerActivity().isFinishing() || dialog.getOwnerActivity().isDestroyed()) {
                    dialog = createDialog(context);
                }
                dialog.show();
            }else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog == null || dialog.getOwnerActivity().isFinishing() || dialog.getOwnerActivity().isDestroyed()) {
                            dialog = createDialog(context);
                        }
                        dialog.show();
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void stopProgressDialog() {
        // From a background thread the dismiss is posted even before a posted start has made the
        // dialog, so it runs after that start.
        if (dialog != null || context != null) {
            if ("main".equals(Thread.currentThread().getName())) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }else {
                // If no activity has been recorded by a start, a stop from a background thread
                // does nothing.
                if (context != null) {
                    context.runOnUiThread(() -> {
                        // This is checked again inside the posted task because an earlier dismiss
                        // may already have run and cleared the field.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    });
                }
            }
        }
    }
}
