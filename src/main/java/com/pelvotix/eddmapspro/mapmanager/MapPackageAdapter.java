/*
 * Renders a list of MapPackage items as rows with a name, a status line and download, cancel and
 * delete icons, sending each tap to a Callbacks implementation. Click listeners are attached once
 * per created holder in onCreateViewHolder, each handing the holder and the matching Callbacks
 * method to withPosition, so recycled rows keep their listeners. onBindViewHolder only sets the
 * name, the status text and which icon is visible, all from the package's status code, and
 * humanReadableByteCount formats the size shown in that text.
 */
package com.pelvotix.eddmapspro.mapmanager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.ArrayAdapter;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.model.MapPackage;

import java.util.Locale;

public class MapPackageAdapter extends ArrayAdapter<MapPackage, MapPackageAdapter.ViewHolder> {
    private static final String TAG = "MapPackageAdapter";

    private Callbacks callbacks;

    public MapPackageAdapter(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_package_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        holder.item.setOnClickListener(v -> withPosition(holder, callbacks::onItemClicked));

        // Returning true consumes the long press, so the row's plain click listener does not also
        // fire for the same touch.
        holder.item.setOnLongClickListener(v -> {
            withPosition(holder, callbacks::onItemLongClicked);
            return true;
        });

        holder.cancel.setOnClickListener(v -> withPosition(holder, callbacks::onCancelClicked));

        holder.download.setOnClickListener(v -> withPosition(holder, callbacks::onDownloadClicked));

        holder.delete.setOnClickListener(v -> withPosition(holder, callbacks::onDeleteClicked));

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MapPackage mp = getItem(position);

        holder.name.setText(mp.getPackageName());
        // At most one icon shows for each status: download for 0, cancel for 1, delete for 99, and
        // none for 2 or 3; INVISIBLE rather than GONE keeps the row layout from shifting.
        holder.download.setVisibility(mp.getStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.cancel.setVisibility(mp.getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
        holder.delete.setVisibility(mp.getStatus() == 99 ? View.VISIBLE : View.INVISIBLE);

        // The size stays empty when the package has no size, so status 0 then shows a blank line
        // and status 99 shows only "Available".
        String size = "";
        if (mp.getSize() != null) {
            size = humanReadableByteCount(mp.getSize(), true);
        }

        String status = "";
        switch (mp.getStatus()) {
            case 0:
                status = size;
                break;
            case 1:
                status = "Downloading...";
                break;
            case 2:
                status = "Downloaded";
                break;
            case 3:
                status = "Extracting... ";
                break;
            case 99:
                // For example, a 1,500,000 byte package reads "1.5 MB - Available"; any status not
                // listed leaves the text empty.
                status = (size.length() == 0 ? "" : size + " - ") + "Available";
                break;
        }

        holder.status.setText(status);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout item;
        TextView name;
        TextView status;
        ImageView download;
        ImageView cancel;
        ImageView delete;

        public ViewHolder(View v) {
            super(v);
            item = (LinearLayout) v.findViewById(R.id.item);
            name = (TextView) v.findViewById(R.id.name);
            status = (TextView) v.findViewById(R.id.status);
            download = (ImageView) v.findViewById(R.id.download);
            cancel = (ImageView) v.findViewById(R.id.cancel);
            delete = (ImageView) v.findViewById(R.id.delete);
        }
    }

    /**
     * Formats a byte count with SI (1000) or binary (1024) units.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Counts below one unit are printed raw, so 999 with SI gives "999 B" and never reaches
        // the prefix lookup.
        if (bytes < unit) {
            return bytes + " B";
        }

        // exp is the whole power of the unit that fits in the count and picks the prefix letter:
        // 1,500,000 in SI gives a log ratio of about 2.06, exp 2, prefix "M" and "1.5 MB"; 2048 in
        // binary gives exp 1, prefix "Ki" and "2.0 KiB". Locale.US keeps the decimal point a dot
        // on every device.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Each method receives the adapter position of the row whose control was tapped.
     */
    public interface Callbacks {
        void onDownloadClicked(int position);
        void onCancelClicked(int position);
        void onDeleteClicked(int position);
        void onItemClicked(int position);
        void onItemLongClicked(int position);
    }
}
