/*
 * Base class for list adapters that hold a List of items and offer helpers that change it and then
 * call notifyDataSetChanged. Subclasses build each row in createView. getView then finds every
 * child id registered in the click and long-click maps in that row and sets a listener that passes
 * on the row root, the tapped view, the position and the item. Item ids are simply positions.
 */
package com.calretor.tuodanyy.adapter.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public abstract class BaseListAdapter<E> extends BaseAdapter {
    /**
     * Never null once built, because both the constructor and setItems replace a null argument
     * with an empty ArrayList. addItem and removeItem depend on this and do no null check of their
     * own.
     */
    public List<E> items;
    public LayoutInflater inflater;

    // Child view id -> listener, bound to every row in getView
    public Map<Integer, OnItemClickListener> clickListeners;
    /**
     * Child view id -> long-click listener, bound in getView like the click map. This class has no
     * setter for it, so it is filled by assigning the public field.
     */
    public Map<Integer, OnItemLongClickListener> longClickListeners;
    public Context context;

    public List<E> getItems() {
        return items;
    }

    public void setItems(List<E> items) {
        // Keeps the caller's list itself rather than a copy, so later add or remove calls change
        // that same list.
        if (items != null)
            this.items = items;
        else
            this.items = new ArrayList<E>();

        notifyDataSetChanged();
    }

    /**
     * Same as setItems.
     */
    public void setData(List<E> items) {
        setItems(items);
    }

    /**
     * Same as setItems.
     */
    public void setList(List<E> items) {
        setItems(items);
    }

    public void addItem(E item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void insertItem(int position, E item) {
        // Position must be between 0 and size inclusive, or List.add throws.
        if (items != null) {
            items.add(position, item);
            notifyDataSetChanged();
        }
    }

    public void addItems(List<E> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Same as addItems.
     */
    public void addData(List<E> items) {
        addItems(items);
    }

    /**
     * Same as addItems.
     */
    public void addList(List<E> items) {
        addItems(items);
    }

    public void removeItemAt(int position) {
        // Positions at or past the end are ignored without notifying. A negative position reaches
        // List.remove and throws.
        if (items.size() > position) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public void removeItem(E item) {
        // Removes the first equal element and notifies even when no element matched.
        items.remove(item);
        notifyDataSetChanged();
    }

    public BaseListAdapter(Context context, List<E> items) {
        this.context = context;
        if (items != null)
            this.items = items;
        else
            this.items = new ArrayList<E>();

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The subclass inflates a new row or reuses convertView.
        final View root = createView(position, convertView, parent);

        // Listeners are set again on every getView call, so a recycled row's handlers are replaced
        // with ones that capture the current position and item.
        bindClickListeners(root, position, items.get(position));
        bindLongClickListeners(root, position, items.get(position));
        return root;
    }

    private void bindClickListeners(final View root, final Integer position, final Object item) {
        if (clickListeners != null) {
            for (Integer id : clickListeners.keySet()) {
                // Ids that are not present in this row are skipped.
                View v = root.findViewById(id);
                final OnItemClickListener listener = clickListeners.get(id);
                if (v != null && listener != null) {
                    final View view = v;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick(root, view, position, item);
                        }
                    });
                }
            }
        }
    }

    private void bindLongClickListeners(final View root, final Integer position, final Object item) {
        if (longClickListeners != null) {
            for (Integer id : longClickListeners.keySet()) {
                View v = root.findViewById(id);
                final OnItemLongClickListener listener = longClickListeners.get(id);
                if (v != null && listener != null) {
                    final View view = v;
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            listener.onItemLongClick(root, view, position, item);
                            // Returning false leaves the long press unconsumed, so the view's
                            // normal click handling still goes ahead.
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Lazily creates the map. A later call with the same id replaces the listener, and rows
     * already on screen pick it up only on their next getView.
     */
    public void setClickListener(Integer viewId, OnItemClickListener clickListener) {
        if (clickListeners == null)
            clickListeners = new HashMap<Integer, OnItemClickListener>();
        clickListeners.put(viewId, clickListener);
    }

    /**
     * Must return the row view for this position.
     */
    public abstract View createView(int position, View convertView, ViewGroup parent);

    public interface OnItemClickListener {
        void onItemClick(View root, View v, Integer position, Object data);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View root, View v, Integer position, Object data);
    }
}
