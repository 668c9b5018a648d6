/*
 * Wraps one row view with id-based setters that return the holder, so a bind can chain setText,
 * setImageResource and setGone.
 */
package com.obrelin.base.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of LYBaseAdapter; its setters return the holder so that calls chain.
 */
public class LYBaseHolder extends RecyclerView.ViewHolder {

    public interface OnItemClickListener<T> {
        void onItemClick(LYBaseHolder holder, int position, T itemData);
    }

    public LYBaseHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return (V) itemView.findViewById(id);
    }

    public LYBaseHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        // An id missing from the row is skipped, not an error.
        if (view != null) view.setText(text);
        return this;
    }

    public LYBaseHolder setImageResource(int id, int resId) {
        ImageView view = getView(id);
        if (view != null) view.setImageResource(resId);
        return this;
    }

    public LYBaseHolder setGone(int id, boolean gone) {
        View view = getView(id);
        // False makes the view VISIBLE, never INVISIBLE.
        if (view != null) view.setVisibility(gone ? View.GONE : View.VISIBLE);
        return this;
    }
}
