/*
 * Binds monitoring zones to list rows and forwards taps on them to a Callbacks implementation.
 * Each row shows a name, a checkbox, a status line with a progress bar, and download, refresh and
 * cancel buttons. Listeners are attached once per holder in onCreateViewHolder and pass a position
 * from withPosition to the callbacks. onBindViewHolder decides which controls are visible from the
 * zone's status: 0 not downloaded, 1 downloading, 2 downloaded.
 */
package com.pelvotix.eddmapspro.monitoring;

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
import com.pelvotix.eddmapspro.data.model.MonitoringLocation;

public class MonitoringZoneAdapter extends ArrayAdapter<MonitoringLocation, MonitoringZoneAdapter.ViewHolder> {
    /**
     * The host screen gets every row action through this object.
     */
    private final Callbacks callbacks;

    public MonitoringZoneAdapter(Callbacks callbacks) {
        this.callbacks = callbacks;
        // Stable ids are on, and getItemId returns the position, so an id follows the row slot
        // rather than the zone in it.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.monitoring_zone_item, parent, false);

        final ViewHolder holder = new ViewHolder(view);

        // Tapping the name of a row whose checkbox is shown toggles the checkbox before the
        // callback runs, so the callback gets the new state, the same as a direct checkbox tap.
        holder.name.setOnClickListener(
                (View v) -> {
                    // The checkbox is visible only for downloaded zones (status 2), so a name tap
                    // on any other row does nothing.
                    if (holder.checkbox.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    holder.checkbox.toggle();
                    withPosition(holder, position -> callbacks.onItemClicked(position, holder.checkbox.isChecked()));
                });

        holder.checkbox.setOnClickListener(
                v->
                {
                    // A direct checkbox tap has already flipped the box, so isChecked here is the
                    // new state.
                    withPosition(holder, position -> callbacks.onItemClicked(position, holder.checkbox.isChecked()));
                });

        // Each button forwards just the position, and the callback looks the zone up itself.
        holder.refresh.setOnClickListener(v -> withPosition(holder, callbacks::onRefreshClicked));
        holder.cancel.setOnClickListener(v -> withPosition(holder, callbacks::onCancelClicked));
        holder.download.setOnClickListener(v -> withPosition(holder, callbacks::onDownloadClicked));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MonitoringLocation item = getItem(position);
        // The checkbox always reflects the stored enabled flag, even while it is hidden.
        holder.checkbox.setChecked(item.isEnabled());
        holder.name.setText(item.getSiteName());

        // status: 0 = not downloaded, 1 = downloading, 2 = downloaded
        holder.checkbox.setVisibility(item.getStatus() == 2 ? View.VISIBLE : View.INVISIBLE);
        holder.download.setVisibility(item.getStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.refresh.setVisibility(item.getStatus() == 2 ? View.VISIBLE : View.INVISIBLE);
        holder.cancel.setVisibility(item.getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);

        String status = null;
        switch(item.getStatus()) {
            case 0:
                status = null;
                // A not-downloaded zone gets a null status text and no spinner. Only status 1
                // shows the spinner.
                holder.progress.setVisibility(View.INVISIBLE);
                break;
            case 1:
                status = "Downloading...";
                holder.progress.setVisibility(View.VISIBLE);
                break;
            case 2:
                status = "Downloaded";
                holder.progress.setVisibility(View.INVISIBLE);
                break;
            default:
                // Any other status shows empty text and leaves the progress bar's visibility as it
                // was.
                status = "";
                break;
        }
        holder.status.setText(status);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks the row's views up once, so binding only sets their values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView status;
        CheckBox checkbox;
        ProgressBar progress;
        ImageView refresh;
        ImageView download;
        ImageView cancel;


        public ViewHolder(View itemView) {
            super(itemView);
            this.checkbox = itemView.findViewById(R.id.checkbox);
            this.name = itemView.findViewById(R.id.name);
            this.status = itemView.findViewById(R.id.status);
            this.progress = itemView.findViewById(R.id.progress);
            this.refresh = itemView.findViewById(R.id.refresh);
            this.download = itemView.findViewById(R.id.download);
            this.cancel = itemView.findViewById(R.id.cancel);
        }
    }

    /**
     * Positions are adapter positions into the current list. onItemClicked receives the checkbox
     * state after the tap.
     */
    public interface Callbacks {
        void onItemClicked(int position, boolean checked);
        void onRefreshClicked(int position);
        void onDownloadClicked(int position);
        void onCancelClicked(int position);
    }
}
