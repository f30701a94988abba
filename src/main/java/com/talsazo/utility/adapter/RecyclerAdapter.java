/*
 * Base RecyclerView adapter that inflates one layout for every row and leaves filling each row to
 * subclasses through bindItem. Each holder gets click, long-click and touch listeners once, when
 * it is created. At event time these look up the holder's current position and item, then call
 * whichever listener was set. The nested interfaces define the callbacks that subclasses and their
 * users plug in.
 */
package com.talsazo.utility.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.jrummyapps.android.colorpicker.ColorPanelView;

import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public int layoutId;
    public List<T> items;
    /**
     * Each listener is null until its setter is called; while it is null the matching event does
     * nothing here.
     */
    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;
    public OnItemTouchListener touchListener;

    public RecyclerAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // The bind-time position is stored on the holder before the subclass binds, for code that
        // reads it during bindItem.
        holder.setPosition(position);
        T item = items.get(position);
        bindItem(holder, item);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerViewHolder holder = RecyclerViewHolder.create(context, null, parent, layoutId, -1);
        // Listeners are attached once per created holder, not on each bind; a subclass that sets
        // its own click listener in bindItem replaces this one.
        bindClickListeners(parent, holder, viewType);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getPosition(RecyclerViewHolder holder) {
        // Returns NO_POSITION (-1) while the holder is being removed or updates are pending;
        // callers check for it before indexing items.
        return holder.getAdapterPosition();
    }

    public abstract void bindItem(RecyclerViewHolder holder, T item);

    /**
     * Returning false for a view type leaves its rows with no listeners from this class.
     */
    public boolean isEnabled(int viewType) {
        return true;
    }

    public void bindClickListeners(ViewGroup parent, final RecyclerViewHolder holder, int viewType) {
        if (!isEnabled(viewType)) return;
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is checked first so items is never read at index -1.
                if (clickListener != null && getPosition(holder) != RecyclerView.NO_POSITION) {
                    int position = getPosition(holder);
                    T item = items.get(position);
                    clickListener.onItemClick(parent, v, item, position);
                }
            }
        });
        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null && getPosition(holder) != RecyclerView.NO_POSITION) {
                    int position = getPosition(holder);
                    T item = items.get(position);
                    // The listener's result decides whether the long click is consumed. Without a
                    // listener (or position) false is returned, so normal click handling goes on.
                    return longClickListener.onItemLongClick(parent, v, item, position);
                }
                return false;
            }
        });
        holder.getItemView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch listener that returns true consumes the event, which keeps the view's
                // own click and long-click handling from running.
                if (touchListener != null) {
                    getPosition(holder);
                    return touchListener.onTouch(v, event);
                }
                return false;
            }
        });
    }

    public interface OnItemClickListener<T> {
        void onItemClick(ViewGroup parent, View view, T item, int position);
    }

    public interface OnSpinnerItemSelectedListener<T> {}

    public interface OnEditClickListener<T> {
        void onEditClick(View view, T item, int position);
    }

    public interface OnCompoundBtnCheckedChangeListener<T> {
        void onCheckedChanged(CompoundButton button, boolean isChecked, int position);
    }

    public interface OnColorPanelViewClickListener<T> {
        void onColorPanelViewClick(ColorPanelView panelView, int position);
    }

    /**
     * GoodQuickEditAdapter uses this to report edits together with the row's adapter position.
     */
    public interface OnTextChangedListener<T> {
        void onTextChanged(CharSequence s, int start, int before, int count, int position);
    }

    public interface OnAfterTextChanged<T> {
        void onAfterTextChanged(String s, int position);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(ViewGroup parent, View view, T item, int position);
    }

    public interface OnItemTouchListener<T> {
        boolean onTouch(View v, MotionEvent event);
    }

    /**
     * Each setter replaces any earlier listener; passing null turns the callback off.
     */
    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        this.longClickListener = listener;
    }

    public void setOnItemTouchListener(OnItemTouchListener<T> listener) {
        this.touchListener = listener;
    }

}
