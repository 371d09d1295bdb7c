/*
 * Shows a live camera picture for the device held in FragmentActivitySensorSetup.currentDevice and
 * turns taps on four arrows and two buttons into numbered action bundles for the hosting activity.
 * onAttach() casts the activity to SensorSetupListener. onCreateView() inflates the layout and
 * wires all six controls to one click listener. onActivityCreated() shows and attaches either the
 * texture-based or the plain live view, then sizes the view area to the screen width at 16:9.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorsatec.sdk.general.DisplayInformation;
import com.lorsatec.sdk.ui.TouchedTextureView;
import com.lorsatec.sdk.ui.TouchedView;
import com.velvalia.main.MainApplication;
import com.smartwares.smartwaresview.gcm.R;

public class PanControlFragment extends android.support.v4.app.Fragment  {

	/**
	 * Set in onAttach(); the click listener calls it without a null check, so it must be assigned
	 * before any control can be tapped.
	 */
	SensorSetupListener listener = null;
	/**
	 * Read from the application in onActivityCreated() and decides which of the two live views is shown and later
	 * detached in onDestroyView().
	 */
	boolean hwDecodeEnabled = false;
	/**
	 * The layout holds both live views; each branch of onActivityCreated() makes one VISIBLE and
	 * attached and the other GONE.
	 */
	private TouchedView liveView = null;
    private TouchedTextureView liveTextureView;

	private LinearLayout liveViewArea;
	private ImageView arrowUpView;
	private ImageView arrowDownView;
	private ImageView arrowLeftView;
	private ImageView arrowRightView;
	private Button resetButton;
	private Button panSaveButton;


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches whichever view onActivityCreated() attached; the flag must not change between onActivityCreated() and onDestroyView(), or
		// the attached view is skipped.
		if ( hwDecodeEnabled ) {
			if ( liveTextureView != null ){
				liveTextureView.deattachCamera();
				// Drops the texture listener set in onActivityCreated() so the view no longer holds it after
				// detaching.
				liveTextureView.setSurfaceTextureListener(null);
			}
		} else {
			if ( liveView != null ){
				liveView.deattachCamera();
			}

		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {

		// Inflate fragment layout
		View rootView = inflater.inflate(
				R.layout.setting_sensor_pan_control,
				container, false);

		// Both views are looked up whatever the decode setting, because the setting is only read
		// later in onActivityCreated() and that method touches both.
		liveView = (TouchedView) rootView.findViewById(R.id.panCtrlTochvLiveView);
		liveTextureView = (TouchedTextureView) rootView.findViewById(R.id.panCtrlTochvHwDecodeLiveView);

		liveViewArea = (LinearLayout) rootView.findViewById(R.id.panCtrlLinoutViewArea);
		RelativeLayout layoutParent = (RelativeLayout)rootView.findViewById(R.id.panCtrlView_re_layout_parent);

		arrowUpView = (ImageView) rootView.findViewById(R.id.panCtrlPt_arrow_up) ;
		arrowDownView = (ImageView)rootView.findViewById(R.id.panCtrlPt_arrow_down) ;
		arrowLeftView = (ImageView)rootView.findViewById(R.id.panCtrlPt_arrow_left) ;
		arrowRightView = (ImageView)rootView.findViewById(R.id.panCtrlPt_arrow_right) ;
		resetButton = (Button)rootView.findViewById(R.id.panCtrlReset);
		panSaveButton = (Button)rootView.findViewById(R.id.panCtrlPanSave);
		// All six controls share one listener, which tells them apart by view id.
		arrowUpView.setOnClickListener(arrowClickListener);
		arrowDownView.setOnClickListener(arrowClickListener);
		arrowLeftView.setOnClickListener(arrowClickListener);
		arrowRightView.setOnClickListener(arrowClickListener);
		resetButton.setOnClickListener(arrowClickListener);
		panSaveButton.setOnClickListener(arrowClickListener);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Needs the activity through getActivity(), so it runs in onActivityCreated() rather than at inflation.
		hwDecodeEnabled = ((MainApplication)this.getActivity().getApplication()).isHwDecodeEnabled();

		if ( hwDecodeEnabled ) {
			liveView.setVisibility(View.GONE);
			liveTextureView.setVisibility(View.VISIBLE);
			// The texture listener is built around the same view it is set on, and it is installed
			// before attachCamera() is called on that view.
			liveTextureView.setSurfaceTextureListener(new TouchedTextureView.TouchedSurfaceTextureListener( liveTextureView) );
			liveTextureView.attachCamera(FragmentActivitySensorSetup.currentDevice, 0);
		} else {
			liveView.setVisibility(View.VISIBLE);
			liveView.attachCamera(FragmentActivitySensorSetup.currentDevice, 0);
			liveTextureView.setVisibility(View.GONE);
			// In this branch the hidden texture view is left with no surface listener.
			liveTextureView.setSurfaceTextureListener(null);
		}

		//==== Update liveView size ===============//
		ViewGroup.LayoutParams layParams = liveViewArea.getLayoutParams();
		layParams.width = DisplayInformation.getWidthPixels(this.getActivity()); // fit max
		// Integer division truncates: a 1080-pixel screen gives 1080*9 = 9720, and 9720/16 = 607
		// pixels of height.
		layParams.height = (layParams.width*9)/16; // set camera aspect ratio
		liveViewArea.setLayoutParams(layParams);
		liveViewArea.invalidate();
		//==== Update liveView size ===============//

	}

	/**
	 * Sends the pan/tilt action of the clicked arrow or button to the listener
	 */
	View.OnClickListener arrowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Bundle info = new Bundle();
			boolean clickActionOk = true;

			// Maps each control to an action code from 9 to 14; any other id only clears
			// clickActionOk.
			switch (v.getId()) {
	            case R.id.panCtrlPt_arrow_up:
					info.putInt("action", 9);
	                break;
	            case R.id.panCtrlPt_arrow_down:
					info.putInt("action", 10);
	                break;
	            case R.id.panCtrlPt_arrow_left:
					info.putInt("action", 11);
	                break;
	            case R.id.panCtrlPt_arrow_right:
					info.putInt("action", 12);
	                break;
				case R.id.panCtrlReset:
					info.putInt("action", 13);
	                break;
	            case R.id.panCtrlPanSave:
					info.putInt("action", 14);
	                break;
	            default:
					clickActionOk = false;
	                break;
	        }// end of switch()



			// The bundle carries just the "action" int and is only sent when an id matched.
			if (clickActionOk == true )
				listener.onAction(info);

		};
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the hosting activity does not implement
		// SensorSetupListener.
		listener = (SensorSetupListener) activity;
	}

}
