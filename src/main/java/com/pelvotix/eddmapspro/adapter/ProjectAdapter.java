/*
 * Adapter listing projects by name in the text1 TextView of the groupid layout, reading from its
 * own copy of the list it was given.
 */
package com.pelvotix.eddmapspro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvotix.eddmapspro.data.model.Project;

import java.util.ArrayList;
import java.util.List;

public class ProjectAdapter extends ArrayAdapter<Project> {

    List<Project> list;
    LayoutInflater inflater;
    int groupid;

    public ProjectAdapter(Activity context, int groupID, int id, List<Project> list) {
        super(context, id, list);
        // getView and getCount both read this copy, so later changes to the caller's list do not
        // show up through them.
        this.list = new ArrayList<>(list);
        inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        groupid = groupID;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(groupid, parent, false);
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setText(list.get(position).getProjectName());
        return view;
    }

    /**
     * Counted from the copy, matching the positions getView looks up.
     */
    @Override
    public int getCount() {
        return list.size();
    }

}
