/*
 * Loading dialog built from one layout that dismisses itself after waitSeconds one-second ticks,
 * which start in each constructor. The three constructors differ only in their extras: an optional
 * message resource, an optional title resource, or a flag that hides the progress bar. Stopping
 * the dialog removes any pending tick.
 */
package com.velvalia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smartwares.smartwaresview.gcm.R;

public class LoadingDialog extends AlertDialog implements Runnable {
 
	protected int remainingSeconds = 30;
	private int delayMillis = 1000;
	protected TextView messageView;

	public LoadingDialog(Context context, int waitSeconds, Integer stringResource) {
		super(context);
		this.remainingSeconds = waitSeconds;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutWait = inflater.inflate(R.layout.loading_dlgwait, null);
        setView(layoutWait);
        
        // messageView is looked up only when a resource is given, so otherwise it stays null; the
        // Integer unboxes to a resource id for setText.
        if( stringResource != null)
        {
        	messageView = (TextView)layoutWait.findViewById(R.id.text_tip);
    		messageView.setText(stringResource);
        }

		scheduleTick(1000);
	}
	
	@Override
	protected void onStop() {
		cancelCountdown();
		super.onStop();
	}

	@Override
	public void run() {
		// With waitSeconds 2, the tick at one second reposts and the one at two seconds reaches 0
		// and dismisses.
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
	
	protected void cancelCountdown() {
		remainingSeconds = 100;
		handler.removeCallbacks(this);		
	}
	
	class TickHandler extends Handler {};
    /**
     * Created with no Looper argument, the handler binds to the looper of the thread that builds
     * the dialog, so ticks and dismiss run there.
     */
    TickHandler handler = new TickHandler();
    
    public LoadingDialog(Context context, int waitSeconds, Integer stringResource, Integer titleResource) {
    	super(context);
    	this.remainingSeconds = waitSeconds;
    	LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View layoutWait = inflater.inflate(R.layout.loading_dlgwait, null);
    	// A null title resource leaves the dialog without a title.
    	if(titleResource != null ){
    		setTitle(titleResource.intValue());
    	}
    	setView(layoutWait);
    	if( stringResource != null)
        {
        	messageView = (TextView)layoutWait.findViewById(R.id.text_tip);
    		messageView.setText(stringResource);
        }
		scheduleTick(1000);
	}
    
    /**
     * Passing false hides the progress bar and true keeps it.
     */
    public LoadingDialog(Context context, int waitSeconds, Integer stringResource, boolean showProgress) {
		super(context);
		this.remainingSeconds = waitSeconds;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutWait = inflater.inflate(R.layout.loading_dlgwait, null);
        setView(layoutWait);
        
        if( stringResource != null)
        {
        	messageView = (TextView)layoutWait.findViewById(R.id.text_tip);
    		messageView.setText(stringResource);
        }
        
        // the progress bar is hidden when the flag is false
        if(!showProgress)
        {
        	// GONE removes the bar from the layout entirely rather than just hiding it; a true
        	// flag leaves it as the layout defines it.
        	ProgressBar bar = (ProgressBar)layoutWait.findViewById(R.id.progress_bar);
        	bar.setVisibility(View.GONE);
        }
        scheduleTick(1000);
	}
}
