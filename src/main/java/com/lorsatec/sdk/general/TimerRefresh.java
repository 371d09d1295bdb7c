/*
 * Calls the IUpdate callback repeatedly through a Handler. startTimer posts this Runnable at once,
 * and each run invokes the callback and then reposts itself after mTimeSpan milliseconds until
 * stopTimer removes the pending post. The Handler is bound to the looper of the thread that
 * constructs the object.
 */
package com.lorsatec.sdk.general;

import android.os.Handler;
import android.util.Log;

import java.util.Calendar;

public class TimerRefresh implements Runnable {
	public static final int TIMESPAN1 = 1000;
	HandlerRefresh handler = new HandlerRefresh();
	IUpdate updateMethod;
	int mTimeSpan = 1000;
	boolean bStarted = false;

	public TimerRefresh(IUpdate updateMethod) {
		this.updateMethod = updateMethod;
	}

	public void printDateInfo() {
		Calendar c = Calendar.getInstance();
		Log.i("ju", c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":"
				+ c.get(Calendar.MINUTE) + ":" + +c.get(Calendar.SECOND) + "." + c.get(Calendar.MILLISECOND));
	}

	static class HandlerRefresh extends Handler {
	}

	public void run() {
		TimerRefresh th = this;
		th.updateMethod.onTimerUpdate();
		th.handler.postDelayed(th, th.mTimeSpan);
	}

	public void startTimer(int timeSpan) {
		if (!bStarted) {
			bStarted = true;
			// Negative spans fall back to 1000 ms, while 0 is kept and reposts with no delay; a
			// second start while running is ignored, so the span changes only after stopTimer.
			if (timeSpan < 0) {
				mTimeSpan = TIMESPAN1;
			} else {
				mTimeSpan = timeSpan;
			}
			handler.post(this);
		}
	}

	public void stopTimer() {
		handler.removeCallbacks(this);
		bStarted = false;
	}

	public interface IUpdate {
		void onTimerUpdate();
	}
}
