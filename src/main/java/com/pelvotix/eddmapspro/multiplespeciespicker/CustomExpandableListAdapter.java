/*
 * Shows one state's species grouped by rank in an expandable list, with a checkbox on each species
 * row and on each rank header. Both checkbox kinds write into two sets owned by the calling
 * activity: the selected species ids and the fully selected rank titles. A species click updates
 * its id and then works out again whether its rank is now fully selected. A header click adds or
 * removes every species of that rank at once. Each handler ends with notifyDataSetChanged, so
 * every visible checkbox is redrawn from the two sets rather than kept in the views.
 */
package com.pelvotix.eddmapspro.multiplespeciespicker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.model.StateList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private final LayoutInflater inflater;
    private final List<String> expandableListTitle;
    /**
     * Maps each rank title in expandableListTitle to its species; every title must have an entry,
     * or the count and child lookups throw.
     */
    private final HashMap<String, List<StateList>> expandableListDetail;
    private List<CheckedTextView> checkTextBoxes;
    /**
     * Selected species ids as strings. This is the same set object the activity saves on Done, so
     * each toggle here is what gets persisted.
     */
    private final HashSet<String> subjects;
    /**
     * Titles of ranks whose species are all selected. Header checkboxes are drawn from it, and
     * both child click handlers keep it in step with subjects.
     */
    private final Set<String> checkedRank;

    public CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                       HashMap<String, List<StateList>> expandableListDetail, HashSet<String> subjects, Set<String> checkedRank) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        checkTextBoxes = new ArrayList<>();
        this.subjects = subjects;
        this.checkedRank = checkedRank;
        inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Packs both positions into one id; for example, group 2 child 5 gives 2053. The ids stay
        // distinct only while each group has fewer than 1024 children.
        return listPosition * 1024 + expandedListPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final StateList child = (StateList) getChild(groupPosition, childPosition);
        // Recycled rows are reused as they are, so every view state and listener below is set
        // again on each bind, so that none is left over from an earlier child.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.state_species_picker_item, parent,false);
        }
        LinearLayout textWrapper = convertView.findViewById(R.id.text_wrapper);
        TextView text1 = convertView.findViewById(R.id.text1);
        text1.setText(child.getCommonName());
        TextView text2 = convertView.findViewById(R.id.text2);
        text2.setText(child.getScientificName());

        final CheckBox checkbox = convertView.findViewById(R.id.checkbox);
        // setChecked does not fire the click listeners below, so restoring the state from subjects
        // does not alter the selection.
        if(subjects.contains(child.getSubId().toString())){
            checkbox.setChecked(true);
        } else{
            checkbox.setChecked(false);
        }
        // Tapping the names toggles the checkbox by hand, because a click on the text area does
        // not reach the CheckBox.
        textWrapper.setOnClickListener(view -> {
            if(!checkbox.isChecked()) {
                checkbox.setChecked(true);
                subjects.add(child.getSubId().toString());
            } else {
                checkbox.setChecked(false);
                subjects.remove(child.getSubId().toString());
            }

            // The rank is checked only when every species in it is selected
            List<StateList> children = expandableListDetail.get(child.getRank());
            // Collects the ids of every species under this child's rank; for example, if the rank
            // holds ids 1, 2 and 3 with 1 and 2 already selected, selecting 3 makes containsAll
            // true and the rank is added.
            List<String> subIds = new ArrayList<>();
            for(StateList sub : children){
                subIds.add(sub.getSubId().toString());
            }
            // A rank with an empty species list always counts as fully selected, since containsAll
            // of an empty list is true.
            if(subjects.containsAll(subIds)){
                checkedRank.add(child.getRank());
            } else {
                checkedRank.remove(child.getRank());
            }

            // Redraws all rows so that the header checkbox of this rank shows the new checkedRank
            // state.
            notifyDataSetChanged();
        });

        // CheckBox has already flipped its own state when this listener runs, so isChecked here is
        // the new value and is copied into subjects.
        checkbox.setOnClickListener(view -> {
            if(checkbox.isChecked()){
                subjects.add(child.getSubId().toString());
            } else {
                subjects.remove(child.getSubId().toString());
            }
            List<StateList> children = expandableListDetail.get(child.getRank());
            List<String> subIds = new ArrayList<>();
            for(StateList sub : children){
                subIds.add(sub.getSubId().toString());
            }
            if(subjects.containsAll(subIds)){
                checkedRank.add(child.getRank());
            } else {
                checkedRank.remove(child.getRank());
            }
            notifyDataSetChanged();
        });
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
        // A group shares its id with its own first child; group 3 gives 3072.
        return listPosition * 1024;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_group, parent, false);
        }
        final TextView listTitleTextView =  convertView.findViewById(R.id.listTitle);
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(listTitle);

        final CheckBox headerCheckbox = convertView.findViewById(R.id.checkBox);

        // The header state comes only from checkedRank, not from counting selected children.
        if (checkedRank.contains(listTitle)) {
            headerCheckbox.setChecked(true);
        } else {
            headerCheckbox.setChecked(false);
        }

        // A header click selects or deselects every species of the rank, which keeps checkedRank
        // and subjects consistent without a recount.
        headerCheckbox.setOnClickListener(view -> {
            if (headerCheckbox.isChecked()) {
                checkedRank.add(listTitle);
                List<StateList> children = expandableListDetail.get(listTitle);
                for (StateList sub : children) {
                    subjects.add(sub.getSubId().toString());
                }
            } else {
                checkedRank.remove(listTitle);
                List<StateList> children = expandableListDetail.get(listTitle);
                for (StateList sub : children) {
                    subjects.remove(sub.getSubId().toString());
                }
            }
            notifyDataSetChanged();
        });

        return convertView;
    }

    @Override
    public void onGroupCollapsed(int i) {
        super.onGroupCollapsed(i);
    }

    @Override
    public void onGroupExpanded(int i) {
        super.onGroupExpanded(i);
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions alone, so they stay stable only while the titles and their lists
        // are not reordered.
        return true;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

}
