/*
 * Abstract AlertDialog that shows a message and a wait line and counts down once a second. It
 * dismisses itself when the count reaches zero. The countdown starts in the constructor, not at
 * show, with the TickHandler posting this Runnable back to run. Stopping the dialog, whether at
 * zero or otherwise, removes pending ticks and then calls the subclass hook onCountdownStopped.
 */
package com.velvalia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.smartwares.smartwaresview.gcm.R;

public abstract class CountdownDialog extends AlertDialog implements Runnable {
 
	protected int remainingSeconds = 30;
	protected int messageResId = 0;
	private int delayMillis = 1000;
	protected TextView messageView;

	private Context context;

	public abstract void onCountdownStopped();
	
	public CountdownDialog(Context context, int waitSeconds, int messageResId) {
		super(context);
		this.context = context;
		
		remainingSeconds = waitSeconds;
		this.messageResId = messageResId;

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutWait = inflater.inflate(R.layout.dlg_wait, null);
        setView(layoutWait);
        
        messageView = (TextView)layoutWait.findViewById(R.id.text_tip);
		// This runs before show(); handler is already set because field initializers run ahead of
		// the constructor body.
		scheduleTick(1000);
		
		// The two strings are joined, and the result is then used as the format with
		// remainingSeconds as its argument, so a % in either resource is read as a specifier.
		String contentText = String.format(
				String.format("%s\n%s", this.context.getText(this.messageResId).toString(), this.context.getText(R.string.tips_wait_time).toString()), 
				this.remainingSeconds);
		this.messageView.setText(contentText);
	}
	
	@Override
	protected void onStop() {
		cancelCountdown();
		onCountdownStopped();
		super.onStop();
	}

	@Override
	public void run() {
		if (--remainingSeconds <= 0) {
			this.dismiss();
		} else {
			handler.postDelayed(this, delayMillis);
			
			String contentText = String.format(
					String.format("%s\n%s", context.getText(this.messageResId).toString(), context.getText(R.string.tips_wait_time).toString()), 
					this.remainingSeconds);
			this.messageView.setText(contentText);
		}
	}
	
	protected void scheduleTick(int delay) {
		delayMillis = delay;
		handler.postDelayed(this, delayMillis);		
	}
	
	protected void cancelCountdown() {
		remainingSeconds = 100;
		handler.removeCallbacks(this);		
	}
	
	class TickHandler extends Handler {};
    TickHandler handler = new TickHandler();
}
