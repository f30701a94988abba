/*
 * Generic RecyclerView adapter that binds each row through a BaseHolder and, when a listener is
 * set, passes row clicks to it with that row's item. Binding and clicks both look the item up
 * through getItem by the holder's current adapter position, which gives null rather than throwing
 * when the position is out of range.
 */
package com.talsazo.utility.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView适配器基类
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseHolder<T>> {
    public List items;
    public BaseListener listener;

    @Override//holder关联数据
    public void onBindViewHolder(final BaseHolder holder, int position) {
        //设置点击事件
        if (listener != null) {
            // The position is read again when the click happens, so a row that moved after binding
            // still reports its current item.
            holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
        }
        //返回精确位置并进行绑定
        holder.bind(getItem(holder.getAdapterPosition()));
    }

    public final void onItemClick(BaseHolder holder, View view) {
        listener.onItemClick(getItem(holder.getAdapterPosition()));
    }

    /**
     * Returns null for any position outside 0..size-1, including RecyclerView.NO_POSITION (-1), so
     * listener.onItemClick and bind can receive null.
     */
    public T getItem(int position){
        if (position >= 0 && position < getItemCount()) {
            return (T) items.get(position);
        } else {
            return null;
        }
    }

    //获取item实际个数
    @Override
    public int getItemCount() {
        return items.size();
    }
}
