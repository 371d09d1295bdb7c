/*
 * Shows recorded video from a device taken from ActivityMain.devices and lets the user pause,
 * resume and toggle sound during playback. Device callbacks for AV status, frames and IO control
 * replies are wrapped into Messages and sent to messageHandler. The handler updates the status,
 * resolution and session views, and releases the device when playback ends, the session is refused
 * or the screen locks. A TimerRefresh started in onResume drives onTimerUpdate, which computes the
 * frame rate from the counter that updateVFrame increments, advances playbackTime and checks the
 * keyguard. onCreate reads the intent and builds the views, and onResume registers the listeners
 * and starts AV. onPause, the back key and the back button call releaseDevice, which stops AV on a
 * worker thread guarded by isClosed.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.sdk.general.DateFormat;
import com.lorsatec.sdk.general.DisplayInformation;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.general.TimerRefresh.IUpdate;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;
import com.lorsatec.sdk.ui.TouchedView;
import com.smartwares.smartwaresview.gcm.R;

import java.util.Locale;

public class ActivityPlayBack extends Activity implements IAVListener, IRecvIOCtrlListener, IUpdate {

	CountDownTimer loadTimer = null;
	CountDownTimer playTimer = null;
	/**
	 * Read from the intent extra "LiveViewType" (default 1) and copied into
	 * ActivityMain.liveViewMode on each resume; only the value 2 lets applyOrientationLayout show
	 * the sound button.
	 */
	private int liveViewType = 1;
	/**
	 * Camera channel from the intent, narrowed to a byte when passed to startAV.
	 */
	private int CamIndex = 0;
	private int tickCount = 0;
	private LinearLayout viewAreaLayout = null;
	private RelativeLayout viewParent = null;
	private TouchedView touchView = null;
	private int listIndex = -1;// To search device in ActivityMain.devices
	private P2PDev device = null;
	private TextView cameraNameView = null;
	private TextView connectStatusView = null;
	private TextView resolutionView = null;
	private TextView sessionInfoView = null;
	private ImageButton pauseButton = null;
	private ImageButton soundButton = null;
	private ImageButton backButton = null;
	/**
	 * Cleared by pausing, by end of file and by error replies; while false, onTimerUpdate stops
	 * advancing playbackTime.
	 */
	private boolean isPlaying = true;
	private boolean soundOn = false;
	/**
	 * Set from arg2 of message 5111: 0 is shown as a direct connection, 1 as a relay, and anything
	 * else as no stream type.
	 */
	private int connectMode = -1;
	private int onlineNum = 0;
	private int videoWidth = 0;
	private int videoHeight = 0;
	/**
	 * Frames counted since the last computeFps call; written by incrementFrameCount and read and
	 * reset by computeFps, both holding this activity's lock.
	 */
	private int frameCount = 0;
	/**
	 * Numeric rate text such as "15.00", but refreshStatus replaces it with a Poor, Normal or Good
	 * label when detailed info is off.
	 */
	private String fpsText = "0.00";
	
	/**
	 * Playback position in milliseconds, taken from the "PlaybackTime" extra, advanced by 1000 per
	 * timer tick while playing, and passed to startAV as the start point on each resume.
	 */
	private long playbackTime = 0;

	/**
	 * Volatile so that the value set by the handler is seen by whichever thread runs
	 * onTimerUpdate; once true, no further time updates are posted.
	 */
	private volatile boolean playEnded = false;// video play end

	protected TimerRefresh refreshTimer = new TimerRefresh(this);

	/**
	 * Counts taps on the camera info area and is reset at 10.
	 */
	public long clickCount = 0;
	/**
	 * Last computed rate, parsed back from fpsText; refreshStatus uses it to pick the status text
	 * and the quality label.
	 */
	public float fps = 0;
	/**
	 * Guard for releaseDevice: set by the first release, cleared again on resume.
	 */
	public boolean isClosed = false;
	
	private LinearLayout offlineLayout = null;
	private ProgressDialog progressDialog;
    private LinearLayout functionsLayout;
    private LinearLayout titleLayout;
    private LinearLayout cameraInfoLayout;
    private TextView titleView;
	/**
	 * Longer screen side in pixels, measured once in onCreate whatever the orientation at that
	 * moment.
	 */
	private int landscapeWidth = 0;
	/**
	 * Shorter screen side in pixels; used as the portrait video width and as the landscape video
	 * height.
	 */
	private int portraitWidth = 0;
	
	// Pause OR Play
	private OnClickListener pauseListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Pause only acts while ActivityMain.liveViewMode is 2; in any other mode a tap
			// changes nothing.
			if (ActivityMain.liveViewMode == 2) {
				// device may be null, when ActivityPlayBack's onCreat failed
				isPlaying = !isPlaying;
				if (isPlaying) {
					if (null != device) {
						device.setPlaybackPause(false);
	
						// Command 2 resumes and command 1 pauses; a reply whose cmd is 1 or 2
						// arrives as message 8 and sets the status text.
						device.sendIOCtrl_playback(2);
						pauseButton.setImageResource(R.drawable.btn_selor_playback_pause);
					}
				} else {
					if (null != device) {
						device.setPlaybackPause(true);
	
						device.sendIOCtrl_playback(1);
						pauseButton.setImageResource(R.drawable.btn_selor_playback_play);
					}
				}
			}
		}
	};

	// Turn on/off sound
	private OnClickListener soundListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null == device) {
				return;// device is null
			}
			// The flag changes only when a device exists, and setSound gets the new state before
			// audio is started or stopped.
			soundOn = !soundOn;
			if (null != device) {
				device.setSound(soundOn);
			}
			if (soundOn) {
				soundButton.setImageResource(R.drawable.btn_selor_sound_on);
				if (null != device) {
					device.startAudio();
				}
			} else {
				soundButton.setImageResource(R.drawable.btn_selor_sound_off);
				if (null != device) {
					device.stopAudio();
				}
			}
		}
	};

	private OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Go back to last activity
			releaseDevice();
			finish();
		}
	};

	// Every tenth click toggles the detailed session info
	private OnClickListener cameraInfoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			clickCount++;
			if (10 == clickCount) {
				clickCount = 0;
				// The flag is static in GlobalFlags, so the choice between the numeric FPS line
				// and the Poor/Normal/Good label in refreshStatus outlives this activity instance.
				GlobalFlags.sharedFlag = !GlobalFlags.sharedFlag;
			}
		}
	};

	/**
	 * Created with the activity, on its main looper, so every callback funnelled through it
	 * touches views on the UI thread; what is the nType from the device callbacks or 6000/6001
	 * from onTimerUpdate.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			byte[] byData = null;
			if (b != null) {
				byData = b.getByteArray("data");
			}

			switch (msg.what) {
			case 8:
				// Playback control response
				if ((byData == null) || (byData.length < 12)) {
					break;
				}

				Ex_IOCTRLPlayRecordResp playResp = new Ex_IOCTRLPlayRecordResp(byData, 0);
				if (playResp.getCmd() == 1) {
					// For devices on new firmware the time after the comma is left empty;
					// otherwise playbackTime is formatted as local time.
					String localTime = device.isNewFirmware() ? "" : DateFormat.getLocalTime(playbackTime);
					String s = String.format("%s, %s", getText(R.string.playback_paused), localTime);
					connectStatusView.setText(s);
				} else if (playResp.getCmd() == 2) {
					String localTime = device.isNewFirmware() ? "" : DateFormat.getLocalTime(playbackTime);
					String s = String.format("%s, %s", getText(R.string.playback_playing), localTime);
					connectStatusView.setText(s);
				} else if (playResp.getCmd() == 4) {
					// Cmd 4 only marks the device's playback as ended; the screen itself is closed
					// by message 5211.
					if (null != device) {
						device.setPlaybackEnd(true);
					}
				} else if (playResp.getCmd() == 240) {
					// Replies 240, 241 and 255 all stop playback and disable both buttons; they
					// differ in status text, and 241 also shows a dialog whose OK button releases
					// the device without closing the screen.
					isPlaying = false;
					if (null != pauseButton) {
						pauseButton.setEnabled(false);
					}
					if (null != soundButton) {
						soundButton.setEnabled(false);
					}
					connectStatusView.setText(getText(R.string.playback_void_file));
				} else if (playResp.getCmd() == 241) {
					isPlaying = false;
					if (null != pauseButton) {
						pauseButton.setEnabled(false);
					}
					if (null != soundButton) {
						soundButton.setEnabled(false);
					}
					connectStatusView.setText(getText(R.string.tips_connection_full));
					connectStatusView.setTextColor(Color.RED);
					MessageDialog dialog = new MessageDialog(ActivityPlayBack.this);
					dialog.setContent(getText(R.string.tips_connection_full));
					dialog.setRightButton(getText(R.string.btn_ok), new OnClickListener() {

						@Override
						public void onClick(View v) {
							releaseDevice();
						}
					});
					dialog.show();
				} else if (playResp.getCmd() == 255) {
					isPlaying = false;
					if (null != pauseButton) {
						pauseButton.setEnabled(false);
					}
					if (null != soundButton) {
						soundButton.setEnabled(false);
					}
					connectStatusView.setText(getText(R.string.playback_unknow_error));
				}
				break;
			case 5002:
				DebugName.Debug(DebugName.CONNECT_INFO, "handleMessage", "ActivityPlayBack", "NO_NETWORK");
				if (null != connectStatusView) {
					connectStatusView.setText(getText(R.string.tips_no_network));
				}
				refreshStatus();
				break;
			case 5009:
				DebugName.Debug(DebugName.CONNECT_INFO, "handleMessage", "ActivityPlayBack", "CONNECTED");
				break;
			case 5005:
				DebugName.Debug(DebugName.CONNECT_INFO, "handleMessage", "ActivityPlayBack", "CONNECT_FAIL");
				if (null != connectStatusView) {
					connectStatusView.setText(getText(R.string.info_connect_fail));
				}
				refreshStatus();
				break;
			case 5006:
				DebugName.Debug(DebugName.CONNECT_INFO, "handleMessage", "ActivityPlayBack", "SESSION_CLOSED");
				P2PDev dev = (P2PDev) msg.obj;
				if (null != connectStatusView) {
					connectStatusView.setText(getText(R.string.info_session_closed));
					resolutionView.setText(getText(R.string.Unknown).toString());
					String strInfo = getText(R.string.Unknown).toString() + ", N=0, " + "0.00" + "FPS";
					sessionInfoView.setText(strInfo);
					refreshStatus();
				}
				break;
			case 5111:
				DebugName.Debug(DebugName.VIDEO_DISPLAY, "handleMessage", "ActivityPlayBack", "AV_ONLINENUM onlineNum=" + msg.arg1 + " mode=" + msg.arg2);
				// Online count and connection mode feed refreshStatus; the stored resolution is
				// shown again when both sides are known, e.g. 1280 and 720 give "1280X720".
				onlineNum = msg.arg1;
				connectMode = msg.arg2;
				if (0 != videoWidth && 0 != videoHeight) {
					String reso = String.format(Locale.getDefault(), "%dX%d", videoWidth, videoHeight);
					if (resolutionView != null) {
						resolutionView.setText(reso);
					}
				}
				refreshStatus();
				break;
			case 5112:
				// A zero in either side leaves the previous resolution text in place.
				videoWidth = msg.arg1;
				videoHeight = msg.arg2;
				DebugName.Debug(DebugName.VIDEO_DISPLAY, "handleMessage", "ActivityPlayBack", "AV_RESOLUTION nVWidth=" + videoWidth + " nVHeigh=" + videoHeight);
				if (0 != videoWidth && 0 != videoHeight) {
					String reso = String.format(Locale.getDefault(), "%dX%d", videoWidth, videoHeight);
					if (resolutionView != null) {
						resolutionView.setText(reso);
					}
				}
				break;
			case 5211:
				// Set before the mode check, so onTimerUpdate stops advancing the clock even when
				// mode 1 skips the rest.
				playEnded = true;
				if (ActivityMain.liveViewMode != 1) {
					String localTime = device.isNewFirmware() ? "" : DateFormat.getLocalTime(playbackTime);
					String s = String.format("%s, %s", getText(R.string.playback_play_end), localTime);
					connectStatusView.setText(s);
					isPlaying = false;
					Toast.makeText(ActivityPlayBack.this, getText(R.string.playback_play_end), Toast.LENGTH_SHORT).show();
					// Release starts on a worker thread while finish proceeds; the isClosed guard
					// turns the later release from onPause into a no-op.
					releaseDevice();
					ActivityPlayBack.this.finish();
				}
				break;
			case 5213:
				// Shows the offline overlay; nothing in this class hides it again.
				offlineLayout.setVisibility(View.VISIBLE);
				refreshStatus();
				break;
			case 6000:
				// Posted by onTimerUpdate while the keyguard is up; the device is released and the
				// screen closed.
				releaseDevice();
				finish();
				break;
			case 6001:
				// One second per timer tick, matching the 1000 passed to startTimer in onResume.
				playbackTime += 1000;
				if (!device.isNewFirmware()) {
					DateFormat.getLocalTime(playbackTime);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onConfigurationChanged", "ActivityPlayBack");
		// Checks the orientation of the screen
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        applyOrientationLayout();
	    }
		else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	        applyOrientationLayout();
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onCreate", "ActivityPlayBack");

		// Permits everything on this thread, so StrictMode does not flag disk or network work done
		// on the UI thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		
		// The indeterminate loading dialog is dismissed by the one-second timer below or by
		// onPause, whichever runs first.
		progressDialog = ProgressDialog.show(this, getString(R.string.btn_load), getString(R.string.btn_load) + "...", true);

		CountDownTimer cdt = new CountDownTimer(1000, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
		cdt.start();
		
		Intent intent = getIntent();
		listIndex = intent.getIntExtra("index", -1);

		liveViewType = intent.getIntExtra("LiveViewType", 1);
		CamIndex = intent.getIntExtra("CamIndex", 0);
		playbackTime = intent.getLongExtra("PlaybackTime", 0);
		// With no devices the activity returns to ActivityMain before any view is built; onResume
		// skips its work when device is null.
		if (0 == ActivityMain.devices.size()) {
			// Device list is empty,return to home page
			Intent in = new Intent();
			in.setClass(ActivityPlayBack.this, ActivityMain.class);
			startActivity(in);
			finish();
			return;
		}
		DateFormat.getLocalTime(playbackTime);
		// A negative index, the default when the extra is missing, leaves device null.
		if (listIndex >= 0) {
			device = ActivityMain.devices.get(listIndex);
		}

		boolean isPortrait = DisplayInformation.isPortrait(ActivityPlayBack.this);
		DisplayMetrics dm = DisplayInformation.geDisplayMetrics(ActivityPlayBack.this);
		// When isPortrait is true the height is taken as the landscape width; e.g. a 1080x1920
		// portrait screen gives landscapeWidth 1920 and portraitWidth 1080.
		landscapeWidth = isPortrait ? dm.heightPixels : dm.widthPixels;
		portraitWidth = isPortrait ? dm.widthPixels : dm.heightPixels;

		initViews(liveViewType);

		// Disables sound button when audio is not supported
		if(!device.isAudioSupported()){
			soundButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onDestory", "ActivityPlayBack");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back releases and finishes here, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Release device
			releaseDevice();
			// Go back to last activity
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onPause", "ActivityPlayBack");
		
		// Every pause releases the device; onResume registers it again and restarts AV from
		// playbackTime.
		dismissLoadingDialog();
		releaseDevice();
	}

	@Override
	public void onRecvIOCtrlData(int nType, Object obj, byte[] data) {
		// The payload is put in a Bundle under "data", which case 8 of the handler reads back.
		Message msg = messageHandler.obtainMessage();
		msg.what = nType;
		msg.obj = obj;

		if (data != null) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.setData(bundle);
		}
		messageHandler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onResume", "ActivityPlayBack");
		if (null != device) {
			isClosed = false;
			frameCount = 0;	//clear frame counter after resuming.
			device.setPlaybackPause(false);
			device.setPlaybackEnd(false);
			device.setEnterLiveView(true);
			ActivityMain.liveViewMode = liveViewType;
			device.regAVListener(this);
			device.regRecvIOCtrlListener(this);
			// ActivityMain.liveViewMode is set from this screen's type before startAV, and the
			// pause button and end handling read that static value.
			device.startAV(ActivityMain.liveViewMode, (byte) CamIndex, playbackTime, true);

			tickCount = 0;
			// tickCount is reset so the first FPS value is computed two ticks after resume.
			refreshTimer.startTimer(1000);
			soundOn = true;
			device.setSound(soundOn);
		}
	}

	@Override
	public void onTimerUpdate() {
		tickCount++;
		// FPS is computed over two ticks; e.g. 30 frames give 30*100/2 = 1500, shown as "15.00".
		// The keyguard check shares this every-other-tick schedule.
		if (tickCount % 2 == 0) {
			tickCount = 0;
			computeFps(2);

			if (isKeyguardLocked(ActivityPlayBack.this)) {
				Message msg_stop = messageHandler.obtainMessage();
				msg_stop.what = 6000;// Lock screen
				msg_stop.obj = device;
				messageHandler.sendMessage(msg_stop);
			}
		}

		// While playing and not ended, each tick posts 6001 so the handler adds one second to
		// playbackTime.
		if (ActivityMain.liveViewMode == 2
				&& !playEnded
				&& isPlaying) {
			Message msg_stop = messageHandler.obtainMessage();
			msg_stop.what = 6001;// playback time update
			msg_stop.obj = device;
			messageHandler.sendMessage(msg_stop);
		}
	}

	@Override
	public void updateAVInfo(int nType, Object obj, int status, int P2Pmode) {
		// Status and P2P mode travel in arg1 and arg2; the handler reads them as online count and
		// mode for 5111, and as width and height for 5112.
		Message msg = messageHandler.obtainMessage();
		msg.what = nType;
		msg.arg1 = status;
		msg.arg2 = P2Pmode;
		msg.obj = obj;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void updateAVInfo2(int nType, Object obj, int status, int P2Pmode) {
		// Same mapping as updateAVInfo; both callbacks feed the one handler.
		Message msg = messageHandler.obtainMessage();
		msg.what = nType;
		msg.arg1 = status;
		msg.arg2 = P2Pmode;
		msg.obj = obj;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void updateVFrame(Bitmap frame, Object obj) {
		// The bitmap is not used here; only the count that computeFps turns into a rate is kept.
		incrementFrameCount();
	}

	private void applyOrientationLayout() {
		// Called from initViews and on each configuration change; every call registers the
		// listeners again and starts a new attach thread.
		if (DisplayInformation.isPortrait( ActivityPlayBack.this )) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			titleLayout.setVisibility(View.VISIBLE);
			cameraInfoLayout.setVisibility(View.VISIBLE);
			functionsLayout.setVisibility(View.VISIBLE);
			viewParent.setBackgroundColor(Color.WHITE);
            ViewGroup.LayoutParams lp = viewAreaLayout.getLayoutParams();

            lp.width = portraitWidth;
            if (device != null && device.getParam().isSupportWideScreen()) {
            	// E.g. a 1080-pixel width gives 607 for wide screen (1080*9/16, truncated) and 810
            	// otherwise (1080*3/4).
            	lp.height = portraitWidth * 9 / 16;       	
            } else {
            	lp.height = portraitWidth * 3 / 4;
            }
            viewAreaLayout.setLayoutParams(lp);
        }
        // Landscape: full screen video
        else {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			titleLayout.setVisibility(View.GONE);
			cameraInfoLayout.setVisibility(View.GONE);
			functionsLayout.setVisibility(View.GONE);
			viewParent.setBackgroundColor(Color.BLACK);
			
	        ViewGroup.LayoutParams lp = viewAreaLayout.getLayoutParams();
            lp.width = landscapeWidth;
            // Landscape uses the long side by the short side and hides the title, info and
            // controls.
            lp.height = portraitWidth;
            viewAreaLayout.setLayoutParams(lp);
        }
		
		String title = String.format("%s(%s)", getText(R.string.app_name).toString(), getText(R.string.liveview_type_playback).toString());
		titleView.setText(title);
		// Hidden by default; only type 2 with audio support shows it again below.
		soundButton.setVisibility(View.INVISIBLE);

		if (device != null) {
			cameraNameView.setText(device.getCam_name());

			// Disables sound button when audio is not supported
			if (liveViewType == 2) {
				if(!device.isAudioSupported()){
					soundButton.setVisibility(View.INVISIBLE);
				} else {
					soundButton.setVisibility(View.VISIBLE);
				}
			}

			int cInfo = device.getConnInfo();
			// Codes below 5009 are mapped to text by getConnectStatusText; higher codes leave the
			// status text as it is.
			if (cInfo < 5009) {
				connectStatusView.setText(getConnectStatusText(ActivityPlayBack.this, device.getConnInfo()));
			} else {
				device.isNewFirmware();
			}

			resolutionView.setText(getText(R.string.Unknown).toString());
			String strInfo = getText(R.string.Unknown).toString() + ", N=0, " + "0.00" + "FPS";
			sessionInfoView.setText(strInfo);

			// Registration made here is undone only in releaseDevice.
			device.regRecvIOCtrlListener(this);
			device.regAVListener(this);
			
			// Draw video view and touched view
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Attached on a new thread so the UI thread does not wait; releaseDevice
					// detaches it.
					touchView.attachCamera(device, 0);
				}
			}).start();
		}
	}
	
	// Inserts a decimal point before the last two digits
	protected String formatTenths(long tenths) {
		// E.g. 1500 becomes "15.00", 45 becomes "0.45" and 7 becomes "0.07".
		StringBuffer sb = new StringBuffer(Long.toString(tenths));
		int len = sb.length();
		if (len > 2) {
			sb.insert(len - 2, '.');
		} else if (len == 2) {
			sb.insert(0, "0.");
		} else {
			sb.insert(0, "0.0");
		}
		return sb.toString();
	}
	
	private void releaseDevice() {
		// Stopping AV runs on a worker thread, so the UI thread does not block on the device. The
		// isClosed flag makes repeated calls from back, pause, lock and end-of-file a no-op after
		// the first one. The flag is cleared on resume, so a later pause releases the device
		// again.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (isClosed)
					return;
				isClosed = true;
				if (loadTimer != null)
					loadTimer.cancel();
				if (playTimer != null)
					playTimer.cancel();
				if (touchView != null) {
					touchView.deattachCamera();
				}
				// isClosed is already set, so a missing device still counts as released until the
				// next resume.
				if(null == device){
					return;
				}
				// stop playback, release resources
				if (null != device) {
					device.unregRecvIOCtrlListener(ActivityPlayBack.this);
					device.unregAVListener(ActivityPlayBack.this);
					try {
						// The refresh timer is stopped after stopAV returns; an exception from
						// either is logged, and the device still leaves live view below.
						device.stopAV();
						refreshTimer.stopTimer();
					} catch (Exception e) {
						Log.e("LiveView", "Fail to stop AV while Back To Device List");
					}
				}
				if(null != device){
					device.setEnterLiveView(false);
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	
	
	private void dismissLoadingDialog() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
		
	/**
	 * Synchronized on the activity, the same lock computeFps takes, so a frame counted during the
	 * reset is not lost.
	 */
	public synchronized void incrementFrameCount() {
		++frameCount;
	}

	public static final boolean isKeyguardLocked(final Context context) {
		// True while the keyguard restricts input; onTimerUpdate then closes the screen through
		// message 6000.
		KeyguardManager keyGuard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyGuard.inKeyguardRestrictedInputMode();
	}
	    
	public void computeFps(long length) {
		// Zero or negative lengths are ignored, so the division below never sees zero.
		if (length <= 0) return;

		long fpsTmp;
		
		synchronized (this) {
			// Frames per second times 100, truncated; reading and clearing the counter under one
			// lock keeps frames from slipping between the two steps.
			fpsTmp = frameCount * 100 / length;
			frameCount = 0;
		}		

		fpsText = formatTenths(fpsTmp);
		// Parses the formatted text back, so fps carries at most two decimals, e.g. 15.0 from
		// "15.00".
		fps = Float.valueOf(fpsText);
	}

	private void initViews(int LiveViewType) {

		// Must run before the applyOrientationLayout call at the end, which uses every view looked
		// up here.
		setContentView(R.layout.playback);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		viewParent = (RelativeLayout) findViewById(R.id.relaoutViewParent);

		viewAreaLayout = (LinearLayout) findViewById(R.id.linoutViewArea);

		offlineLayout = (LinearLayout) findViewById(R.id.linoutOffline);
		functionsLayout = (LinearLayout) findViewById(R.id.linoutFunctionsSet);
		
		cameraNameView = (TextView) findViewById(R.id.txvCameraName);
		connectStatusView = (TextView) findViewById(R.id.txvConnectStatus);
		resolutionView = (TextView) findViewById(R.id.txvReso);
		sessionInfoView = (TextView) findViewById(R.id.txvSessionInfo);
		soundButton = (ImageButton) findViewById(R.id.btnSound);

		touchView = (TouchedView) findViewById(R.id.tochvPlayBackView);
		backButton = (ImageButton) findViewById(R.id.btnBack);
		pauseButton = (ImageButton) findViewById(R.id.btnPause);
		titleLayout = (LinearLayout) findViewById(R.id.linoutTitle);
		titleView = (TextView) findViewById(R.id.txvTitle);
		cameraInfoLayout = (LinearLayout) findViewById(R.id.linoutCameraInfoSet);

		soundButton.setOnClickListener(soundListener);
		backButton.setOnClickListener(backListener);
		pauseButton.setOnClickListener(pauseListener);
		cameraInfoLayout.setOnClickListener(cameraInfoClickListener);

		applyOrientationLayout();
	}
	
	private String getConnectStatusText(Context context, int status) {
		String strVideoStats = "";
		// Any code not listed yields an empty string.
		switch (status) {
		case 5001:
			strVideoStats = context.getString(R.string.info_connecting);
			break;
		case 5009:
			strVideoStats = context.getString(R.string.info_connected);
			break;
		case 5005:
			strVideoStats = context.getString(R.string.info_connect_fail);
			break;
		case 5003:
			strVideoStats = context.getString(R.string.info_connect_wrong_did);
			break;
		case 5004:
			 strVideoStats = context.getString(R.string.info_connect_wrong_pwd);
			break;
		default:
			break;

		}
		return strVideoStats;
	}
	
	public void refreshStatus() {
		String strStreamType = "";

		// The stream type comes from connectMode, set by message 5111.
		if (connectMode == 0) {
			strStreamType = getText(R.string.Direct_Connection).toString();
		} else if (connectMode == 1) {
			strStreamType = getText(R.string.Relay_Connection).toString();
		}

		if (null == device) {
			return;
		}

		// Codes 5005, 5006 and 5213 reset the info to Unknown and disable both buttons.
		if (device.getConnInfo() == 5005 || device.getConnInfo() == 5006 || device.getConnInfo() == 5213) {
			resolutionView.setText(getText(R.string.Unknown).toString());
			String strInfo = getText(R.string.Unknown).toString() + ", N=0, " + "0.00" + "FPS";
			sessionInfoView.setText(strInfo);

			pauseButton.setEnabled(false);
			soundButton.setEnabled(false);
		} else {
			// Calling onTimerUpdate here also advances the tick counter, so an extra FPS
			// computation or time update can happen between timer ticks.
			onTimerUpdate();

			// Fractional rates between the bands fall into the next band up.
			if (fps >= 0 && fps <= 5) {
				// Up to 5 FPS shows the connecting text; above that the playing text with the
				// local playback time, for any firmware.
				connectStatusView.setText(R.string.info_connecting);
			} else if (fps > 5 && fps <= 15) {
				String localTime = DateFormat.getLocalTime(playbackTime);
				String s = String.format("%s, %s", getText(R.string.playback_playing), localTime);
				connectStatusView.setText(s);
			} else if (fps > 15) {
				String localTime = DateFormat.getLocalTime(playbackTime);
				String s = String.format("%s, %s", getText(R.string.playback_playing), localTime);
				connectStatusView.setText(s);
			}

			String strInfo = "";

			// The detailed form shows the numeric rate; the other form overwrites fpsText with a
			// quality label, so numbers return only after the next computeFps.
			if (GlobalFlags.sharedFlag) {
				strInfo = String.format(Locale.getDefault(), "%s, N=%d, %sFPS", strStreamType, onlineNum, fpsText);
				if (null != sessionInfoView) {
					sessionInfoView.setText(strInfo);
				}
			} else {
				if (fps >= 0 && fps <= 5) {
					fpsText = getText(R.string.Poor).toString();
				} else if (fps > 5 && fps <= 15) {
					fpsText = getText(R.string.Normal).toString();
				} else if (fps > 15) {
					fpsText = getText(R.string.Good).toString();
				}

				strInfo = String.format(Locale.getDefault(), "%s, N=%d, %s", strStreamType, onlineNum, fpsText);
				sessionInfoView.setText(strInfo);
			}

			// Any state other than the three above enables both buttons, including buttons
			// disabled by replies 240, 241 and 255.
			pauseButton.setEnabled(true);
			soundButton.setEnabled(true);
		}
	}
}
