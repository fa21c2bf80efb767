/*
 * Binds KMLDb records to kml_item rows and forwards row taps to a Callbacks implementation by
 * adapter position. The record's status decides which controls show: download for 0, cancel and
 * progress for 1, and the checkbox, delete and go-to buttons for 2. The adapter holds no download
 * logic; the Callbacks owner changes and persists the record, then asks for the row to be rebound.
 */
package com.pelvotix.eddmapspro.kml;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.ArrayAdapter;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.model.KMLDb;

import java.util.Locale;

public class KMLAdapter extends ArrayAdapter<KMLDb, KMLAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkbox;
        TextView name;
        TextView date;
        ProgressBar progress;
        ImageView download;
        ImageView delete;
        ImageView cancel;
        ImageView goTo;

        public ViewHolder(View itemView) {
            super(itemView);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            name = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            download = (ImageView) itemView.findViewById(R.id.download);
            delete = (ImageView) itemView.findViewById(R.id.delete);
            cancel = (ImageView) itemView.findViewById(R.id.cancel);
            goTo = (ImageView) itemView.findViewById(R.id.go_to);
        }
    }

    public interface Callbacks {
        /**
         * checked is the checkbox state after the click has already toggled it.
         */
        void onItemClicked(int position, boolean checked);
        void onDownloadClicked(int position);
        void onCancelClicked(int position);
        void onGoToClicked(int position);
        void onDeleteClicked(int position);
    }

    private final Callbacks callbacks;
    private Context context;

    public KMLAdapter(Context context, Callbacks callbacks) {
        this.callbacks = callbacks;
        this.context=context;
    }

    @Override
    public KMLAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.kml_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        // Listeners are set once per holder and read the position at click time, so they follow
        // rebinding. During removal the position can be NO_POSITION (-1), and then the tap is
        // ignored.
        holder.checkbox.setOnClickListener(v -> withPosition(holder, position -> callbacks.onItemClicked(position,holder.checkbox.isChecked())));

        holder.cancel.setOnClickListener(v -> withPosition(holder, callbacks::onCancelClicked));

        holder.download.setOnClickListener(v -> withPosition(holder, callbacks::onDownloadClicked));

        holder.delete.setOnClickListener(v -> withPosition(holder, callbacks::onDeleteClicked));

        holder.goTo.setOnClickListener(v -> withPosition(holder, callbacks::onGoToClicked));
        return holder;
    }

    @Override
    public void onBindViewHolder(KMLAdapter.ViewHolder holder, int position) {
        KMLDb kmlDb = getItem(position);
        // A null name is shown as the text null rather than throwing.
        holder.name.setText(String.format(Locale.US,"%s", kmlDb.getName()));
        holder.date.setText(kmlDb.getCreatedDate());

        // Status: 0 not downloaded, 1 downloading, 2 downloaded
        holder.checkbox.setChecked(kmlDb.isEnabled());
        // INVISIBLE, unlike GONE, keeps each hidden control's space, so the row layout does not
        // shift between statuses.
        holder.checkbox.setVisibility(kmlDb.getStatus() == 2 ? View.VISIBLE : View.INVISIBLE);
        holder.download.setVisibility(kmlDb.getStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.delete.setVisibility(kmlDb.getStatus() == 2 ? View.VISIBLE : View.INVISIBLE);
        holder.cancel.setVisibility(kmlDb.getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
        holder.goTo.setVisibility(kmlDb.getStatus() == 2 ? View.VISIBLE : View.INVISIBLE);
        // For a status outside 0 to 2, progress keeps whatever visibility the recycled holder last
        // had, while every other control is hidden.
        switch (kmlDb.getStatus().intValue()) {
            case 1:
                holder.progress.setVisibility(View.VISIBLE);
                break;
            case 0:
            case 2:
                holder.progress.setVisibility(View.INVISIBLE);
                break;
        }
    }

}
