/*
 * Binds Subject rows that show the names, record count and checkbox into a RecyclerView, and
 * records checks in a selection set of id strings. The set belongs to the activity that passes it
 * in, so each row tap changes that activity's selection directly. Each tap also posts a
 * SpeciesPickerItemClicked event on the default EventBus.
 */
package com.pelvotix.eddmapspro.multiplespeciespicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.ArrayAdapter;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.model.Subject;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

public class SpeciesPickerAdapter extends ArrayAdapter<Subject, SpeciesPickerAdapter.ViewHolder> {

  private Context context;
  /**
   * Species ids, as strings, shared with the owning activity.
   */
  private HashSet<String> selection;

  public SpeciesPickerAdapter(Context context, HashSet<String> selection) {
    this.context = context;
    this.selection = selection;
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.subject_with_thumb_picker_item, parent, false);
    final ViewHolder holder = new ViewHolder(view);
    // Listeners are attached once per holder, so the item is looked up from the holder's current
    // position at click time. NO_POSITION means the row is being removed or rebound, and the tap
    // is then ignored.
    holder.itemView.setOnClickListener(v -> {
      int position = holder.getBindingAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;
      Subject s = getItem(position);
      // A tap on the row body flips the checkbox by hand.
      if(!holder.checkbox.isChecked()) {
        holder.checkbox.setChecked(true);
        selection.add(s.getSubId().toString());
      } else {
        holder.checkbox.setChecked(false);
        selection.remove(s.getSubId().toString());
      }
      EventBus.getDefault().post(new SpeciesPickerItemClicked(s));
    });

    holder.checkbox.setOnClickListener(v -> {
      int position = holder.getBindingAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;
      Subject s = getItem(position);
      // The CheckBox has already toggled itself by the time this runs, so its state is copied into
      // the set.
      if(holder.checkbox.isChecked()){
        selection.add(s.getSubId().toString());
      } else {
        selection.remove(s.getSubId().toString());
      }
      EventBus.getDefault().post(new SpeciesPickerItemClicked(s));
    });
    return holder;
  }

  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    Subject item = getItem(position);

    if (TextUtils.isEmpty(item.getScientificName())) {

      holder.text1.setText(item.getCommonName());
      // Clearing the text makes text2 empty, so it is hidden below.
      holder.text2.setText(null);
      holder.text3.setText("Records: " + item.getSearchTags());

    } else {

      holder.text1.setText(item.getCommonName());
      holder.text2.setText(item.getScientificName());
      holder.text3.setText("Records: "+ item.getSearchTags());
    }

    // A null or empty common name leaves text1 empty, and the row then hides it.
    holder.text1.setVisibility(holder.text1.length() == 0 ? View.GONE : View.VISIBLE);
    holder.text2.setVisibility(holder.text2.length() == 0 ? View.GONE : View.VISIBLE);
    // text3 always begins with "Records: ", so it is never empty and always stays visible.
    holder.text3.setVisibility(holder.text3.length() != 0 ? View.VISIBLE : View.GONE);

    // The checkbox state comes only from the selection, so recycled holders do not keep an old
    // check.
    holder.checkbox.setChecked(selection.contains(item.getSubId().toString()));

  }

  /**
   * View Holder for a species row with its names, record count and checkbox
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    TextView text1;
    TextView text2;
    TextView text3;
    LinearLayout textWrapper;
    CheckBox checkbox;

    public ViewHolder(View itemView) {
      super(itemView);

      text1 = (TextView) itemView.findViewById(R.id.text1);
      text2 = (TextView) itemView.findViewById(R.id.text2);
      text3 = (TextView) itemView.findViewById(R.id.text3);
      textWrapper = itemView.findViewById(R.id.text_wrapper);
      checkbox = itemView.findViewById(R.id.checkbox);
    }
  }

  /**
   * Posted after each checkbox change and carries the subject that was tapped.
   */
  public static class SpeciesPickerItemClicked {

    public  SpeciesPickerItemClicked(Subject s) {
      clicked = s;
    }

    public Subject clicked;
  }

}
