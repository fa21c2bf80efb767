/*
 * RecyclerView adapter listing data packages. Each row's buttons and progress bar are shown or
 * hidden by the package status, and taps are reported through Callbacks by adapter position.
 * Progress values come from the package's transitory "download_progress" and "parse_progress"
 * entries, which are filled elsewhere.
 */
package com.pelvotix.eddmapspro.datamanager;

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
import com.pelvotix.eddmapspro.data.model.DataPackage;

import java.util.Calendar;
import java.util.Locale;

public class DataPackageAdapter extends ArrayAdapter<DataPackage, DataPackageAdapter.ViewHolder> {
    private static final String TAG = "DataPackageAdapter";

    private final Callbacks callbacks;

    /**
     * Every method receives the adapter position of the tapped row. onItemClicked also receives
     * the checkbox state after the toggle.
     */
    public interface Callbacks {
        void onItemClicked(int position, boolean checked);
        void onRefreshClicked(int position);
        void onCancelClicked(int position);
        void onDownloadClicked(int position);
        void onCancelParsingClicked(int position);
        void onDeleteClicked(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per holder and reused as the holder is rebound to other
         * packages.
         */
        CheckBox checkbox;
        TextView name, status, countView;
        ProgressBar progress;
        ImageView refresh, download, cancel, delete, cancel_parsing;

        public ViewHolder(View itemView) {
            super(itemView);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            name = (TextView) itemView.findViewById(R.id.name);
            status = (TextView) itemView.findViewById(R.id.status);
            countView = (TextView) itemView.findViewById(R.id.count);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            refresh = itemView.findViewById(R.id.refresh);
            download = itemView.findViewById(R.id.download);
            cancel = itemView.findViewById(R.id.cancel);
            delete = itemView.findViewById(R.id.delete);
            cancel_parsing = itemView.findViewById(R.id.cancel_parsing);
        }

    }

    public DataPackageAdapter(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are attached once here rather than in onBindViewHolder, and they resolve the
        // position at tap time, so they stay right after rebinding.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_package_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        holder.name.setOnClickListener(view1 -> {
            // The checkbox is visible only for status 99, so tapping the name of a package that is
            // not available does nothing.
            if (holder.checkbox.getVisibility() != View.VISIBLE) return;
            holder.checkbox.toggle();
            // May be RecyclerView.NO_POSITION (-1) if the item was removed or the layout is
            // pending. The tap is then ignored.
            withPosition(holder, position -> callbacks.onItemClicked(position, holder.checkbox.isChecked()));
        });
        // By the time its click listener runs, the CheckBox has already toggled itself, so
        // isChecked reports the new state.
        holder.checkbox.setOnClickListener(view1 -> withPosition(holder, position -> callbacks.onItemClicked(position, holder.checkbox.isChecked())));
        holder.refresh.setOnClickListener(v -> withPosition(holder, callbacks::onRefreshClicked));
        holder.cancel.setOnClickListener(v -> withPosition(holder, callbacks::onCancelClicked));
        holder.download.setOnClickListener(v -> withPosition(holder, callbacks::onDownloadClicked));
        holder.delete.setOnClickListener(v -> withPosition(holder, callbacks::onDeleteClicked));
        holder.cancel_parsing.setOnClickListener(v -> withPosition(holder, callbacks::onCancelParsingClicked));

        return holder;
    }

    // Status: 0 remote, 1 downloading, 2 downloaded, 3 parsing, 99 available
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataPackage dataPackage = getItem(position);
        // Each visibility is set on every bind, because a recycled holder keeps the state of the
        // package it showed before.
        holder.checkbox.setChecked(dataPackage.isEnabled());
        holder.name.setText(dataPackage.getPackageName());
        holder.checkbox.setVisibility(dataPackage.getStatus() == 99 ? View.VISIBLE : View.INVISIBLE);
        holder.refresh.setVisibility(dataPackage.getStatus() == 99 ? View.VISIBLE : View.INVISIBLE);
        holder.download.setVisibility(dataPackage.getStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.cancel.setVisibility(dataPackage.getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
        holder.cancel_parsing.setVisibility(dataPackage.getStatus() == 3 ? View.VISIBLE : View.INVISIBLE);
        // Delete appears for downloaded (2) and available (99) packages; both hide the progress
        // bar.
        holder.delete.setVisibility(dataPackage.getStatus() == 2 || dataPackage.getStatus() == 99 ? View.VISIBLE : View.INVISIBLE);
        // Hidden by default and shown again only in case 99, so counts from a recycled available
        // row do not leak onto other statuses.
        holder.countView.setVisibility(View.GONE);
        String statusText = null;
        switch (dataPackage.getStatus()) {
            case 0:
                holder.progress.setVisibility(View.INVISIBLE);
                break;
            case 1: {
                holder.progress.setVisibility(View.VISIBLE);
                // A null value means no progress has been reported yet, so the bar spins
                // indeterminately instead of showing 0.
                Integer progress = (Integer) dataPackage.getTransitory("download_progress");
                if (progress != null) {
                    holder.progress.setIndeterminate(false);
                    holder.progress.setProgress(progress);
                } else {
                    holder.progress.setIndeterminate(true);
                }
                statusText = "Downloading...";
                break;
            }
            case 2:
                holder.progress.setVisibility(View.INVISIBLE);
                statusText = "Downloaded";
                break;
            case 3: {
                holder.progress.setVisibility(View.VISIBLE);
                Integer progress = (Integer) dataPackage.getTransitory("parse_progress");
                // For example, 42 shows "Parsing...(42%)". At 100 every record is read and only
                // the final database work remains, so it shows "Inserting...".
                statusText = progress == null ? "Parsing..." : progress == 100 ? "Inserting..." : "Parsing...(" + progress + "%)";

                if (progress != null) {
                    holder.progress.setIndeterminate(false);
                    holder.progress.setProgress(progress);
                } else {
                    holder.progress.setIndeterminate(true);
                }
                break;
            }
            case 99:
                holder.progress.setVisibility(View.INVISIBLE);
                holder.countView.setVisibility(View.VISIBLE);
                statusText = "Available";
                // Taken from the device calendar, so the year in the label follows the current
                // year.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                holder.countView.setText(String.format(Locale.US,
                        "Mappings: %d, Revisits: %d\nMappings(%d): %d, Revisits(%d): %d",
                        dataPackage.getMappingCount(), dataPackage.getRevisitCount(),
                        year, dataPackage.getMappingCountYear(),
                        year, dataPackage.getRevisitCountYear()));
                break;
            default:
                // Unknown status values clear the text left over from a previous binding.
                statusText = "";
                break;
        }
        holder.status.setText(statusText);
    }

}
