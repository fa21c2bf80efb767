/*
 * Backs a RecyclerView of pending uploads. Each row shows the item's label, its creation time
 * relative to now, and its type. A checkbox appears only in action mode, and a progress bar
 * reflects the upload status. Taps and long presses on a row go to Callbacks with the row's
 * position. setActionModeStarted rebinds every row so the checkboxes appear or disappear together.
 */
package com.pelvotix.eddmapspro.upload;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.ArrayAdapter;
import com.pelvotix.eddmapspro.R;
import com.ocpsoft.pretty.time.PrettyTime;
import com.yahoo.squidb.data.TableModel;

import java.util.Date;

public class UploadQueueAdapter extends ArrayAdapter<PendingItem, UploadQueueAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        CheckBox checkbox;
        TextView name;
        TextView createdDate;
        TextView itemType;
        ProgressBar progress;

        public ViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.container);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            name = (TextView) view.findViewById(R.id.name);
            createdDate = (TextView) view.findViewById(R.id.created_date);
            itemType = (TextView) view.findViewById(R.id.item_type);
            progress = (ProgressBar) view.findViewById(R.id.progress);
        }
    }

    /**
     * Read in onBindViewHolder to decide whether checkboxes are shown.
     */
    private boolean actionModeStarted;

    public interface Callbacks {
        void onItemClicked(int position);

        void onItemLongClicked(int position);
    }
    private final Callbacks callbacks;

    public UploadQueueAdapter(final Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setActionModeStarted(boolean actionModeStarted) {
        this.actionModeStarted = actionModeStarted;
        // Every row's checkbox visibility depends on this flag, so all rows are rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) for a holder that is no
        // longer bound, and then the tap is ignored.
        holder.container.setOnClickListener(_holder -> withPosition(holder, callbacks::onItemClicked));
        // Returning true consumes the long press, so Android does not also fire the normal click.
        holder.container.setOnLongClickListener(_holder -> {
            withPosition(holder, callbacks::onItemLongClicked);
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        PendingItem pendingItem = getItem(position);
        boolean actionable = pendingItem.getStatus() == PendingItem.NO_ACTION;
        // There are three cases. The checkbox is GONE outside action mode. It is VISIBLE for
        // NO_ACTION items. Otherwise it is INVISIBLE, so the row keeps its layout space but cannot
        // be selected.
        holder.checkbox.setVisibility(!actionModeStarted ? View.GONE : actionable ? View.VISIBLE : View.INVISIBLE);
        // Selection is kept as a transitory "checked" flag on the model, so every item in this
        // adapter must be a TableModel.
        holder.checkbox.setChecked(((TableModel)pendingItem).hasTransitory("checked"));
        holder.name.setText(pendingItem.getLabel());
        // PrettyTime formats relative to the current moment, so a row bound again later shows an
        // updated age, for example a few minutes ago.
        PrettyTime fancyTime = new PrettyTime();
        // The timestamp is treated as milliseconds since the epoch.
        holder.createdDate.setText(fancyTime.format(new Date(pendingItem.getTimestamp())));
        holder.itemType.setText(pendingItem.getType());
        if (pendingItem.getStatus() == PendingItem.UPLOADING) {
            holder.progress.setVisibility(View.VISIBLE);
            // A spinning bar while the item is being sent.
            holder.progress.setIndeterminate(true);
        } else if (pendingItem.getStatus() == PendingItem.QUEUED) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setIndeterminate(false);
            // A queued item shows a still bar whose secondary track is full, marking it as waiting
            // rather than active.
            holder.progress.setSecondaryProgress(holder.progress.getMax());
        } else {
            // INVISIBLE rather than GONE keeps the row height the same for every status.
            holder.progress.setVisibility(View.INVISIBLE);
        }
    }
}
