/*
 * Binds a list of Image records to rows showing the label, the established date and a thumbnail.
 * Row taps and long presses are reported by adapter position through Callbacks. Click listeners
 * are attached once per ViewHolder when it is created, so they resolve the position through
 * withPosition at click time instead of capturing it during a bind.
 */
package com.pelvotix.eddmapspro.imageproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.ArrayAdapter;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.model.Image;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ProjectImageAdapter extends ArrayAdapter<Image, ProjectImageAdapter.ViewHolder> {
    public interface Callbacks {
        void onItemClicked(int position);
        void onDeleteClicked(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView reportName;
        TextView reportDate;
        ImageView reportImage;
        View reportItem;

        public ViewHolder(View view) {
            super(view);
            reportName = view.findViewById(R.id.report_name);
            reportDate = view.findViewById(R.id.report_date);
            reportImage = view.findViewById(R.id.report_image);
            reportItem = view.findViewById(R.id.report_item);
        }
    }

    Context context;
    Callbacks listener;

    public ProjectImageAdapter(Context context, Callbacks listener) {
        this.context = context;
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_image_item, parent, false);
        ViewHolder holder = new ViewHolder(v);

        holder.reportItem.setOnClickListener(view -> withPosition(holder, listener::onItemClicked));
        // Returning true consumes the long press, so onItemClicked does not also fire.
        holder.reportItem.setOnLongClickListener(view -> {
            withPosition(holder, listener::onDeleteClicked);
            return true;
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Image photo = getItem(position);
        holder.reportName.setText(photo.getImageLabel());
        holder.reportDate.setText(photo.getEstablishedDate());

        // Disk caching is off for these thumbnails, so Glide keeps no on-disk copy of the loaded
        // file.
        Glide.with(holder.reportImage.getContext()).load(photo.getFilename())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.reportImage);
    }

    /**
     * Ids equal positions, so the item at index 3 has id 3 whatever Image it holds. With stable
     * ids on, after a swap an id belongs to whichever Image lands at that index.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
