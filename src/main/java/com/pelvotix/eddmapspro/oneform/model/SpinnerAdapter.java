/*
 * Array adapter that shows a list of Option values in a spinner, drawing each row from the layout
 * passed as groupid and putting the option's value text into its txt view; the dropdown rows use
 * the same layout as the selected view.
 */
package com.pelvotix.eddmapspro.oneform.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvotix.eddmapspro.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<Option> {
    Activity context;
    LayoutInflater inflater;
    int groupid;
    List<Option> list;

    public SpinnerAdapter(Activity context, int groupid, int textViewResourceId, List<Option> list) {
        super(context, textViewResourceId, list);
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groupid = groupid;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row from groupid; that layout must contain a TextView with id
        // txt, or the setText below fails.
        View itemView = inflater.inflate(groupid, parent, false);
        TextView textView = itemView.findViewById(R.id.txt);
        textView.setText(list.get(position).value);
        return itemView;
    }
}
