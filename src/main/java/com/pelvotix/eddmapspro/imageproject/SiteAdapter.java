/*
 * Binds a list of Site objects to rows showing the site name and established date, and sends row
 * taps, long presses and photo-button taps to a Callbacks listener as row positions.
 */
package com.pelvotix.eddmapspro.imageproject;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.ArrayAdapter;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.model.Site;

public class SiteAdapter extends ArrayAdapter<Site, SiteAdapter.ViewHolder> {

    Callbacks listener;

    public SiteAdapter(final Callbacks listener) {
        this.listener = listener;
        // Item ids are positions, so an id would follow the slot, not the site, when rows are
        // inserted or removed; stable ids are therefore not enabled.
        setHasStableIds(false);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.site_item, parent, false);
        ViewHolder holder = new SiteAdapter.ViewHolder(view);

        // Listeners are attached once per holder, at creation. Each gives withPosition the holder
        // itself, not a position fixed at creation, with the matching Callbacks method.
        holder.siteItem.setOnClickListener(v -> withPosition(holder, listener::onItemClicked));
        // Returning true consumes the long press, so it does not also trigger the click handler.
        holder.siteItem.setOnLongClickListener(v -> {
            withPosition(holder, listener::onDeleteClicked);
            return true;
        });
        holder.photoBtn.setOnClickListener(v -> withPosition(holder, listener::onPhotoClicked));
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Site site = getItem(position);
        holder.titleView.setText(site.getSiteName());
        holder.subtextView.setText(site.getEstablishedDate());
    }

    /**
     * The id is just the position, so row 3 has id 3 whatever site it holds.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtextView;
        View siteItem;
        TextView photoBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.site_name);
            subtextView = itemView.findViewById(R.id.site_date);
            siteItem = itemView.findViewById(R.id.site_item);
            photoBtn = itemView.findViewById(R.id.photo_btn);
        }
    }

    /**
     * Receives positions in this adapter's list, not Site objects, so the listener must look the
     * site up itself.
     */
    public interface Callbacks {
        void onItemClicked(int position);
        void onDeleteClicked(int position);
        void onPhotoClicked(int position);
    }
}
