/*
 * Binds each custom data package to a list row whose controls depend on the package's numeric
 * status, and sends every row tap to a Callbacks implementation along with the row's position. Row
 * views are inflated and wired once, in onCreateViewHolder. The click handlers therefore look up
 * the position through withPosition when the tap happens, not when the row is bound.
 * onBindViewHolder then refreshes the text, checkbox, buttons and progress bar from the package,
 * including transient progress values stored on it.
 */
package com.pelvotix.eddmapspro.customdatamanager;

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
import com.pelvotix.eddmapspro.data.model.CustomPackage;

import java.util.Calendar;
import java.util.Locale;

public class CustomPackageAdapter extends ArrayAdapter<CustomPackage, CustomPackageAdapter.ViewHolder> {

    /**
     * Receives all row actions; set once at construction and shared by every holder.
     */
    private final Callbacks callbacks;

    public CustomPackageAdapter(Callbacks callbacks) {
        super();
        this.callbacks = callbacks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_package_item, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        // Tapping the name behaves like tapping the checkbox, but only while the checkbox is shown
        // (status 99). It toggles first, so the callback gets the new checked state.
        holder.name.setOnClickListener(v1 -> {
            if (holder.checkbox.getVisibility() != View.VISIBLE) return;
            holder.checkbox.toggle();
            withPosition(holder, position -> callbacks.onItemClicked(position, holder.checkbox.isChecked()));
        });
        // The checkbox has already toggled itself when this runs, so isChecked() reports the new
        // state.
        holder.checkbox.setOnClickListener(v1 -> withPosition(holder, position -> callbacks.onItemClicked(position, holder.checkbox.isChecked())));
        holder.refresh.setOnClickListener(v12 -> withPosition(holder, callbacks::onRefreshClicked));
        holder.cancel.setOnClickListener(v14 -> withPosition(holder, callbacks::onCancelClicked));
        holder.download.setOnClickListener(v15 -> withPosition(holder, callbacks::onDownloadClicked));
        holder.delete.setOnClickListener(v16 -> withPosition(holder, callbacks::onDeleteClicked));
        holder.cancel_parsing.setOnClickListener(v17 -> withPosition(holder, callbacks::onCancelParsingClicked));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CustomPackage cp = getItem(position);

        holder.checkbox.setChecked(cp.isEnabled());
        holder.name.setText(cp.getPackageName());

        // Button rules by status: 0 shows download, 1 shows cancel, 2 shows delete, 3 shows
        // cancel-parsing, and 99 shows checkbox, refresh and delete. INVISIBLE, rather than GONE,
        // keeps each control's space in the row.
        holder.checkbox.setVisibility(cp.getStatus() == 99 ? View.VISIBLE : View.INVISIBLE);
        holder.refresh.setVisibility(cp.getStatus() == 99 ? View.VISIBLE : View.INVISIBLE);
        holder.download.setVisibility(cp.getStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.cancel.setVisibility(cp.getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
        holder.cancel_parsing.setVisibility(cp.getStatus() == 3 ? View.VISIBLE : View.INVISIBLE);
        holder.delete.setVisibility(cp.getStatus() == 2 || cp.getStatus() == 99? View.VISIBLE : View.INVISIBLE);
        // Hidden by default and shown again only in the status 99 branch, because holders are
        // reused across rows.
        holder.countView.setVisibility(View.GONE);

        String status = null;
        // Sets both the status text and the progress bar. An unknown status gets empty text and
        // leaves the bar as it was.
        switch (cp.getStatus()) {
            default:
                status = "";
                break;
            case 0:
                holder.progress.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.progress.setVisibility(View.VISIBLE);
                // Written by the activity's three-second poll. While it is absent the bar spins
                // indeterminately.
                Integer progress = (Integer) cp.getTransitory("download_progress");
                if (progress != null) {
                    holder.progress.setIndeterminate(false);
                    holder.progress.setProgress(progress);
                } else {
                    holder.progress.setIndeterminate(true);
                }
                status = "Downloading...";
                break;
            case 2:
                holder.progress.setVisibility(View.INVISIBLE);
                status = "Downloaded";
                break;
            case 3:
                holder.progress.setVisibility(View.VISIBLE);;
                Integer i = (Integer)cp.getTransitory("parse_progress");
                // Example: a null value shows "Parsing..." with a spinning bar, 45 shows
                // "Parsing...(45%)" with the bar at 45, and 100 shows "Inserting...".
                if(i != null && i == 100){
                    status = "Inserting...";
                }else if(i == null){
                    status = "Parsing...";
                }else{
                    status = "Parsing...(" + i + "%)";
                }
                if(i != null) {
                    holder.progress.setIndeterminate(false);
                    holder.progress.setProgress(i);
                }else{
                    holder.progress.setIndeterminate(true);
                }
                break;

            case 99:
                holder.progress.setVisibility(View.INVISIBLE);
                holder.countView.setVisibility(View.VISIBLE);
                status = "Available";

                // The current calendar year labels the second line. With counts 12, 3, 5 and 1,
                // the text is "Mappings: 12, Revisits: 3", then the year-labelled 5 and 1 on the
                // next line. Locale.US keeps the digits ASCII.
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);

                String count = String.format(Locale.US, "Mappings: %d, Revisits: %d\nMappings(%d): %d, Revisits(%d): %d", cp.getMappingCount(), cp.getRevisitCount(), year, cp.getMappingCountYear(), year, cp.getRevisitCountYear());
                holder.countView.setText(count);

                break;
        }

        holder.status.setText(status);
    }

    /**
     * Actions a row can trigger, each reported with the adapter position of the row.
     */
    public interface Callbacks {
        void onItemClicked(int position, boolean checked);

        void onRefreshClicked(int position);

        void onCancelClicked(int position);

        void onDownloadClicked(int position);

        void onDeleteClicked(int position);

        void onCancelParsingClicked(int position);
    }

    /**
     * Holds the row's subviews, looked up once per inflated layout so binding does not search the
     * view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView status;
        CheckBox checkbox;
        TextView countView;
        ProgressBar progress;
        ImageView refresh;
        ImageView download;
        ImageView cancel;
        ImageView delete;
        ImageView cancel_parsing;

        public ViewHolder(View v) {
            super(v);
            checkbox = (CheckBox) v.findViewById(R.id.checkbox);
            name = (TextView) v.findViewById(R.id.name);
            status = (TextView) v.findViewById(R.id.status);
            countView = (TextView) v.findViewById(R.id.count);
            progress = (ProgressBar)v.findViewById(R.id.progress);
            refresh = (ImageView) v.findViewById(R.id.refresh);
            download = (ImageView) v.findViewById(R.id.download);
            cancel = (ImageView) v.findViewById(R.id.cancel);
            delete = (ImageView) v.findViewById(R.id.delete);
            cancel_parsing = (ImageView) v.findViewById(R.id.cancel_parsing);
        }
    }
}
