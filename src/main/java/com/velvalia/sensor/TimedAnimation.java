/*
 * Copies the frames of an existing AnimationDrawable and, once started, calls the subclass's
 * nextFrame once after one full pass of all frame durations. start creates the Handler lazily, so
 * stopAnimation, which cancels a pending nextFrame, needs start to have run first.
 */
package com.velvalia.sensor;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

public abstract class TimedAnimation extends AnimationDrawable {
	Handler handler;
	Runnable frameRunnable = new Runnable() {
		
		@Override
		public void run() {
			nextFrame();
		}
	};
	
	public TimedAnimation(AnimationDrawable animation) {
		for (int i = 0; i < animation.getNumberOfFrames(); i++) {
			this.addFrame(animation.getFrame(i), animation.getDuration(i));
		}
	}
	
	abstract void nextFrame();
	public void stopAnimation() {
		handler.removeCallbacks(frameRunnable);
	}
	
	public int getFramesDuration() {
		int duration = 0;
		for(int i = 0; i < this.getNumberOfFrames(); i++) {
			duration += this.getDuration(i);
		}
		return duration;
	}
	
	@Override
	public void start()
	{
		super.start();
		if (handler == null) {
			handler = new Handler();
		}
		handler.postDelayed(frameRunnable, getFramesDuration());
	}
}
