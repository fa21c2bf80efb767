package com.pelvotix.eddmapspro.imageproject;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.ArrayAdapter;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.model.Site;

/**
 * Shows site groups as rows with a name, the last sync date and a refresh button, passing clicks
 * back by adapter position.
 */
public class SiteGroupAdapter extends ArrayAdapter<Site, SiteGroupAdapter.ViewHolder> {

    Callbacks listener;

    public SiteGroupAdapter(final Callbacks listener) {
        this.listener = listener;
        setHasStableIds(false);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.site_group_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        holder.itemView.setOnClickListener(v -> withPosition(holder, listener::onItemClicked));
        holder.refresh.setOnClickListener(v -> withPosition(holder, listener::onRefreshClicked));
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Site site = getItem(position);
        holder.titleView.setText(site.getSiteName());
        // Groups not uploaded yet have no sync date; their established date is shown instead.
        holder.subtextView.setText(site.getSyncDate() != null ? "Synced " + site.getSyncDate() : site.getEstablishedDate());
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtextView;
        View refresh;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.site_name);
            subtextView = itemView.findViewById(R.id.site_date);
            refresh = itemView.findViewById(R.id.refresh);
        }
    }

    public interface Callbacks {
        void onItemClicked(int position);
        void onRefreshClicked(int position);
    }
}
