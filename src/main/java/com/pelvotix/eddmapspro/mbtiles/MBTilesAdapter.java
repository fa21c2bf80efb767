/*
 * Binds MBTiles items to rows whose controls and status text depend on the item's status, and
 * forwards clicks on those controls to a Callbacks implementation. Listeners are attached once per
 * holder in onCreateViewHolder and go through withPosition, so each callback gets a position
 * looked up at click time rather than one captured at bind time. Sizes are formatted by
 * humanReadableByteCount.
 */
package com.pelvotix.eddmapspro.mbtiles;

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
import com.pelvotix.eddmapspro.data.model.MBTiles;

import java.util.Locale;

public class MBTilesAdapter extends ArrayAdapter<MBTiles, MBTilesAdapter.ViewHolder> {
    private Callbacks callbacks;
    private Context context;

    public MBTilesAdapter(Context context, Callbacks callbacks) {
        this.callbacks = callbacks;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbtiles_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        holder.checkbox.setOnClickListener(view -> {
            // isChecked is read after the click has already toggled the box, so the callback
            // receives the new state.
            withPosition(holder, position -> callbacks.onItemClicked(position, holder.checkbox.isChecked()));
        });
        holder.cancel.setOnClickListener(view -> withPosition(holder, callbacks::onCancelClicked));
        holder.download.setOnClickListener(view -> withPosition(holder, callbacks::onDownloadClicked));
        holder.delete.setOnClickListener(view -> withPosition(holder, callbacks::onDeleteClicked));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MBTiles mbTiles = getItem(position);

        holder.name.setText(mbTiles.getPackageName());
        holder.checkbox.setChecked(mbTiles.isEnabled());
        // INVISIBLE rather than GONE keeps each control's space, so the row does not shift as the
        // status changes. Only downloaded rows show the checkbox and delete, only available rows
        // show download, and only downloading rows show cancel.
        holder.checkbox.setVisibility(mbTiles.getStatus() == 2 ? View.VISIBLE : View.INVISIBLE);
        holder.download.setVisibility(mbTiles.getStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.delete.setVisibility(mbTiles.getStatus() == 2 ? View.VISIBLE : View.INVISIBLE);
        holder.cancel.setVisibility(mbTiles.getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);

        String desc = "";
        // A null size yields an empty label, so a downloaded row then reads just "Downloaded" and
        // an available row shows no text.
        String sizeLabel = mbTiles.getSize() != null ? humanReadableByteCount(mbTiles.getSize(), true) : "";
        // Status: 0 = available, 1 = downloading, 2 = downloaded
        switch (mbTiles.getStatus()) {
            case 1: {
                holder.progress.setVisibility(View.VISIBLE);
                // The activity's poller stores a non-zero percentage here; until one is stored,
                // the bar stays indeterminate.
                Integer progress = (Integer) mbTiles.getTransitory("download_progress");
                if (progress != null) {
                    holder.progress.setIndeterminate(false);
                    holder.progress.setProgress(progress);
                    desc = "Downloading...(" + progress + "%)";
                } else {
                    holder.progress.setIndeterminate(true);
                    desc = "Downloading...";
                }
                break;
            }
            case 2:
                desc = (!sizeLabel.isEmpty() ? sizeLabel + " - " : "") + "Downloaded";
                holder.progress.setVisibility(View.INVISIBLE);
                break;
            case 0:
                desc = sizeLabel;
                holder.progress.setVisibility(View.INVISIBLE);
                break;
        }
        // Any status other than 0, 1 or 2 leaves the text empty and the progress bar as the
        // recycled view last had it.
        holder.size.setText(desc);
    }

    /**
     * Formats a byte count to one decimal place, in decimal units (si, base 1000) or binary units
     * (base 1024, "i" prefixes). exp is the largest whole power of the unit that fits. For
     * example, 1,536,000 bytes with si gives exp 2, prefix M and "1.5 MB", while 2,048 bytes
     * without si gives "2.0 KiB". Counts below the unit print as plain bytes.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkbox;
        TextView name;
        TextView size;
        ProgressBar progress;
        ImageView download;
        ImageView delete;

        ImageView cancel;

        /**
         * Looks up each child view once per holder so that binding does not repeat findViewById.
         */
        public ViewHolder(View v) {
            super(v);
            checkbox = v.findViewById(R.id.checkbox);
            name = v.findViewById(R.id.name);
            size = v.findViewById(R.id.size);
            progress = v.findViewById(R.id.progress);
            download = v.findViewById(R.id.download);
            delete = v.findViewById(R.id.delete);
            cancel = v.findViewById(R.id.cancel);
        }
    }

    /**
     * Each method receives the adapter position of the row whose control was clicked.
     */
    public interface Callbacks {
        void onItemClicked(int position, boolean using);
        void onDownloadClicked(int position);
        void onDeleteClicked(int position);
        void onCancelClicked(int position);
    }

}
