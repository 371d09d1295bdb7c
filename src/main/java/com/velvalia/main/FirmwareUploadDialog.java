/*
 * Firmware-upload wait dialog that counts down once a second from waitSeconds, refreshing the
 * upload text and the wait line on each tick. At zero it stops ticking but stays open, switching
 * the text and the OK button label to the finish string. The user closes it with OK, which zeroes
 * the count and dismisses. Dismissal goes through onStop, which removes any pending tick.
 */
package com.velvalia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.smartwares.smartwaresview.gcm.R;

public class FirmwareUploadDialog extends AlertDialog implements Runnable {
 
	protected int remainingSeconds = 300;
	private int delayMillis = 1000;
	protected TextView messageView;
	public Button okButton; 
	
	private Context context;

	public FirmwareUploadDialog(Context context, int waitSeconds, int messageResId) {
		super(context);
		this.context = context;
		
		this.remainingSeconds = waitSeconds;

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutWait = inflater.inflate(R.layout.dlg_wait_firmware2, null);
        setView(layoutWait);
        
        okButton = (Button) layoutWait.findViewById(R.id.btn_OK);
		// okClickListener is declared further down, but as a field initializer it is already set
		// when the constructor body runs.
		okButton.setOnClickListener(okClickListener);
		
        messageView = (TextView)layoutWait.findViewById(R.id.text_tip);
		scheduleTick(1000);
		String show1 = context.getString(R.string.FWUploadOK);
		String show2 = context.getString(R.string.startUpgradeFW);
		String show3 = context.getString(R.string.PressSkipOrFinishToContinue);
		String show = show1+"\n"+show2+"\n"+show3;
		// The opening text leads with the UploadFW string; from the first tick on, that line is
		// replaced by the three status lines followed by the wait template.
		String contentText = String.format(
				String.format("%s\n%s", context.getString(R.string.UploadFW), show), 
				this.remainingSeconds);
		this.messageView.setText(contentText);
	}
	
	@Override
	protected void onStop() {
		cancelCountdown();
		super.onStop();
	}

	@Override
	public void run() {
		if (--remainingSeconds <= 0) {
			// With waitSeconds 0, the first tick decrements to -1; clamping makes the finish text
			// format with 0.
			remainingSeconds = 0;
			String show1 = context.getString(R.string.FWUploadOK);
			String show2 = context.getString(R.string.startUpgradeFW);
			String show3 = context.getString(R.string.PressSkipOrFinishToContinue);
			String show = show1+"\n"+show2+"\n"+show3;
			String contentText = String.format(
					String.format("%s\n%s", context.getString(R.string.finish), show), 
					this.remainingSeconds);
			this.messageView.setText(contentText);
			okButton.setText(context.getString(R.string.finish));
		} else {
			// Only while counting down: ticks stop at zero and the finish text set above stays.
			handler.postDelayed(this, delayMillis);
			String show1 = context.getString(R.string.FWUploadOK);
			String show2 = context.getString(R.string.startUpgradeFW);
			String show3 = context.getString(R.string.PressSkipOrFinishToContinue);
			String show = show1+"\n"+show2+"\n"+show3;
			String contentText = String.format(
					String.format("%s\n%s", show, context.getText(R.string.tips_wait_time).toString()), 
					remainingSeconds);
			this.messageView.setText(contentText);
		}
	}
	
	protected void scheduleTick(int delay) {
		this.delayMillis = delay;
		handler.postDelayed(this, delayMillis);		
	}
	
	protected void cancelCountdown() {
		remainingSeconds = 100;
		handler.removeCallbacks(this);		
	}
	
	class TickHandler extends Handler {};
    TickHandler handler = new TickHandler();
    private View.OnClickListener okClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Zeroed before dismiss; onStop then cancels the pending tick, so run cannot fire
			// after the dialog is gone.
			remainingSeconds = 0;
			dismiss();
			
		}
	};
}
