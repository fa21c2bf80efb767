package com.pelvotix.eddmaps.ui.widget;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * A RecyclerView adapter over a list of items; subclasses make and bind the rows.
 */
public abstract class ArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private List<T> list = new ArrayList<>();

    @Override
    public int getItemCount() {
        return list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public List<T> getList() {
        return list;
    }

    /** Shows the given items. */
    public void swap(List<T> items) {
        list = items;
        notifyDataSetChanged();
    }

    /**
     * Runs the action with the holder's current position, read at click time. A holder that is no
     * longer bound reports RecyclerView.NO_POSITION (-1), and then nothing runs.
     */
    protected static void withPosition(RecyclerView.ViewHolder holder, IntConsumer action) {
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION) action.accept(position);
    }

    public void remove(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }
}
