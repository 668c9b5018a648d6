/*
 * Builds the bar in code as three TextViews in a horizontal row, with the title filling the space
 * between back and close, and gives setters for the title, the two clicks and the two buttons'
 * visibility.
 */
package com.obrelin.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrelin.base.baselibrary.R;

/**
 * Title bar of the SDK's dialogs: back on the left, the title, close on the right.
 */
public class LyAppBar extends LinearLayout {
    private final TextView back;
    private final TextView title;
    private final TextView close;

    public LyAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        back = add(R.id.ly_app_bar_back, context.getString(R.string.ds_sdk_text_back), 0);
        title = add(R.id.ly_app_bar_title, "", 1);
        title.setGravity(Gravity.CENTER);
        close = add(R.id.ly_app_bar_close, context.getString(R.string.ds_sdk_text_close), 0);
    }

    private TextView add(int id, String text, float weight) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setText(text);
        // Padding is 8 dp in pixels: at density 2.0 it is 16 px on each side.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        // Weight 0 means a wrap_content width; any other weight gets width 0, so the weight alone
        // sets the width, as LinearLayout expects.
        addView(view, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setBackClick(OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setCloseClick(OnClickListener listener) {
        close.setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant such as View.GONE; hiding back or close lets the title take
     * the freed space.
     */
    public void setBackVisible(int visibility) {
        back.setVisibility(visibility);
    }

    public void setCloseVisible(int visibility) {
        close.setVisibility(visibility);
    }
}
