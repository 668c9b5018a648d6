/*
 * A RecyclerView adapter over a caller-owned list: onCreateViewHolder inflates mItemLayoutRes into
 * an LYBaseHolder, and onBindViewHolder passes each item to the subclass's bind and sends a row
 * tap to the item click listener.
 */
package com.obrelin.base.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * List adapter that inflates one row layout and hands each item to bind; a tap on a row goes to
 * the item click listener.
 */
public abstract class LYBaseAdapter<T> extends RecyclerView.Adapter<LYBaseHolder> {
    public List<T> mData;
    public int mItemLayoutRes;
    private LYBaseHolder.OnItemClickListener<T> onItemClickListener;

    public LYBaseAdapter(List<T> data) {
        // Leaves the row layout at 0, so a subclass using this constructor must set mItemLayoutRes
        // before the first row is created.
        this(0, data);
    }

    public LYBaseAdapter(int layoutRes, List<T> data) {
        mItemLayoutRes = layoutRes;
        mData = data;
    }

    public abstract void bind(LYBaseHolder holder, T item, int position);

    public List<T> getListData() {
        return mData;
    }

    public void setNewData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        // mData must be non-null and mutable; a list of 2 grows to 3 and position 2 is announced.
        mData.add(item);
        notifyItemInserted(mData.size() - 1);
    }

    public void setOnItemClickListener(LYBaseHolder.OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    @Override
    public LYBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LYBaseHolder(LayoutInflater.from(parent.getContext()).inflate(mItemLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(LYBaseHolder holder, int position) {
        T item = mData.get(position);
        bind(holder, item, position);
        // The listener is read at tap time, so one set after binding still works; the position is
        // the row's current one, and -1 once it is being removed.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(holder, holder.getAdapterPosition(), item);
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mData == null ? 0 : mData.size();
    }
}
