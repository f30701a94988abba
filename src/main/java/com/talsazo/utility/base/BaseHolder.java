package com.talsazo.utility.base;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

    protected BaseHolder() {
        super(null);
    }

    /**
     * Receives null when the holder's adapter position is out of range.
     */
    public abstract void bind(T entity);
}
