/*
 * Shows a list of Mapping records as rows, each with an id-and-name title and an observation date,
 * and reports row taps to a Callbacks listener by position. Rows come from the items held by the
 * base ArrayAdapter, which callers fill through that class before anything is bound.
 */
package com.pelvotix.eddmapspro.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.ArrayAdapter;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.model.Mapping;

import java.util.Locale;

/**
 * A recycler view adapter for displaying a list of EDDMapS mappings.
 */
public class ClusterItemAdapter extends ArrayAdapter<Mapping, ClusterItemAdapter.ViewHolder> {

    Callbacks listener;

    public ClusterItemAdapter(Callbacks listener) {
        this.listener = listener;
        // getItemId returns the position itself, so ids stay stable only while the list order does
        // not change.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cluster_item, parent, false);

        ViewHolder vh = new ViewHolder(v);

        // The click listener is attached once per holder, not on every bind, and withPosition is
        // given the holder rather than a fixed index.
        vh.siteItem.setOnClickListener(v1 -> withPosition(vh, listener::onItemClicked));

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Mapping mapping = getItem(i);
        // Locale.US keeps the format independent of the device locale, so object id 123 with name
        // Kudzu reads "#123 - Kudzu".
        viewHolder.titleView.setText(String.format(Locale.US,"#%s - %s", mapping.getObjectId(), mapping.getSubjectCommonName()));
        viewHolder.subtextView.setText(mapping.getObservationDate());
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public interface Callbacks {
        void onItemClicked(int position);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtextView;
        View siteItem;


        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.object_id);
            subtextView = itemView.findViewById(R.id.object_date);
            siteItem = itemView.findViewById(R.id.cluster_item);
        }
    }
}
