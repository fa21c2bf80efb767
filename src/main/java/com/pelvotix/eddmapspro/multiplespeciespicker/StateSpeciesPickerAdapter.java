/*
 * Binds StateList items to checkable rows, keeping a set of checked subject IDs shared with its
 * owner. A tap on the row or on the checkbox adds or removes the item's ID in that set and posts a
 * StateSpeciesPickerItemClicked event on the default EventBus. Binding reads the check state back
 * from the set, so recycled rows show the right state.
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
import com.pelvotix.eddmapspro.data.model.StateList;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

public class StateSpeciesPickerAdapter extends ArrayAdapter<StateList,
    StateSpeciesPickerAdapter.ViewHolder> {

  private Context context;
  private HashSet<String> selection;

  /**
   * Event object posted on each toggle; it carries the item that was tapped.
   */
  public static class StateSpeciesPickerItemClicked {
    public StateList clicked;

    public StateSpeciesPickerItemClicked(StateList clicked) {
      this.clicked = clicked;
    }
  }

  public StateSpeciesPickerAdapter(Context context, HashSet<String> selection) {
    this.context = context;
    this.selection = selection;
    // With stable IDs turned on, getItemId must give each row an ID that holds across data
    // changes; here it is the row position.
    setHasStableIds(true);
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.state_species_picker_item, parent,
            false);
    final ViewHolder holder = new ViewHolder(view);

    // A row tap does not toggle the checkbox by itself, so the code flips it by hand and updates
    // the set to match.
    holder.itemView.setOnClickListener(v -> {
      int position = holder.getBindingAdapterPosition();
      // A holder whose row was removed or is being moved reports NO_POSITION, and the tap is
      // ignored.
      if (position == RecyclerView.NO_POSITION) return;
      StateList item = getItem(position);


      if (!holder.checkbox.isChecked()) {
        holder.checkbox.setChecked(true);
        selection.add(item.getSubId().toString());
      } else {
        holder.checkbox.setChecked(false);
        selection.remove(item.getSubId().toString());
      }

      EventBus.getDefault().post(new StateSpeciesPickerItemClicked(item));
    });

    // By the time this listener runs, the checkbox has already toggled itself, so isChecked()
    // gives the new state to store.
    holder.checkbox.setOnClickListener(v -> {
      int position = holder.getBindingAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;
      StateList item = getItem(position);

      if (holder.checkbox.isChecked()) {
        selection.add(item.getSubId().toString());
      } else {
        selection.remove(item.getSubId().toString());
      }

      EventBus.getDefault().post(new StateSpeciesPickerItemClicked(item));
    });

    return holder;
  }

  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    StateList item = getItem(position);

    // text2 is cleared when there is no scientific name, so a recycled row does not keep the
    // previous item's name.
    if (TextUtils.isEmpty(item.getScientificName())) {
      holder.text1.setText(item.getCommonName());
      holder.text2.setText(null);
    } else {
      holder.text1.setText(item.getCommonName());
      holder.text2.setText(item.getScientificName());
    }
    // Empty text views are hidden; for example, an item with no common name shows only its
    // scientific name.
    holder.text1.setVisibility(holder.text1.length() != 0 ? View.VISIBLE : View.GONE);
    holder.text2.setVisibility(holder.text2.length() != 0 ? View.VISIBLE : View.GONE);

    // Reset on every bind because the view holders are reused for different items.
    holder.checkbox.setChecked(selection.contains(item.getSubId().toString()));
  }

  @Override public long getItemId(int position) {
    return position;
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    TextView text1;
    TextView text2;
    LinearLayout textWrapper;
    CheckBox checkbox;

    public ViewHolder(View itemView) {
      super(itemView);
      text1 = (TextView) itemView.findViewById(R.id.text1);
      text2 = (TextView) itemView.findViewById(R.id.text2);
      textWrapper = (LinearLayout) itemView.findViewById(R.id.text_wrapper);
      checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
    }
  }
}
