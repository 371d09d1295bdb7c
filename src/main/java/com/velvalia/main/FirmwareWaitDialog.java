/*
 * Fixed-layout firmware wait dialog that dismisses itself after waitSeconds one-second ticks,
 * which start in the constructor; stopping it removes any pending tick.
 */
package com.velvalia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.smartwares.smartwaresview.gcm.R;

public class FirmwareWaitDialog extends AlertDialog implements Runnable {
 
	protected int remainingSeconds = 30;
	private int delayMillis = 1000;

	public FirmwareWaitDialog(Context context, int waitSeconds, int messageResId) {
		super(context);
		
		this.remainingSeconds = waitSeconds;

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutWait = inflater.inflate(R.layout.dlg_wait_firmware, null);
        setView(layoutWait);
        
        TextView messageView = (TextView)layoutWait.findViewById(R.id.text_tip);
		scheduleTick(1000);
	}
	
	@Override
	protected void onStop() {
		cancelCountdown();
		super.onStop();
	}

	@Override
	public void run() {
		// Pre-decrement: with waitSeconds 3, the ticks at one and two seconds repost, and the
		// third reaches 0 and dismisses; a start of 0 or less dismisses on the first tick.
		if (--remainingSeconds <= 0) {
			this.dismiss();
		} else {
			handler.postDelayed(this, delayMillis);
		}
	}
	
	protected void scheduleTick(int delay) {
		this.delayMillis = delay;
		handler.postDelayed(this, delayMillis);		
	}
	
	/**
	 * Also runs from onStop, so a dismiss before zero leaves no tick queued.
	 */
	protected void cancelCountdown() {
		remainingSeconds = 100;
		handler.removeCallbacks(this);		
	}
	
	class TickHandler extends Handler {};
    TickHandler handler = new TickHandler();
}
