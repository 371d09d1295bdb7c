/*
 * Runs the pairing screen for the sensor type in FragmentActivitySensorSetup.selectedSensor.
 * onCreateView finds the views and shows the type's image. onActivityCreated wraps the pairing
 * progress AnimationDrawable in a TimedAnimation whose overridden nextFrame stops it and switches
 * the screen to its repair state, then calls startPairing. startPairing restarts the TimerRefresh
 * that drives the countdown through onTimerUpdate, resets the counter, shows the waiting texts and
 * starts both animations. Tapping the repair image runs startPairing again and sends action 8 to
 * the host. onDestroyView stops the timer and both animations.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatec.sdk.general.TimerRefresh;
import com.smartwares.smartwaresview.gcm.R;

public class SensorPairingFragment extends android.support.v4.app.Fragment implements TimerRefresh.IUpdate {

	SensorSetupListener actionListener = null;
	
	private ImageView progressImage;
	private ImageView repairImage;
	private ImageView sensorTypeImage;
	private RelativeLayout statusLayout;
	private TextView countdownText;
	private TextView statusText;
	private TextView tipsText;
	
	/**
	 * The AnimationDrawable currently shown on sensorTypeImage. It is replaced each time
	 * startPairing or showRepairState sets a new drawable, and onDestroyView stops it.
	 */
	private AnimationDrawable animation = null;
	private TimedAnimation pairingAnimation = null;
	/**
	 * Receives this fragment as its TimerRefresh.IUpdate, whose onTimerUpdate advances the
	 * countdown.
	 */
	private TimerRefresh timer = new TimerRefresh(this);
	/**
	 * Counter shown by onTimerUpdate, and set back to 0 by startPairing.
	 */
	private int elapsedSeconds = 0;
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (timer != null)
			timer.stopTimer();
		if (animation != null)
			animation.stop();
		if (pairingAnimation != null) {
			pairingAnimation.stop();
			pairingAnimation.stopAnimation();
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_sensor_pairring, container,  false);
		statusLayout = (RelativeLayout)view.findViewById(R.id.rlPairingProgressStatus);
		progressImage = (ImageView)view.findViewById(R.id.iv_pairring_progress);
		repairImage = (ImageView)view.findViewById(R.id.ivPairingRepair);
		sensorTypeImage = (ImageView)view.findViewById(R.id.iv_pairingSensorType);
		statusText = (TextView)view.findViewById(R.id.pairingStatus);
		tipsText = (TextView)view.findViewById(R.id.pairingTips);
		countdownText = (TextView)view.findViewById(R.id.tv_pairring_progress);
		
		// The repair image stays hidden until the pairing animation ends and showRepairState makes
		// it visible.
		repairImage.setVisibility(View.GONE);
		
		showSensorTypeImage();
		repairImage.setOnClickListener(repairClickListener);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startPairingAnimation();
	}
	
	private void startPairingAnimation() {
		AnimationDrawable animationDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.animation_sensor_pairing);
		pairingAnimation = new TimedAnimation(animationDrawable) {
			
			@Override
			void nextFrame() {
				// Refers to the field, which is this same object, so the progress animation is
				// stopped before the screen switches to the repair state.
				pairingAnimation.stop();
				showRepairState();
			}
		};
		progressImage.setImageDrawable(pairingAnimation);
		// Must come after the assignment above, because startPairing ends by calling
		// pairingAnimation.start().
		startPairing();
	}
	
	@Override
	public void onTimerUpdate() {
		// countdownText is null until onCreateView runs. elapsedSeconds goes from 0 to 30, so the
		// text is written 31 times. With the flag false it shows 30, 29, … 0; with the flag true
		// it shows 0 … 30. The next update, at elapsedSeconds 31, stops the timer.
		if (countdownText != null) {
			// counts 30 seconds, then stops the timer
			if (elapsedSeconds <= 30) {
				if (getResources().getBoolean(R.bool.pairing_countdown_reverse))
					countdownText.setText(String.valueOf(elapsedSeconds++));
				else
					countdownText.setText(String.valueOf(30 - (elapsedSeconds++)));
			}
			else
				timer.stopTimer();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actionListener = (SensorSetupListener)activity;
	}
	
	private void showSensorTypeImage() {
		// selectedSensor must already be set when the view is created. A type outside the nine
		// listed leaves the layout's own image in place.
		byte type = FragmentActivitySensorSetup.selectedSensor.mType;
		if (type == 0x11) // pir
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_pir));
		else if (type == 0x10) // mag
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_mag));
		else if (type == 0x26) // power switch
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_power_switch));
		else if (type == 0x25) // indoor siren
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_siren));
		else if (type == 0x37) // smoke detector
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_smoke));
		else if (type == 0x16) // remote
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_remote));
		else if (type == 0x15) // button
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_button));
		else if (type == 0x19) // tag
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_tag));
		else if (type == 0x28) // doorchime
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_doorchime));
	}
	
	private void showRepairState() {
		// INVISIBLE hides the progress status but keeps its space, and the repair button takes
		// over.
		statusLayout.setVisibility(View.INVISIBLE);
		repairImage.setVisibility(View.VISIBLE);
		// The button and doorchime types reuse their pairing-state drawable here, because no
		// repair variant is chosen for them.
		byte type = FragmentActivitySensorSetup.selectedSensor.mType;
		if (type == 0x11) // pir
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_pir_repair));
		else if (type == 0x10) // mag
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_mag_repair));
		else if (type == 0x26) // power switch
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_power_switch_repair));
		else if (type == 0x25) // indoor siren
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_siren_repair));
		else if (type == 0x37) // smoke detector
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_smoke_repair));
		else if (type == 0x16) // remote
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_remote_repair));
		else if (type == 0x15) // button
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_button));
		else if (type == 0x19) // tag
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_tag_repair));
		else if (type == 0x28) // doorchime
			sensorTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_sensor_doorchime));
		// The cast needs the current drawable on sensorTypeImage to be an AnimationDrawable. For a
		// type no branch matched, that is whatever drawable was set before.
		animation = (AnimationDrawable)sensorTypeImage.getDrawable();
		animation.start();
		if (statusText != null)
			statusText.setText(getString(R.string.pairringNotComplete));
		if (tipsText != null)
			tipsText.setText(getString(R.string.pairringNotCompleteTips));
	}
	
	private void startPairing() {
		// Any running timer is stopped first, so a repair tap starts the countdown again from the
		// beginning.
		timer.stopTimer();
		timer.startTimer(1000);
		// Reset alongside the timer start, so the first update shows 30, or 0 when the flag is
		// true.
		elapsedSeconds = 0;
		repairImage.setVisibility(View.INVISIBLE);
		statusLayout.setVisibility(View.VISIBLE);
		// Puts back the pairing-state animation, which showRepairState may have replaced with a
		// repair variant.
		showSensorTypeImage();
		animation = (AnimationDrawable)sensorTypeImage.getDrawable();
		animation.start();
		if (statusText != null)
			statusText.setText(getString(R.string.pairringWaitingTips));
		if (tipsText != null)
			tipsText.setText(getString(R.string.pairringTips));
		// Started last, after the texts and the type animation are in place. Its nextFrame hook
		// leads back to showRepairState.
		pairingAnimation.start();
	}
	
	View.OnClickListener repairClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Restarts the pairing locally before telling the host, with action 8.
			startPairing();
			Bundle data = new Bundle();
			data.putInt("action", 8);
			actionListener.onAction(data);
		}
	};
}
