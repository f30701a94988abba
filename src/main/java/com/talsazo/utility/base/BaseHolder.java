/*
 * Base view holder that wraps one row view and makes subclasses fill it from one item via bind.
 */
package com.talsazo.utility.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

    protected BaseHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T entity);
}
