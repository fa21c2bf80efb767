/*
 * Binds Revisit items, read through getItem, to revisit_item rows. Each row gets a title made of
 * the id and visit type, and a subtext made of the date and reporter. Taps on a row are reported
 * to a Callbacks listener by adapter position.
 */
package com.pelvotix.eddmapspro.revisit;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.ArrayAdapter;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.model.Revisit;

import java.util.Locale;

/**
 * A recycler view adapter for the revisits of one mapping: id and visit type, then date and
 * reporter.
 */
public class RevisitsAdapter extends ArrayAdapter<Revisit, RevisitsAdapter.ViewHolder> {

    private final Callbacks listener;

    public RevisitsAdapter(Callbacks listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.revisit_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        // The click listener is attached once per holder when it is created, not on every bind,
        // and it takes onItemClicked as its target.
        v.setOnClickListener(v1 -> withPosition(vh, listener::onItemClicked));
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Revisit revisit = getItem(i);
        // For example, id 12 with visit type "Treatment" gives "#12 - Treatment", and an empty or
        // null type gives "#12 - ".
        viewHolder.titleView.setText(String.format(Locale.US, "#%s - %s", revisit.getRevisitId(),
                TextUtils.isEmpty(revisit.getVisitType()) ? "" : revisit.getVisitType()));
        // A reporter R gives "D - R" for date D, and an empty or null reporter gives the date D
        // alone.
        viewHolder.subtextView.setText(TextUtils.isEmpty(revisit.getReporter())
                ? revisit.getRevisitDate()
                : String.format(Locale.US, "%s - %s", revisit.getRevisitDate(), revisit.getReporter()));
    }

    public interface Callbacks {
        /**
         * Receives the adapter position of the tapped row.
         */
        void onItemClicked(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtextView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The two text views are looked up once per holder and reused on each bind.
            titleView = itemView.findViewById(R.id.title);
            subtextView = itemView.findViewById(R.id.subtext);
        }
    }
}
