/*
 * Supplies sticky project headers for the zone list from the same list the row adapter shows.
 * getHeaderId returns the project id of the zone at a position, so the sticky-headers decoration
 * groups rows that share an id under one header. onBindViewHolder titles that header with the
 * zone's project name.
 */
package com.pelvotix.eddmapspro.monitoring;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.model.MonitoringLocation;
import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;

import java.util.List;

public class ProjectHeaderAdapter implements StickyHeadersAdapter<ProjectHeaderAdapter.ViewHolder> {
    /**
     * Positions index this list, so it must be in the same order as the rows.
     */
    private List<MonitoringLocation> items;
    public ProjectHeaderAdapter(List<MonitoringLocation> items) {
        this.items = items;
    }

    @Override
    public ProjectHeaderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.section, parent, false);

        return new ProjectHeaderAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewholder, int position) {
        String title = items.get(position).getProjectName();
        viewholder.title.setText(title);
    }

    @Override
    public long getHeaderId(int position) {
        // For example, if zones at positions 0 to 2 all have project id 5, they share header id 5
        // and sit under one header.
        return items.get(position).getProjectId();
    }

    /**
     * Holds the header's title view, looked up once when the header is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.section_text);
        }
    }
}
