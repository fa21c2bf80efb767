/*
 * Drives a two-level expandable list of Site objects. Each group is a Site from the title list,
 * and its children are the Sites stored under that group in the detail map. Group headers show a
 * name looked up through Data by the group Site's server id. Child rows show the site name and
 * established date, and pass taps, long presses and photo-button taps to the ClickEvents callback.
 * swapData replaces both collections together, so the list and map must stay in step: every Site
 * in the title list needs an entry in the map.
 */
package com.pelvotix.eddmapspro.imageproject;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.Site;

import java.util.HashMap;
import java.util.List;

@Deprecated
public class ExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Site> expandableListTitle;
    /**
     * Keyed by the group Site itself, so lookups depend on Site equality. A group with no key here
     * yields null, and getChild or getChildrenCount then throws.
     */
    private HashMap<Site, List<Site>> expandableListDetail;
    private Data data;
    private LayoutInflater inflater;
    private ClickEvents clickEvents;

    public ExpandableAdapter(Context context, List<Site> expandableListTitle,
                             HashMap<Site, List<Site>> expandableListDetail, ClickEvents events) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        data = new Data(context);
        clickEvents = events;
        inflater = (LayoutInflater)this.context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Both references are replaced before the single notifyDataSetChanged, so the redraw reads the
     * new title list together with its matching map. The caller's collections are held by
     * reference, not copied.
     */
    public void swapData(List<Site> parents, HashMap<Site, List<Site>> children) {
        expandableListTitle = parents;
        expandableListDetail = children;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs the pair into one id with 1024 slots per group: group 2, child 5 gives 2*1024+5 =
        // 2053. Ids stay distinct across groups only while a group has fewer than 1024 children.
        return groupPosition * 1024 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        Site child = (Site) getChild(groupPosition, childPosition);
        // A recycled row is reused as is and only a missing one is inflated. Every bind below
        // resets its texts and listeners.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.site_item, parent, false);
        }

        LinearLayout holder = (LinearLayout) convertView.findViewById(R.id.site_item);
        TextView name = (TextView) convertView.findViewById(R.id.site_name);
        name.setText(child.getSiteName());

        TextView estDate = (TextView) convertView.findViewById(R.id.site_date);
        estDate.setText(child.getEstablishedDate());

        TextView photos = (TextView) convertView.findViewById(R.id.photo_btn);

        // Listeners are set on every bind, so the lambdas capture the Site now shown rather than
        // one from an earlier use of the recycled row. A long press counts as delete and returns
        // true to consume the event, so no click follows it.
        holder.setOnClickListener(v -> clickEvents.onItemClicked(child));
        holder.setOnLongClickListener(v -> {
            clickEvents.onDeleteClicked(child);
            return true;
        });

        photos.setOnClickListener(v -> clickEvents.onPhotoClicked(child));

        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        // Group 3 gets id 3072. Since hasStableIds is true, these ids follow the position, not the
        // Site shown there.
        return listPosition * 1024;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        Site parent_id = (Site) getGroup(listPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.site_header, parent, false);
        }
        
        TextView listTitleTextView = (TextView) convertView.findViewById(R.id.listTitle);
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        // The header text is not kept on the adapter; it is fetched through Data on every bind,
        // using the group Site's server id.
        listTitleTextView.setText(data.getSiteGroupName(parent_id.getServerGeneratedId()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
}
