/*
 * Shows the sensors in FragmentActivitySensorSetup.sensorList as rows with an icon and a name, and
 * passes taps on to the host activity. onCreateView inflates the layout and hides the title and
 * list sections. onActivityCreated shows them again only when the list has entries, then attaches
 * the adapter and the row click listener. The adapter reads the same list on every call. The add
 * button and a row tap each build a Bundle with an "action" code and hand it to the
 * SensorSetupListener taken from the activity in onAttach.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.SensorInfo;
import com.smartwares.smartwaresview.gcm.R;

import java.util.List;

public class SensorListFragment extends android.support.v4.app.Fragment {

	/**
	 * Set in onAttach by casting the host activity, so a host that does not implement
	 * SensorSetupListener fails there with a ClassCastException. Both click listeners below send
	 * through this field.
	 */
	SensorSetupListener actionListener = null;
	
	private ImageView addSensorButton;
	private ListView listView;
	private LinearLayout titleLayout;
	private LinearLayout listLayout;
	
	private SensorListAdapter listAdapter;
	/**
	 * Holds the list object that the static field refers to when this fragment is built. If the
	 * static field is later pointed at a different list, this fragment keeps reading the old one.
	 */
	private List<SensorInfo> sensors = FragmentActivitySensorSetup.sensorList;
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView always hides both sections, so an empty list leaves them GONE. Nothing in
		// this file makes them visible again when the list grows later.
		if (sensors.size() > 0) {
			titleLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.VISIBLE);
		}
		DebugName.Debug(DebugName.SENSOR_QUANT, "onActivityCreated", "FragmentSensorList");
		// Built here rather than in onCreateView because it needs the activity as its Context.
		// listView is already set because onCreateView runs before onActivityCreated.
		listAdapter = new SensorListAdapter(getActivity());
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(listAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_sensor_devices_list, container, false);
		addSensorButton = (ImageView)view.findViewById(R.id.ivAddSensor);
		listView = (ListView)view.findViewById(R.id.list_sensor);
		titleLayout = (LinearLayout)view.findViewById(R.id.llSensorTitle);
		listLayout = (LinearLayout)view.findViewById(R.id.llSensorList);
		titleLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.GONE);
		addSensorButton.setOnClickListener(addSensorClickListener);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actionListener = (SensorSetupListener)activity;
	}
	
	/**
	 * A non-static inner class, so it reads the fragment's sensors list and calls the fragment's
	 * getResources.
	 */
	public class SensorListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		
		public SensorListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return sensors.size();
		}

		@Override
		public Object getItem(int position) {
			return sensors.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id equals the position, so the id passed to onItemClick is the same as the list
			// index.
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// With an empty list getCount is 0 and no row exists. Otherwise the BaseAdapter
			// default applies.
			if (sensors.size() == 0)
				return false;
			return super.isEnabled(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads the shared list directly, so a position at or past its size throws
			// IndexOutOfBoundsException.
			SensorInfo sensorInfo = (SensorInfo)getItem(position);
			ViewHolder viewHolder;
			// The layout is inflated only when there is no recycled row. The holder is stored as
			// the row's tag so that reused rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sensor_list, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.sensor_icon);
				viewHolder.nameText = (TextView)convertView.findViewById(R.id.sensor_name);
				convertView.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder)convertView.getTag();
			
			// mType is a byte, so toHexString sign-extends negative values. For example (byte)0x90
			// is logged as "ffffff90".
			DebugName.Debug(DebugName.SENSOR_INFO, "getView", "FragmentSensorList", "position=" + position + " mType=" + Integer.toHexString(sensorInfo.mType));
			// mag
			if (sensorInfo.mType == (byte)0x10) {
				// In each type branch, an mAlarm of 0 picks the "03" drawable and any other value
				// picks the "04" one. A type that matches no branch keeps the icon the recycled
				// row already had, or the layout's default icon on a fresh row.
				if (sensorInfo.mAlarm == 0)
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_mag03_sensorsetup));
				else
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_mag04_sensorsetup));
			}
			// pir
			else if (sensorInfo.mType == (byte)0x11) {
				if (sensorInfo.mAlarm == 0)
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_pir03_sensorsetup));
				else
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_pir04_sensorsetup));
			}
			// power switch
			else if (sensorInfo.mType == (byte)0x26) {
				if (sensorInfo.mAlarm == 0)
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_power_switch03_sensorsetup));
				else
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_power_switch04_sensorsetup));
			}
			// indoor siren
			else if (sensorInfo.mType == (byte)0x25) {
				if (sensorInfo.mAlarm == 0)
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_indoor_siren03_sensorsetup));
				else
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_indoor_siren04_sensorsetup));
			}
			// smoke detector
			else if (sensorInfo.mType == (byte)0x37) {
				if (sensorInfo.mAlarm == 0)
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_smork_detect03_sensorsetup));
				else
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_smork_detect04_sensorsetup));
			}
			// remote
			else if (sensorInfo.mType == 0x16) {
				if (sensorInfo.mAlarm == 0)
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_remoter03_sensorsetup));
				else
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_remoter04_sensorsetup));
			}
			// button
			else if (sensorInfo.mType == 0x15) {
				if (sensorInfo.mAlarm == 0)
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_button03_sensorsetup));
				else
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_button04_sensorsetup));
			}
			// tag
			else if (sensorInfo.mType == 0x19) {
				// For the tag type both alarm states use the same drawable.
				if (sensorInfo.mAlarm == 0)
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_tag03_sensorsetup));
				else
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_tag03_sensorsetup));
			}
			// doorchime
			else if (sensorInfo.mType == 0x28) {
				if (sensorInfo.mAlarm == 0)
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_chime03_sensorsetup));
				else
					viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.img_chime04_sensorsetup));
			}
			// The name is set for every sensor, whether or not its type matched an icon branch.
			viewHolder.nameText.setText(sensorInfo.mSensorName);
			// A disabled sensor hides its row; a recycled row is set back to VISIBLE when reused for
			// an enabled sensor.
			if (sensorInfo.mEnable == 0)
				convertView.setVisibility(View.GONE);
			else
				convertView.setVisibility(View.VISIBLE);
			return convertView;
		}
		
		/**
		 * Caches the two child views of a row so that getView can reach them without searching the
		 * row again.
		 */
		private final class ViewHolder {
			public ImageView icon;
			public TextView nameText;
		}
	}
	
	/**
	 * Sends action 1 with no other keys.
	 */
	View.OnClickListener addSensorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle data = new Bundle();
			data.putInt("action", 1);
			actionListener.onAction(data);
		}
	};
	
	/**
	 * Sends action 4 with "listIndex" set to the tapped position. Because the adapter maps rows
	 * one to one onto the shared list, that position is also the list index.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle data = new Bundle();
			data.putInt("action", 4);
			data.putInt("listIndex", position);
			actionListener.onAction(data);
		}
	};
}
