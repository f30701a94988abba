/*
 * Holds one inflated row for RecyclerAdapter. It looks each child view up once by id and caches
 * it, offers chainable setters for text, visibility and images, and keeps the row position the
 * adapter last gave it.
 */
package com.talsazo.utility.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of RecyclerAdapter: finds the row's child views once and keeps them by id.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Child views by id, filled lazily by getView.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private int position;

    public RecyclerViewHolder(View itemView, int position) {
        super(itemView);
        this.position = position;
    }

    /**
     * Inflates layoutId into parent (not attached) unless a row view is given.
     */
    public static RecyclerViewHolder create(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            // attachToRoot is false because the RecyclerView attaches the row itself; parent only
            // supplies layout params.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        return new RecyclerViewHolder(convertView, position);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The position this row was last bound to.
     */
    public int getItemPosition() {
        return position;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The cast is unchecked: asking for the wrong view type fails with a ClassCastException where
     * the result is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public EditText getEditText(int id) {
        return getView(id);
    }

    /**
     * Each setter returns this so calls can be chained.
     */
    public RecyclerViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public RecyclerViewHolder setVisible(int id, boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden view takes no space in the row.
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RecyclerViewHolder setImageResource(int id, int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }
}
