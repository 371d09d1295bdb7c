/*
 * Lets the user edit a sensor that already exists: it shows the icon and name of
 * FragmentActivitySensorSetup.selectedSensor, shows only the options that sensor reports support
 * for, and sends numbered action bundles to the hosting activity. The fragment reads the static
 * selectedSensor and sensorList kept by FragmentActivitySensorSetup, and both must be filled
 * before the view is created. The siren and power-switch trigger boxes are offered only when a
 * sensor of that type exists in sensorList, and they are kept mutually exclusive. Save writes the
 * name and the chosen trigger target into selectedSensor before sending action 7; delete sends 6
 * and pan control sends 5.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;

import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.SensorInfo;
import com.smartwares.smartwaresview.gcm.R;

public class SensorEditFragment extends android.support.v4.app.Fragment {

	SensorSetupListener listener = null;
	private ImageView typeIcon;
	private EditText nameInput;
	private TextView panControlText;
	private TextView deleteText;
	private TextView saveText;
	private CheckBox sirenCheck;
	private CheckBox powerSwitchCheck;
	private CheckBox smartvestCheck;

	private ImageButton muteSoundButton;
	private ImageButton powerControllerButton;
	private LinearLayout volumeLayout;

	// Returns the index of the first sensor of the given type, or -1 if none exists
	private int findSensorIndex(byte type){
		int nIndex = -1;
		boolean isFound = false;
		Iterator<SensorInfo> iter = FragmentActivitySensorSetup.sensorList.iterator();
		SensorInfo info;
		// isFound ends the walk at the first match, so later sensors of the same type are never
		// seen.
		while( iter.hasNext() && !isFound ) {
			info = iter.next();
			if ( info.mType == type) {
				isFound = true;
				nIndex = info.getindex();
			}
		}

		return nIndex;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflate fragment layout
		View rootView = inflater.inflate(R.layout.setting_sensor_edit, container, false);

		typeIcon = (ImageView) rootView.findViewById(R.id.sensorEditType);
		nameInput = (EditText) rootView.findViewById(R.id.sensorEditName);
		panControlText = (TextView) rootView.findViewById(R.id.sensorEditCameraPanControl);
		deleteText = (TextView) rootView.findViewById(R.id.sensorEditDelete);
		saveText = (TextView) rootView.findViewById(R.id.sensorEditSave);

		sirenCheck = (CheckBox) rootView.findViewById(R.id.sensorEditChkSiren);
		powerSwitchCheck = (CheckBox) rootView.findViewById(R.id.sensorEditChkPowerSwitch);
		smartvestCheck = (CheckBox) rootView.findViewById(R.id.chkSmartvestMode);

		muteSoundButton = (ImageButton) rootView.findViewById(R.id.imgbMuteSensorSound);
		powerControllerButton = (ImageButton) rootView.findViewById(R.id.imgbSensorPowerController);
		volumeLayout = (LinearLayout) rootView.findViewById(R.id.linoutAdjustVolume);

		// selectedSensor is dereferenced without a check here and throughout, so it must be
		// non-null before onCreateView() runs.
		nameInput.setText(FragmentActivitySensorSetup.selectedSensor.mSensorName);
		// Both trigger boxes start unchecked each time the view is built; the current mMisc is not
		// read back into them.
		sirenCheck.setChecked(false);
		powerSwitchCheck.setChecked(false);

		// Sensor type codes select the icon; a type matching none of these keeps the image the
		// layout gives.
		if ( FragmentActivitySensorSetup.selectedSensor.mType == 17)
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_pir01_sensorsetup));
		else if ( FragmentActivitySensorSetup.selectedSensor.mType == 16)
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_mag01_sensorsetup));
		else if ( FragmentActivitySensorSetup.selectedSensor.mType == 38)
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_power_switch01_sensorsetup));
		else if ( FragmentActivitySensorSetup.selectedSensor.mType == 37)
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_indoor_siren01_sensorsetup));
		else if ( FragmentActivitySensorSetup.selectedSensor.mType == 55)
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_smork_detect01_sensorsetup));
		else if ( FragmentActivitySensorSetup.selectedSensor.mType == 22)
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_remoter01_sensorsetup));
		else if ( FragmentActivitySensorSetup.selectedSensor.mType == 21)
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_button01_sensorsetup));
		else if ( FragmentActivitySensorSetup.selectedSensor.mType == 25 )
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_tag01_sensorsetup));
		else if ( FragmentActivitySensorSetup.selectedSensor.mType == 40 )
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_chime01_sensorsetup));

		DebugName.Debug(DebugName.SENSOR_INFO, "onCreateView", "FragmentSensorEditor",
				"\n mType="+ FragmentActivitySensorSetup.selectedSensor.mType+"\n mSensorName="+ FragmentActivitySensorSetup.selectedSensor.mSensorName);

		// For power switch trigger linkage
		if ( FragmentActivitySensorSetup.selectedSensor.isPowerSwitchTriggerSupported() ){

			// The power-switch box is shown only when the selected sensor supports that trigger
			// and sensorList holds a type 38 sensor to link to; the siren block below follows the
			// same rule with type 37.
			if ( findSensorIndex((byte) 38) > -1 ) {
				powerSwitchCheck.setVisibility(View.VISIBLE);
			}else {
				powerSwitchCheck.setVisibility(View.GONE);
			}
		}else{
			powerSwitchCheck.setVisibility(View.GONE);
		}

		// For siren trigger linkage
		if ( FragmentActivitySensorSetup.selectedSensor.isSirenTriggerSupported() ){

			if ( findSensorIndex((byte) 37) > -1 ){
				sirenCheck.setVisibility(View.VISIBLE);
			}else {
				sirenCheck.setVisibility(View.GONE);
			}
		}else{
			sirenCheck.setVisibility(View.GONE);
		}

		// Each capability flag maps straight to VISIBLE or GONE for its control.
		muteSoundButton.setVisibility(FragmentActivitySensorSetup.selectedSensor.isMuteSoundSupported()?View.VISIBLE:View.GONE);
		powerControllerButton.setVisibility(FragmentActivitySensorSetup.selectedSensor.isSensorPowerControllerSupported()?View.VISIBLE:View.GONE);
		volumeLayout.setVisibility(FragmentActivitySensorSetup.selectedSensor.isAdjustVolumeSupported()?View.VISIBLE:View.GONE);
		panControlText.setVisibility(FragmentActivitySensorSetup.selectedSensor.isPTLocateSupported()?View.VISIBLE:View.GONE);
		smartvestCheck.setVisibility(FragmentActivitySensorSetup.selectedSensor.isSmartvestModeSupported()?View.VISIBLE:View.GONE);

		// Listeners are attached only after the setChecked(false) calls above, so those initial
		// resets do not reach checkChangeListener.
		sirenCheck.setOnCheckedChangeListener(checkChangeListener);
		powerSwitchCheck.setOnCheckedChangeListener(checkChangeListener);
		panControlText.setOnClickListener(panControlClickListener);
		deleteText.setOnClickListener(deleteClickListener);
		saveText.setOnClickListener(saveClickListener);

		// When smartvest mode is unsupported, the hidden box keeps its layout state, and the
		// delete and save bundles still carry that state.
		if ( FragmentActivitySensorSetup.selectedSensor.isSmartvestModeSupported() ) {
			syncSmartvestMode();
		}

		// Only logging; it calls findSensorIndex() twice more to report whether linkable sensors
		// exist.
		DebugName.Debug(DebugName.SENSOR_INFO, "onCreateView", "FragmentSensorEditor",
		"\n  isPowerSwitchTriggerSupported="+FragmentActivitySensorSetup.selectedSensor.isPowerSwitchTriggerSupported()+
		"\n  checkSensorExist(SensorInfo.TYPE_POWER_SWITCH)="+(findSensorIndex((byte) 38) > -1)+
		"\n  isSirenTriggerSupported="+FragmentActivitySensorSetup.selectedSensor.isSirenTriggerSupported()+
		"\n  checkSensorExist(SensorInfo.TYPE_INDOOR_SIREN)="+(findSensorIndex((byte) 37) > -1 )+
		"\n  isSmartvestModeSupported = "+FragmentActivitySensorSetup.selectedSensor.isSmartvestModeSupported());

		return rootView;
	}

	private void syncSmartvestMode( ){
		smartvestCheck.setChecked((FragmentActivitySensorSetup.selectedSensor.isSmartvestModeEnable()));
	}
	/**
	 * Keeps the siren and power switch triggers mutually exclusive
	 */
	CheckBox.OnCheckedChangeListener checkChangeListener = new CheckBox.OnCheckedChangeListener(){
		// Unchecking returns at once, so clearing the other box inside a case re-enters this
		// listener without further effect, and both boxes may end unchecked.
		public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
			if ( !isChecked ) {
				return;
			}
			switch ( checkbox.getId() ) {
				case R.id.sensorEditChkSiren:
					powerSwitchCheck.setChecked(false); // disable power switch trigger
					break;
				case R.id.sensorEditChkPowerSwitch:
					sirenCheck.setChecked(false); // disable siren trigger
					break;
			}
		}
	};

	/**
	 * Opens the camera pan control
	 */
	View.OnClickListener panControlClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle info =new Bundle();
			info.putInt("action", 5);
			listener.onAction(info);
		}
	};
	
	/**
	 * Requests deletion of the sensor
	 */
	View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle info =new Bundle();
			info.putInt("action", 6);
			// The current smartvest box state travels with the delete request under
			// "SMARTVEST_MODE".
			info.putBoolean("SMARTVEST_MODE", smartvestCheck.isChecked());
			listener.onAction(info);
		}
	};

	/**
	 * Stores the edited name and trigger linkage, then requests saving
	 */
	View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The name is written into the shared selectedSensor before the listener is told, so
			// the activity reads the edited value from that object.
			FragmentActivitySensorSetup.selectedSensor.mSensorName = nameInput.getText().toString();

			// mMisc gets the index of the first matching sensor narrowed to a byte; for example, a
			// siren with index 5 gives 5. If neither box is checked, mMisc keeps its value, and
			// the power switch would win if both were checked.
			if ( sirenCheck.isChecked() ) {
				FragmentActivitySensorSetup.selectedSensor.mMisc = (byte) findSensorIndex((byte) 37);
			}
			if ( powerSwitchCheck.isChecked() ) {
				FragmentActivitySensorSetup.selectedSensor.mMisc = (byte) findSensorIndex((byte) 38);
			}
			Bundle info =new Bundle();
			// Action 7 is sent after selectedSensor has been updated, with the smartvest state
			// beside it.
			info.putInt("action", 7);
			info.putBoolean("SMARTVEST_MODE", smartvestCheck.isChecked());
			listener.onAction(info);
		}
	};	
		
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Throws ClassCastException if the hosting activity does not implement
		// SensorSetupListener.
		listener = (SensorSetupListener)activity;
	}
	

}
