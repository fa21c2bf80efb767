/*
 * Spinner adapter that shows the name of each HostPhenology in a TextView with id txt inside the
 * groupid layout; drop-down rows are the same views with extra padding.
 */
package com.pelvotix.eddmapspro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.smodel.HostPhenology;

import java.util.ArrayList;

public class HostPhenologySpinnerAdapter extends ArrayAdapter<HostPhenology> {

    LayoutInflater inflater;
    Activity context;
    int groupid;
    ArrayList<HostPhenology> list;

    /**
     * groupID is the layout inflated for every row, while id goes to ArrayAdapter as its resource;
     * list is kept for the name lookups in getView.
     */
    public HostPhenologySpinnerAdapter(Activity context, int groupID, int id, ArrayList<HostPhenology> list) {
        super(context, id, list);
        this.list = list;
        inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        groupid = groupID;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, and the layout must contain a TextView with id txt
        // for setText to succeed.
        View view = inflater.inflate(groupid, parent, false);
        TextView textView = view.findViewById(R.id.txt);
        textView.setText(list.get(position).name);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = getView(position, convertView, parent);
        // Padding is in raw pixels: 10 left and right, 20 top and bottom.
        view.setPadding(10, 20, 10, 20);
        return view;
    }

}
