/*
 * Shows a modal loading dialog with a spinning image and a localized caption. The rotation is
 * built lazily, started each time show actually displays the dialog, and cleared in dismiss.
 * autoClose schedules dismiss after a delay. The caption comes from the language config, falling
 * back to a string resource when that lookup is empty.
 */
package com.obrelin.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelin.base.baselibrary.R;
import com.obrelin.base.common.BaseFunExKt;

/**
 * loading弹窗
 */
public class LyProgressDialog extends Dialog {

    private ImageView ivLoading;
    /**
     * Cached rotation, created once by getAnim and reused on every show.
     */
    private Animation animation;

    public LyProgressDialog(Context context) {
        super(context, R.style.LY_SDK_Dialog_Theme);
    }

    /**
     * Spins a full 360° turn about the image's own centre every 1500 ms, at constant speed with
     * the linear interpolator, and repeats until cleared.
     */
    private Animation getAnim() {
        if (animation == null) {
            animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(1500);
            animation.setRepeatCount(RotateAnimation.INFINITE);
        }
        return animation;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the UI thread. The delay is in milliseconds. The posted dismiss still
     * runs even if the dialog was closed earlier.
     */
    public void autoClose(long time) {
        new Handler().postDelayed(this::dismiss, time);
    }

    @Override
    public void dismiss() {
        // ivLoading is null if the dialog was never shown, because it is only looked up in
        // onCreate.
        if (ivLoading != null) {
            ivLoading.clearAnimation();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds_sdk_layout_loading);
        ivLoading = findViewById(R.id.iv_loading);

        String loadingStr = BaseFunExKt.getLanguageConfigInfo("SDK_LOADING_TEXT");
        if (TextUtils.isEmpty(loadingStr)) {
            loadingStr = getContext().getString(R.string.ds_sdk_text_loading);
        }
        TextView tv_desc = findViewById(R.id.tv_loading_desc);
        tv_desc.setVisibility(View.VISIBLE);
        tv_desc.setText(loadingStr);

    }

    @Override
    public void show() {
        // Skips everything when already visible, so repeated calls neither restart the animation
        // nor reread the caption.
        if (!isShowing()) {
            super.show();
            // The first super.show() runs onCreate, so ivLoading is set by this point. The caption
            // is refreshed here as well, so a language change made between shows is picked up.
            if (ivLoading != null) {
                String loadingStr = BaseFunExKt.getLanguageConfigInfo("SDK_LOADING_TEXT");
                if (TextUtils.isEmpty(loadingStr)) {
                    loadingStr = getContext().getString(R.string.ds_sdk_text_loading);
                }
                TextView tv_desc = findViewById(R.id.tv_loading_desc);
                tv_desc.setVisibility(View.VISIBLE);
                tv_desc.setText(loadingStr);
                ivLoading.startAnimation(getAnim());
            }
        }

    }
}
