/*
 * Sends a wake-up pattern to a P2PDev and watches its AV callbacks on a dedicated handler thread.
 * Code 5005 triggers a resend, and the other listed codes, or a third 5005, end the attempt
 * through cancel.
 */
package com.lorsatec.sdk.p2p.device.ovseries;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.P2PDev;

public class WakeUpModel implements IAVListener {


	@SuppressLint("HandlerLeak")
	private Handler handler;
	private P2PDev cam=null;
	private String wakeupPattern=null;
	HandlerThread handlerThread = new HandlerThread("HandlerThread");
	private int retryCount=0;

	public WakeUpModel(P2PDev cam,String wakeupPattern){
		this.cam=cam;
		this.wakeupPattern=wakeupPattern;
	}

	public void cancel(){
		if(cam==null||wakeupPattern==null){
			return;
		}
        this.cam.unregAVListener(this);
		handlerThread.quit();
		handlerThread.interrupt();
	}

	/**
	 * Call run at most once per instance, because a HandlerThread cannot be started twice.
	 */
	public void run(){

		if(cam==null||wakeupPattern==null){
			return;
		}
		handlerThread.start();
		//实例化handler
		handler = new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 5002:
					case 5003:
					case 5004:
					case 5006:
					case 5009:
						cancel();
						break;
					case 5005:
						// retry the wake-up at most three times
						retryCount++;
						// The count starts at zero, so the second 5005 still resends and the third
						// cancels. wakeUp goes out at most three times, counting the first send
						// from run.
						if(retryCount>=3){
							cancel();
						}else{
							cam.wakeUp(wakeupPattern);
						}
						break;
					default:
						break;
				}
			}
		};

        // Registering only after the handler exists means updateAVInfo always finds it set.
        cam.regAVListener(this);

		cam.wakeUp(wakeupPattern);

	}

	@Override
	public void updateAVInfo(int cb_channel, Object objs, int type, int byAVData) {

		Message msg = handler.obtainMessage();
		msg.what = cb_channel;
		msg.arg1 = type;
		msg.arg2 = byAVData;
		msg.obj = objs;
		handler.sendMessage(msg);
	}

    @Override
    public void updateAVInfo2(int type, Object objs, int byAVIOCtrlMsgType,
                               int byAVData) {

    }

    @Override
    public void updateVFrame(Bitmap bitmap, Object objs) {

    }
}
