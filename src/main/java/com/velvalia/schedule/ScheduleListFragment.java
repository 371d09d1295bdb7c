/*
 * Lists the schedule entries held by the activity's ScheduleHelper and forwards user actions to
 * the host activity through ScheduleListListener. Fragment arguments set the mode. Delete mode
 * shows a checkbox per row, hides the add button and ignores row taps. deleteAll pre-checks every
 * row, and showSwitch shows each row's enable switch. The inner adapter reads the count and each
 * row's fields from the helper on every getView, and every clickable row view carries its position
 * as its tag so the shared listeners know which entry was touched. Switch changes go straight to
 * the helper, while delete checks are kept in deleteChecks and reported to the listener.
 */
package com.velvalia.schedule;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.sdk.p2p.device.extend.schedule.ScheduleHelper;
import com.smartwares.smartwaresview.gcm.R;
import com.tw.switchbutton_1.SwitchButton;

/**
 * Fragment display Schedule list page, for user choose one item to modify their setting.
 *
 * <p/>
 * A simple {@link Fragment} subclass.
 */
public class ScheduleListFragment extends Fragment {

    private ScheduleListListener listener;

    private ListView listView;
    private ImageButton addButton;
    /**
     * When true, rows the user has not clicked show their delete box checked.
     */
    private boolean deleteAll = false;
    /**
     * Shows delete boxes, hides the add button and makes row taps do nothing.
     */
    private boolean deleteMode = false;
    private boolean showSwitch = false;
    /**
     * Delete-box state per position for boxes the user has clicked. It lets recycled rows show the
     * right state, and positions absent here fall back to deleteAll in bindView.
     */
    private SparseBooleanArray deleteChecks = new SparseBooleanArray();

    public ScheduleListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScheduleListListener) {
            listener = (ScheduleListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys read as false.
            deleteMode = getArguments().getBoolean("isDeleteMode");
            deleteAll = getArguments().getBoolean("isDeleteAll");
            showSwitch = getArguments().getBoolean("showSwitchEnable");
            // Reports every current position as checked, so the host's record matches the boxes
            // that bindView shows checked through the deleteAll default.
            if(deleteAll){
                for (int i=0; i < ((ActivitySchedule) getActivity()).getScheduleHelper().getScheduleItemSize(); i++){
                    listener.setItemDeleteChecked(i, true);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_list, container, false);
        listView    = (ListView)    view.findViewById(R.id.lst_schedule_list);
        addButton  = (ImageButton) view.findViewById(R.id.imgb_add_schedule);

        // Adding is not offered while deleting.
        addButton.setVisibility(deleteMode ? View.GONE : View.VISIBLE);
        addButton.setOnClickListener(addClickListener);

        // The adapter holds no data of its own; count and contents come from the helper on each
        // call, so helper changes appear on the next redraw.
        ScheduleListAdapter adpScheduleList = new ScheduleListAdapter(getActivity());
        listView.setAdapter(adpScheduleList);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public interface ScheduleListListener {
        void setItemDeleteChecked(final int scheduleItemPosition, final boolean isChecked);
        void onItemClick(final int scheduleItemPosition);
        void onAddClick();
    }

    private class ScheduleListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private String logTag = ScheduleListAdapter.class.getSimpleName() + " in ScheduleList";

        public ScheduleListAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        /**
         * Stores the position as an Integer tag on each clickable child; the click listeners cast
         * the tag back to Integer.
         */
        private void setTags(ViewHolder viewHolder, int pos){
            Log.d(logTag, "setComponentTag: ");
            viewHolder.deleteCheck.setTag(pos);
            viewHolder.enableSwitch.setTag(pos);
            viewHolder.contentText.setTag(pos);
            viewHolder.timeText.setTag(pos);
            viewHolder.weekText.setTag(pos);
            viewHolder.itemLayout.setTag(pos);
        }

        @Override
        public int getCount() {
            // Row count always follows the helper's item count.
            return ((ActivitySchedule)getActivity()).getScheduleHelper().getScheduleItemSize();
        }

        @Override
        public Object getItem(int position) {
            // The position itself stands for the item; the data stays in the helper.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(logTag, "getView: position = "+position);
            ViewHolder holder;

            // New rows inflate the layout and wire listeners once in findViews, while recycled
            // rows reuse the holder saved as the row's tag.
            if (convertView == null) { // init the holder if needed
                convertView = inflater.inflate(R.layout.schedule_item, parent, false);

                holder = new ViewHolder();
                findViews(convertView, holder);
            } else { // get holder back...much faster than inflate
                holder = (ViewHolder) convertView.getTag();
            }
            // recycled rows must carry their current position
            setTags(holder, position);

            bindView(holder, position);
            return convertView;
        }

        private void bindView(ViewHolder holder, int position) {
            Log.d(logTag, "fillView: ");
            ScheduleHelper scheduleHelper = ((ActivitySchedule)getActivity()).getScheduleHelper();
            holder.deleteCheck.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
            holder.enableSwitch.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
            // Switch state is reloaded from the helper on every bind, so a recycled row does not
            // keep the previous entry's state.
            holder.enableSwitch.setChecked(scheduleHelper.getEnable(position));
            holder.contentText.setText(scheduleHelper.getContent(position));
            holder.timeText.setText(scheduleHelper.getHour(position) + " : " + scheduleHelper.getMin(position));
            // Each box shows the state last reported for its position, or the deleteAll default
            // when that position has not been touched.
            holder.deleteCheck.setChecked(deleteChecks.get(position, deleteAll));
            // Starts with a space, then adds a label for each set bit from low to high. For
            // example, wday 5 sets bits 0 and 2 and gives " Sun/Tue/", while wday 0 leaves just "
            // ".
            StringBuilder sb = new StringBuilder(" ");
            int wday = scheduleHelper.getWday(position);
            // Only bits 0 to 6 are read; higher bits are ignored.
            for(int i = 0; i < 7; i++) {
                if((wday & (1 << i)) == (1 << i)){  // test flag
                    appendWeekday(sb, i);//["Sun","Mon","Tue","Wed","Thu","Fri","Sat"]
                }
            }
            holder.weekText.setText(sb);
        }

        /**
         * Listeners are attached once per inflated row and read the position from the tag at click
         * time, so they stay correct after recycling.
         */
        private void findViews(View convertView, ViewHolder holder) {
            Log.d(logTag, "findview: ");
            holder.deleteCheck  = (CheckBox)           convertView.findViewById(R.id.ckb_delete);
            holder.enableSwitch = (SwitchButton)       convertView.findViewById(R.id.switch_schedule_enable);
            holder.contentText  = (TextView)           convertView.findViewById(R.id.txv_content);
            holder.timeText     = (TextView)           convertView.findViewById(R.id.txv_time);
            holder.weekText     = (TextView)           convertView.findViewById(R.id.txv_week);
            holder.itemLayout   = (ConstraintLayout)   convertView.findViewById(R.id.csout_schedule_item);

            holder.itemLayout.setOnClickListener(itemClickListener);
            holder.enableSwitch.setOnClickListener(enableClickListener);
            holder.deleteCheck.setOnClickListener(deleteClickListener);
            // The holder becomes the row's own tag, while the child views' tags hold the position.
            convertView.setTag(holder);
        }

        /**
         * Writes the switch's new state to the helper at the tagged position; the list is not
         * rebound, since the switch already shows the new state.
         */
        private View.OnClickListener enableClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Boolean isChecked = ((SwitchButton)view).isChecked();
                Log.d(logTag, "switchScheduleOnClickListener onClick: Tag = " + view.getTag() + " isChecked = " + isChecked);

                ScheduleHelper scheduleHelper = ((ActivitySchedule)getActivity()).getScheduleHelper();
                scheduleHelper.setEnable((Integer) view.getTag(), isChecked);
            }
        };

        /**
         * The state is recorded in deleteChecks before notifying the host, so a later rebind of
         * this row keeps the box as clicked.
         */
        private View.OnClickListener deleteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d(logTag, "ckbDeleteOnClickListener onClick: Position = " + view.getTag());
                deleteChecks.put((Integer) view.getTag(), ((CheckBox) view).isChecked());
                listener.setItemDeleteChecked((Integer) view.getTag(), ((CheckBox) view).isChecked());
            }
        };

        /**
         * Opens the tapped entry through the listener, using the position in the tag.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(logTag, "csoutScheduleItemOnClickListen onClick: Position = " + view.getTag());
                if(deleteMode){
                    return;
                }
                listener.onItemClick((Integer) view.getTag());
            }
        };

        /**
         * Child views of one row, looked up once in findViews and reused while the row is
         * recycled.
         */
        private class ViewHolder {

            ConstraintLayout itemLayout;
            TextView         timeText;
            TextView         contentText;
            TextView         weekText;
            CheckBox         deleteCheck;
            SwitchButton     enableSwitch;

        }

    } // end of ScheduleListAdapter configuration

    /**
     * Appends a three-letter day name and a slash for 0 (Sunday) through 6 (Saturday); any other
     * value leaves sb unchanged. The same builder is returned.
     */
    public StringBuilder appendWeekday(StringBuilder sb, int wday){
        switch(wday){
            case 0:
                sb.append("Sun/");
                break;
            case 1:
                sb.append("Mon/");
                break;
            case 2:
                sb.append("Tue/");
                break;
            case 3:
                sb.append("Wed/");
                break;
            case 4:
                sb.append("Thu/");
                break;
            case 5:
                sb.append("Fri/");
                break;
            case 6:
                sb.append("Sat/");
                break;
            default:
                break;
        }
        return sb;
    }

    /**
     * When the helper holds exactly 10 entries, shows a long toast with the resource text followed
     * by " 10" instead of calling onAddClick.
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(((ActivitySchedule)getActivity()).getScheduleHelper().getScheduleItemSize() == 10) {
                Toast.makeText(getActivity(), getText(R.string.reach_sensor_max_quantities_1) + " 10", Toast.LENGTH_LONG).show();
            } else {
                listener.onAddClick();
            } // end of if ... else the schedule max quantity comparison
        }
    };


}
