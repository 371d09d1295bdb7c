/*
 * Starts the naming step for a new sensor. The sensor type arrives in the fragment arguments, and
 * from it the code picks an icon and fills in a default name built from a type prefix and
 * FragmentActivitySensorSetup.selectedSensor.mIndex. Tapping next sends action 3, with the entered
 * name and two flags, to the hosting activity through SensorSetupListener. For type 22 the
 * Ex_IOCTRLSensorSetup object is asked whether the limit is reached; if it is, a dialog is shown
 * and next is hidden, and the dialog's OK button sends action 16.
 */
package com.velvalia.sensor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.smartwares.smartwaresview.gcm.R;

public class SensorSetupFragment extends android.support.v4.app.Fragment{
	SensorSetupListener listener = null;

	private ImageView typeIcon;
	private Button nextButton;
	private EditText nameInput;
	private CheckBox smartvestCheck;
	/**
	 * Stays 0 when no arguments are set; then no type branch matches, the name field is left empty
	 * and both flags in the next bundle are false.
	 */
	private byte sensorType = 0;
	/**
	 * Replaced by the constructor argument when one is given; only the type 22 limit check reads
	 * it.
	 */
	private Ex_IOCTRLSensorSetup sensorSetup = new Ex_IOCTRLSensorSetup();


	/**
	 * The framework recreates fragments through this no-argument constructor, and in that case
	 * sensorSetup is the fresh default instance.
	 */
	public SensorSetupFragment(){
	}

	@SuppressLint("ValidFragment")
	public SensorSetupFragment(Ex_IOCTRLSensorSetup setup){
		
		sensorSetup = setup;

	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate fragment layout
		View rootView = inflater.inflate(R.layout.setting_sensor_setup, container, false);


		typeIcon = (ImageView) rootView.findViewById(R.id.sensorSetupType);
		nextButton = (Button) rootView.findViewById(R.id.sensorSetupNext);
		nameInput = (EditText) rootView.findViewById(R.id.sensorSetupEditName);
		smartvestCheck = (CheckBox) rootView.findViewById(R.id.chkSmartvestMode);
		// Visibility follows selectedSensor's capability, yet the next button only sends the box's
		// state for type 25.
		smartvestCheck.setVisibility(FragmentActivitySensorSetup.selectedSensor.isSmartvestModeSupported() ? View.VISIBLE : View.GONE);

		// Get data from Arguments
		String sensorName = "";
		Bundle args = this
				.getArguments();
		if ( args != null ){
			// getByte() returns 0 when the key is absent.
			sensorType = args.getByte("sensorType");
		}

		DebugName.Debug(DebugName.SENSOR_INFO, "onCreateView", "FragmentSensorAdd", "sensorType="+Integer.toHexString(sensorType));
		if ( sensorType == 16) {
				// Names count from mIndex minus 3, so mIndex 5 yields "MAG#2"; this branch leaves
				// the icon at the layout's default.
				sensorName = "MAG#" + (FragmentActivitySensorSetup.selectedSensor.mIndex-3);
		}
		else if ( sensorType == 17 ) {
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_pir01_sensorsetup));
				sensorName = "PIR#"+ (FragmentActivitySensorSetup.selectedSensor.mIndex-3);
		}
		else if ( sensorType == 38) {
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_power_switch01_sensorsetup));
				sensorName = "Power Switch#"+ (FragmentActivitySensorSetup.selectedSensor.mIndex-3);
		}
		else if ( sensorType == 37) {
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_indoor_siren01_sensorsetup));
				sensorName = "Siren#"+(FragmentActivitySensorSetup.selectedSensor.mIndex-3);
		}
		else if ( sensorType == 55) {
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_smork_detect01_sensorsetup));
				sensorName = "Smoke Detector#"+(FragmentActivitySensorSetup.selectedSensor.mIndex-3);
		}
		else if ( sensorType == 22) {
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_remoter01_sensorsetup));
			// When the remote limit is reached, next becomes INVISIBLE, which keeps its space, and
			// the default name is still filled in below.
			if (sensorSetup.isMaxRemoterQuantitiesReached()) {
				showMaxQuantityDialog(R.string.remote, sensorSetup.getMaxRemoterQuantities());
				this.nextButton.setVisibility(View.INVISIBLE);
			}
				sensorName = "Remote#"+(FragmentActivitySensorSetup.selectedSensor.mIndex-3);
		}
		else if ( sensorType == 21) {
			sensorName = "Button#"+(FragmentActivitySensorSetup.selectedSensor.mIndex-3);
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_button01_sensorsetup));
		}
		else if ( sensorType == 25) {
			sensorName = "Tag#"+(FragmentActivitySensorSetup.selectedSensor.mIndex-3);
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_tag01_sensorsetup));
		}
		else if ( sensorType == 40) {
			sensorName = "Doorchime#"+(FragmentActivitySensorSetup.selectedSensor.mIndex-3);
			typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_chime01_sensorsetup));
		}

		nameInput.setText(sensorName);

		nextButton.setOnClickListener(nextClickListener);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}



	/** 
	 * Show dialog when reach max quantities of senosr types
	 */
	private void showMaxQuantityDialog(int deviceTypeId, int quantity){
		// The message joins the type name, the first text piece, the quantity and the second
		// piece, in that order.
		AlertDialog alertDialog = new AlertDialog.Builder(
				this.getActivity(), AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.tips)
				.setMessage(getString(deviceTypeId)+getString(R.string.reach_sensor_max_quantities_1)+quantity+getString(R.string.reach_sensor_max_quantities_2)).
				setPositiveButton(getString(R.string.btn_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Close setup flow
						Bundle info =new Bundle();
						// Action 16 is sent to the listener before the dialog is dismissed.
						info.putInt("action", 16);
						listener.onAction(info);

						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Sends the entered sensor name to the listener when the next button is clicked
	 */
	View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            
			String nodeName = nameInput.getText().toString();

			Bundle info = new Bundle();
			info.putInt("action", 3);
			info.putString("sensorName", nodeName);

			// locateSensor is true only for types 17, 16 and 55.
			if(sensorType == 17 || sensorType == 16||sensorType == 55)
				{info.putBoolean("locateSensor", true);
				}
			else
				{info.putBoolean("locateSensor", false);
				}

			// SMARTVEST_MODE is always present in the bundle, but it reflects the box only for
			// type 25.
			if ( sensorType == 25 )
				info.putBoolean("SMARTVEST_MODE", smartvestCheck.isChecked());
			else
				info.putBoolean("SMARTVEST_MODE", false);

			listener.onAction(info);
		};
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Throws ClassCastException if the hosting activity does not implement
		// SensorSetupListener.
		listener = (SensorSetupListener)activity;
	}

}
