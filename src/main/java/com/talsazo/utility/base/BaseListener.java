package com.talsazo.utility.base;

/**
 * Told which item of a BaseAdapter was clicked (null when the position is no longer valid).
 */
public interface BaseListener<T> {
    void onItemClick(T item);
}
