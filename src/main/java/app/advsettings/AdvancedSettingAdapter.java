/*
 * Feeds an ExpandableListView with groups of settings items, where each child row shows a text and
 * icon plus one trailing control chosen by bindItem: a button, a switch or a plain icon. Row taps
 * go through the child click listener installed in getGroupView, which moves the single selection
 * when the item allows it and reports the item's tag to the registered OnItemActionListener. Taps
 * on the button or switch go through clickListener instead and report the tag with the switch
 * state. The selection is kept as one combined child id and shown by setting rows activated on
 * each rebind.
 */
package app.advsettings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.smartwares.smartwaresview.gcm.R;

import java.util.List;

public class AdvancedSettingAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<SettingsGroup> groups;
    /**
     * Combined id of the one activated row; it starts on the first child of the first group and
     * changes only when a selectable item is tapped.
     */
    private long selectedId;

    /**
     * Callbacks keyed by the item's tag; onItemToggle receives false for a button press, since
     * only a Switch supplies a checked state.
     */
    public interface OnItemActionListener {
        void onItemClick(View v, Integer tag);
        void onItemToggle(View v, Integer tag, boolean on);
    }

    private OnItemActionListener listener;

    public void setCallback(OnItemActionListener callback) {
        listener = callback;
    }

    public AdvancedSettingAdapter(Context context, List<SettingsGroup> groups) {
        this.context = context;
        this.groups = groups;
        this.selectedId = getCombinedChildId(0, 0);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItem(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SettingsItem item = groups.get(groupPosition).getItem(childPosition);
        ItemViewHolder holder;

        // Rows are recycled: a row is inflated and its holder built only when no convertView is
        // given, and the control listeners are attached once here rather than on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sc_advanced_setting_list_landscape_item, null);
            holder = new ItemViewHolder();

            holder.text = (TextView) convertView.findViewById(R.id.textViewContent);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
            holder.extendedIcon = (ImageView) convertView.findViewById(R.id.imageViewExtended);
            holder.extendedButton = (Button) convertView.findViewById(R.id.btnExtended);
            if (holder.extendedButton != null) {
                holder.extendedButton.setOnClickListener(clickListener);
            }
            holder.extendedSwitch = (Switch) convertView.findViewById(R.id.switchExtended);
            if (holder.extendedSwitch != null) {
                holder.extendedSwitch.setOnClickListener(clickListener);
            }

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // bind data
        holder.text.setText(item.getText());
        holder.icon.setImageResource(item.getIcon());
        bindItem(holder, item);

        // on selected change
        if (selectedId == getCombinedChildId(groupPosition, childPosition)) {
            convertView.setActivated(true);
        } else {
            convertView.setActivated(false);
        }

        return convertView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.v("hsc", "extendedItemOnClickListener = " + v.getTag());
            boolean on = false;
            if (v instanceof Switch) {
                on = ((Switch) v).isChecked();
            }
            // The tag is the item's tag set in bindItem; a control whose item has a null tag
            // reports nothing.
            Integer tag = (Integer)v.getTag();
            if (listener != null && tag != null) {
                listener.onItemToggle(v, tag, on);
            }
        }
    };

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItemCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sc_advanced_setting_list_landscape_group, null);
            holder = new GroupViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.textViewContent);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // bind data
        holder.title.setText(groups.get(groupPosition).getTitle());
        // Treats the parent as the ExpandableListView. Each bind expands the group, so groups are
        // reopened on every bind, and installs a fresh child click listener that replaces the
        // equivalent one from the previous bind.
        ExpandableListView expandableListView = (ExpandableListView) parent;
        expandableListView.expandGroup(groupPosition);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPos, int childPos, long id) {
                SettingsItem item = groups.get(groupPos).getItem(childPos);
                Integer tag = item.getTag();

                // on item select
                if (item.isSelectable()) {
                    selectedId = getCombinedChildId(groupPos, childPos);
                    // Rebinding all rows moves the activated state from the old row to the new
                    // one.
                    notifyDataSetChanged();
                }

                // listener for item click
                if (listener != null && tag != null) {
                    listener.onItemClick(v, tag);
                }
                // Returning true marks the click as handled.
                return true;
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Hides all three controls first, so a recycled row shows only the one chosen below. A button
     * takes precedence over a switch, and an item with neither shows the extended icon; for
     * example, an item that has both a button value and an enabled switch shows only the button.
     */
    private void bindItem(ItemViewHolder holder, SettingsItem item) {
        holder.extendedIcon.setVisibility(View.GONE);
        holder.extendedButton.setVisibility(View.GONE);
        holder.extendedSwitch.setVisibility(View.GONE);

        if (item.hasButton() && holder.extendedButton != null) {
            holder.extendedButton.setVisibility(View.VISIBLE);
            holder.extendedButton.setText(item.getButtonValue());
            holder.extendedButton.setTag(item.getTag());
        } else if (item.hasSwitch() && holder.extendedSwitch != null) {
            holder.extendedSwitch.setVisibility(View.VISIBLE);
            holder.extendedSwitch.setChecked(item.isSwitchOn());
            holder.extendedSwitch.setTag(item.getTag());
        } else {
            holder.extendedIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * view holder for group item
     */
    class GroupViewHolder {
        public TextView title;
    }

    /**
     * view holder for child item
     */
    class ItemViewHolder {
        public ImageView icon;
        public TextView  text;
        public ImageView extendedIcon;
        public Button extendedButton;
        public Switch extendedSwitch;
    }
}
