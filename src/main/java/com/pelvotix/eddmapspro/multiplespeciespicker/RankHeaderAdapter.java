/*
 * Supplies the sticky section headers for a list of StateList items, one header per taxonomic
 * rank. Each position's header id is the hash of its rank string, so items with equal ranks share
 * the same header id. onBindViewHolder puts the rank text into the header.
 */
package com.pelvotix.eddmapspro.multiplespeciespicker;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.model.StateList;
import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;

import java.util.List;

public class RankHeaderAdapter implements StickyHeadersAdapter<RankHeaderAdapter.ViewHolder> {
    /**
     * Must be in the same order and have the same size as the list the headers decorate, since
     * positions index straight into it.
     */
    private List<StateList> items;

    public RankHeaderAdapter(List<StateList> items) {
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.section_text);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // A tap on the header title only writes a log entry.
        holder.title.setOnClickListener(v ->{
            Log.e("C","cli");
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String rank = items.get(position).getRank();
        holder.title.setText(rank);
    }

    @Override
    public long getHeaderId(int position) {
        // Equal rank strings give equal ids; ranks with colliding hash codes would get the same id
        // too.
        return items.get(position).getRank().hashCode();
    }
}
