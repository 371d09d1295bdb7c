/*
 * Lets the user pick a sensor type to pair, showing only the types that the SupportedSensorManager
 * reports as supported. onCreateView returns no view when the manager is null, and otherwise binds
 * nine image buttons to one click listener and hides unsupported rows. A click maps the view id to
 * a type byte and sends action 2 with "sensorType" to the host activity. For remote, indoor siren,
 * power switch and smoke detector, it first asks the Ex_IOCTRLSensorSetup whether the maximum
 * count is reached. If it is, it shows a dialog with that limit and sends nothing.
 */
package com.velvalia.sensor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;
import com.velvalia.main.MessageDialog;
import com.smartwares.smartwaresview.gcm.R;

public class SensorSelectFragment extends android.support.v4.app.Fragment {

	SensorSetupListener actionListener = null;
	
	private Ex_IOCTRLSensorSetup sensorSetup = null;
	private SupportedSensorManager sensorManager;
	private ImageView maglockButton;
	private ImageView pirButton;
	private ImageView remoteButton;
	private ImageView sirenButton;
	private ImageView powerSwitchButton;
	private ImageView smokeButton;
	private ImageView buttonButton;
	private ImageView tagButton;
	private ImageView doorchimeButton;
	
	/**
	 * The arguments are kept only in fields, not in fragment arguments. A copy recreated through
	 * the no-argument constructor therefore has a null sensorManager.
	 */
	@SuppressLint("ValidFragment")
	public SensorSelectFragment(Ex_IOCTRLSensorSetup sensorSetup, SupportedSensorManager manager) {
		this.sensorSetup = sensorSetup;
		sensorManager = manager;
	}

	/**
	 * Leaves sensorSetup and sensorManager null, so onCreateView returns no view.
	 */
	public SensorSelectFragment() {
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a manager there is nothing to decide supported types from, so no view is
		// created.
		if (sensorManager == null)
			return null;
		View view = inflater.inflate(R.layout.setting_sensor_select_devices, container, false);
		maglockButton = (ImageView)view.findViewById(R.id.setup_select_gate_maglock);
		pirButton = (ImageView)view.findViewById(R.id.setup_select_gate_pir);
		remoteButton = (ImageView)view.findViewById(R.id.setup_select_remote);
		sirenButton = (ImageView)view.findViewById(R.id.setup_select_indoor_siren);
		powerSwitchButton = (ImageView)view.findViewById(R.id.setup_select_power_switch);
		smokeButton = (ImageView)view.findViewById(R.id.setup_select_smoke_detector);
		buttonButton = (ImageView)view.findViewById(R.id.setup_select_button);
		tagButton = (ImageView)view.findViewById(R.id.setup_select_tag);
		doorchimeButton = (ImageView)view.findViewById(R.id.setup_select_doorchime);
		bindLayoutVisibility(view);
		maglockButton.setOnClickListener(selectClickListener);
		pirButton.setOnClickListener(selectClickListener);
		remoteButton.setOnClickListener(selectClickListener);
		sirenButton.setOnClickListener(selectClickListener);
		powerSwitchButton.setOnClickListener(selectClickListener);
		smokeButton.setOnClickListener(selectClickListener);
		buttonButton.setOnClickListener(selectClickListener);
		tagButton.setOnClickListener(selectClickListener);
		doorchimeButton.setOnClickListener(selectClickListener);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Each type's row is VISIBLE or GONE according to its manager check. GONE also removes the
	 * row's space, so the supported rows close up.
	 */
	private void bindLayoutVisibility(View view) {
		LinearLayout maglockLayout = (LinearLayout)view.findViewById(R.id.layout_gate_maglock);
		maglockLayout.setVisibility(sensorManager.isSupportMagnetic() ? View.VISIBLE : View.GONE);

		LinearLayout powerSwitchLayout = (LinearLayout)view.findViewById(R.id.layout_power_switch);
		powerSwitchLayout.setVisibility(sensorManager.isSupportPowerSwitch() ? View.VISIBLE : View.GONE);

		LinearLayout pirLayout = (LinearLayout)view.findViewById(R.id.layout_gate_pir);
		pirLayout.setVisibility(sensorManager.isSupportPir() ? View.VISIBLE : View.GONE);

		LinearLayout indoorSirenLayout = (LinearLayout)view.findViewById(R.id.layout_indoor_siren);
		indoorSirenLayout.setVisibility(sensorManager.isSupportIndoorSiren() ? View.VISIBLE : View.GONE);

		LinearLayout remoteLayout = (LinearLayout)view.findViewById(R.id.layout_remote);
		remoteLayout.setVisibility(sensorManager.isSupportRemote() ? View.VISIBLE : View.GONE);

		LinearLayout smokeDetectorLayout = (LinearLayout)view.findViewById(R.id.layout_smoke_detector);
		smokeDetectorLayout.setVisibility(sensorManager.isSupportSmokeDetector() ? View.VISIBLE : View.GONE);

		LinearLayout buttonLayout = (LinearLayout)view.findViewById(R.id.layout_button);
		buttonLayout.setVisibility(sensorManager.isSupportButton() ? View.VISIBLE : View.GONE);

		LinearLayout tagLayout = (LinearLayout)view.findViewById(R.id.layout_tag);
		tagLayout.setVisibility(sensorManager.isSupportTag() ? View.VISIBLE : View.GONE);

		LinearLayout doorchimeLayout = (LinearLayout)view.findViewById(R.id.layout_doorchime);
		doorchimeLayout.setVisibility(sensorManager.isSupportDoorchime() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actionListener = (SensorSetupListener)activity;
	}
	
	View.OnClickListener selectClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Set when a limit blocks the choice, so the bundle is not sent.
			boolean isReached = false;
			Bundle data = new Bundle();
			// Set before the switch, so every bundle that gets sent carries action 2.
			data.putInt("action", 2);
			switch (v.getId()) {
			case R.id.setup_select_gate_maglock:
				data.putByte("sensorType", (byte)0x10);
				break;
			case R.id.setup_select_gate_pir:
				data.putByte("sensorType", (byte)0x11);
				break;
			case R.id.setup_select_remote:
				// The limit is checked before the type is added, so a blocked choice never builds
				// a complete request. Only these four types are checked against a maximum.
				if (sensorSetup.isMaxRemoterQuantitiesReached()) {
					showMaxQuantityDialog(R.string.remote, sensorSetup.getMaxRemoterQuantities());
					isReached = true;
				} else {
					data.putByte("sensorType", (byte)0x16);
				}
				break;
			case R.id.setup_select_indoor_siren:
				if (sensorSetup.isMaxIndoorSirenQuantitiesReached()) {
					showMaxQuantityDialog(R.string.indoor_siren, sensorSetup.getMaxIndoorSirenQuantities());
					isReached = true;
				} else {
					data.putByte("sensorType", (byte)0x25);
				}
				break;
			case R.id.setup_select_power_switch:
				if (sensorSetup.isMaxPowerSwitchQuantitiesReached()) {
					showMaxQuantityDialog(R.string.power_switch, sensorSetup.getMaxPowerSwitchQuantities());
					isReached = true;
				} else {
					data.putByte("sensorType", (byte)0x26);
				}
				break;
			case R.id.setup_select_smoke_detector:
				if (sensorSetup.isMaxSmokeDetectorQuantitiesReached()) {
					showMaxQuantityDialog(R.string.smoke_detector, sensorSetup.getMaxSmokeDetectorQuantities());
					isReached = true;
				} else {
					data.putByte("sensorType", (byte)0x37);
				}
				break;
			case R.id.setup_select_button:
				data.putByte("sensorType", (byte)0x15);
				break;
			case R.id.setup_select_tag:
				data.putByte("sensorType", (byte)0x19);
				break;
			case R.id.setup_select_doorchime:
				data.putByte("sensorType", (byte)0x28);
				break;
			// In this file the listener is attached only to the nine buttons above. Any other id
			// falls back to type 0x10, the same as the maglock.
			default:
				data.putByte("sensorType", (byte)0x10);
				break;
			}
			if (isReached == false)
				actionListener.onAction(data);
		}
	};
	
	/**
	 * The message is the type's name, then the first fixed text, then the limit, then the second
	 * fixed text. For a remote limit of 4 that gives the remote name, part 1, "4", part 2. The OK
	 * button is given a null listener.
	 */
	private void showMaxQuantityDialog(int tempResId, int quantities) {
		MessageDialog dialog = new MessageDialog(getActivity());
		dialog.setTitle(getText(R.string.tips));
		dialog.setContent(getString(tempResId) + getString(R.string.reach_sensor_max_quantities_1) + quantities + getString(R.string.reach_sensor_max_quantities_2));
		dialog.setRightButton(getString(R.string.btn_ok), null);
		dialog.show();
	}
}
