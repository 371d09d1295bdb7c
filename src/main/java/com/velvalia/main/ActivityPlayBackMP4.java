/*
 * Plays a recorded video for the device chosen by the launching intent, either from a finished
 * file already in its storage path (type 4) or while the device downloads it (type 2), drawing on
 * a TextureView or, for fish-eye devices above API 21, on a spherical player. onCreate reads the
 * extras, picks the render view and waits for a Surface, then startPlayback either opens the file
 * or asks the device to start its stream and begins a once-a-second message 2002 loop. Device
 * replies arrive through onRecvIOCtrlData and become handler messages, and their byte counts drive
 * the loop's pause and resume while downloading. The back key, the back button, completion and
 * player errors post message 2001, which deletes the video file and finishes; onDestroy then
 * releases the player and stops the stream.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.GARTANEX.Avisonic.player.SphericalVideoPlayer;
import com.lorsatec.sdk.general.DisplayInformation;
import com.lorsatec.sdk.general.FileKit;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;
import com.smartwares.smartwaresview.gcm.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as every listener of the MediaPlayer created in playVideo, and as the device's IO control
 * listener when the type is not 4.
 */
public class ActivityPlayBackMP4 extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, IRecvIOCtrlListener{

	private static final String TAG = ActivityPlayBackMP4.class.getSimpleName();
	private Context context = null;
	
	private TextureView textureView;
	private SphericalVideoPlayer sphericalPlayer;
	private ImageButton btnBack, btnSnapshot, btnSound;
	private ImageView statusIcon, fullScreenIcon;
	private TextView titleView, cameraNameView,
			connectStatusView, resolutionView; 
	private TextView timeStartView;
	private TextView timeEndView, bufferPercentView;
	private LinearLayout viewArea = null;
	private LinearLayout backgroundLayout;
	private RelativeLayout bufferFrame;
	private ProgressBar progressBar;

	private Surface surface;
	
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	private OrientationEventListener mOrientationListener;
	

	private P2PDev device = null;
	
	private boolean landscape = false;
	/**
	 * These flags let the full-screen icon force an orientation that the sensor listener won't
	 * undo until the device is physically turned to match it.
	 */
	private boolean changingScreenOrientation = false;
	private boolean mAllowLandscape = true;
	private boolean mAllowPortrait = true;
	private boolean mIsVideoSizeKnown = false;
	/**
	 * Starts true, so resumePlayback does nothing until startPlayback clears it for a local file
	 * or the buffering check in message 2002 clears it once enough is downloaded.
	 */
	private boolean mAutoPause = true;
	private boolean mPrepared = false;
	private boolean mPlaybackCompleted = false;
	private boolean closing = false;
	private boolean mIsSoundOn = true;
	private boolean mAppBackground = false;
	private boolean mIsUserPause = false;
	private boolean isSupportFishEye = false;
	
	private int mCurrentPlayPosition; // current play position in milliseconds.
	/**
	 * Index into ActivityMain.devices taken from the intent; -1 when the extra is missing, which
	 * leaves device null.
	 */
	private int mRecPos = -1;
	private int mCurCamIndex = 0;
	private long mPlayBackTime = 0;
	/**
	 * 4 plays a file already on disk; 2 starts a player on a temporary file while it downloads;
	 * any other type only starts the device stream in this class.
	 */
	private int mLiveViewType = 4;
	/**
	 * totalSize comes from the reply with cmd 0 and availableSize from replies with cmd 15;
	 * together they give the downloaded percentage.
	 */
	private int totalSize = 0;
	private int availableSize = 0;
	/**
	 * Starts at 1 and later holds the duration plus one, so the played-percent division never
	 * divides by zero.
	 */
	private int videoDuration = 1;
	private int bufferPercent = 0;
	/**
	 * Long and short sides of the display in pixels, measured once in onCreate and used to size
	 * the view area in both orientations.
	 */
	private int portraitLength = 0;
	private int landscapeLength = 0;
	private double playedPercent = 0;
	private double availableSizeP = 0;
	
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Payload stored under "data" by onRecvIOCtrlData; stays null for messages posted
			// without one, such as 2001 and 2002.
			Bundle bundle = msg.getData();
			byte[] data = null;
			if (bundle != null) {
				data = bundle.getByteArray("data");
			}
			
			String msgStr = null;
			switch (msg.what) {
			case 5009:
				connectStatusView.setText(getText(R.string.info_connected));
				break;
				
			// Cases 5005 to 5002 fall through on purpose: every connection failure ends at 5006,
			// where the first message set is shown and the activity finishes.
			case 5005: 
				msgStr = getText(R.string.info_connect_fail).toString();
			// Reached by falling through from 5005 or by message 5004; msgStr is declared before
			// the switch and keeps the first message set.
			case 5004:
				if (msgStr == null) msgStr = getText(R.string.info_connect_wrong_pwd).toString();
			case 5003:
				if (msgStr == null) msgStr = getText(R.string.info_connect_wrong_did).toString();
			case 5002:
				if (msgStr == null) msgStr = getText(R.string.tips_no_network).toString();
			case 5006:
				if (msgStr == null) msgStr = getText(R.string.info_session_closed).toString();
				Log.w(TAG, "Connect failure, status:"+msgStr);
				if (connectStatusView != null) {
					connectStatusView.setTextColor(Color.RED);
					connectStatusView.setText(msgStr);
				}
				Toast.makeText(context, msgStr, Toast.LENGTH_LONG).show();
				finish();
				break;
				
			case 5213:
				findViewById(R.id.linoutOffline).setVisibility(View.VISIBLE);
				break;
				
			case 1: // decode surface of the spherical player is ready
				surface = sphericalPlayer.getVideoDecodeSurface();
				startPlayback();
				break;
				
			case 2002: // refresh play and download progress
				if (!closing) {
					if (mediaPlayer != null) {
						if (mPrepared) {
							// Example: a 60000 ms clip gives 60001, so at position 30000
							// playedPercent is about 49.999 and the bar shows 49.
							videoDuration = mediaPlayer.getDuration()+1;
							mCurrentPlayPosition = mediaPlayer.getCurrentPosition();
							playedPercent = (double) mCurrentPlayPosition*100/videoDuration*1.0;
							if (progressBar != null && playedPercent <= 100) {
								progressBar.setProgress((int) playedPercent);
							}
							
							// Example: 75000 ms gives 75 s, then minute 1 and second 15, shown as
							// "01:15"; the minute is taken modulo 60, so hours are dropped.
							int sec = mCurrentPlayPosition / 1000;
							int min = sec / 60;
							sec = sec % 60;
							min = min % 60;
							timeStartView.setText(String.format("%02d:%02d", min, sec));							
						}
					}
					
					// While downloading, the played point must stay ahead of the downloaded point:
					// playback pauses when the lead drops to 15 points or less and resumes at 20
					// or more, so it does not toggle on every tick.
					if (mLiveViewType == 2 && !mPlaybackCompleted) {
						// Downloaded share of the file as a percentage; the cast makes the
						// division floating point.
						availableSizeP = (double) availableSize*100/totalSize;
						if (mediaPlayer != null || mPrepared) {
							if (mediaPlayer != null && mediaPlayer.isPlaying()) {
								if ((int) availableSizeP < 100) {
									// Example: 60% downloaded and 50% played leaves a lead of 10,
									// so mAutoPause is set and the player pauses.
									if (availableSizeP - playedPercent <= 15) {
										mAutoPause = true;
										pausePlayback();
									}
								}
							} else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
								// The bar fills across the 5 points between the pause and resume
								// thresholds: a lead of 17 gives 2, shown as 40%; at 20 it would
								// be 100%.
								double bufferPercentValue = (availableSizeP - playedPercent) > 15 ? availableSizeP - playedPercent - 15 : 0;
								bufferPercent = (int) (bufferPercentValue*100/5);
								bufferPercentView.setText(bufferPercent + "%");
								
								if (bufferFrame.getVisibility() != View.VISIBLE) 
									bufferFrame.setVisibility(View.VISIBLE);
								
								// A finished download resumes regardless of the lead; a user pause
								// or the app being in the background keeps the player stopped even
								// after mAutoPause is cleared.
								if ((int) availableSizeP == 100 || availableSizeP - playedPercent >= 20) {
									mAutoPause = false;
									bufferFrame.setVisibility(View.INVISIBLE);
									if (!mPlaybackCompleted && !mAppBackground && !mIsUserPause) {
										resumePlayback();
									}
								}
							}
						} else {
							// No player yet and playedPercent is still 0, so the bar fills as the
							// download reaches 45%: 9% downloaded shows 20%, and at 45% the
							// temporary file is opened.
							bufferPercent = (int) ((availableSizeP - playedPercent) * 100/45);
							bufferPercentView.setText(bufferPercent + "%");
							if (availableSizeP >= 45) {
								// The new player starts with mAutoPause still true, so onPrepared
								// does not start it; the paused branch above starts it once the
								// lead reaches 20.
								playVideo(device.getStoragePath() + device.getDownloadVideoTempName());
								bufferFrame.setVisibility(View.INVISIBLE);
							}
						}
					}
					
					// The loop re-posts itself every second until stopStreaming sets closing.
					if (!closing)
						messageHandler.sendEmptyMessageDelayed(2002, 1000);
				}
				break;
				
			case 2001: // finish the activity
				// Removes the video file built from storage path, name and suffix before
				// finishing; the same path is the one startPlayback opens for type 4.
				deleteDownloadedFile();
				finish();
				break;
				
			case 101:
				// The response is parsed only when at least 32 bytes arrived.
				if (data != null && data.length >= 32) {
					Ex_IOCTRLGetOnetDevInfoResp resp = new Ex_IOCTRLGetOnetDevInfoResp(data, 0);
					// With three or more active users the device is full, shown as a dialog with a
					// single OK button.
					if (resp.getUser_active() >= 3) {
						MessageDialog dialog = new MessageDialog(ActivityPlayBackMP4.this);
						dialog.setContent(getText(R.string.tips_connection_full));
						dialog.setRightButton(getText(R.string.btn_ok), null);
						dialog.show();
					}
				}
				break;
			case 8: // record play control response
				// ActivityMain.liveViewMode is a shared static that readIntentExtras sets to this
				// activity's type; replies are ignored for modes 1 and 3.
				if (ActivityMain.liveViewMode == 1 || ActivityMain.liveViewMode == 3) {
					break;
				}
				
				if (data != null && data.length >= 12) {
					Ex_IOCTRLPlayRecordResp resp = new Ex_IOCTRLPlayRecordResp(data, 0);
					// cmd 15 updates the downloaded byte count and the secondary progress, and cmd
					// 0 sets the total size; the other two cmds are only logged.
					if (resp.getCmd() == 15) {
						availableSize = resp.getAvailableSize(); 
						if (progressBar != null) progressBar.setSecondaryProgress(resp.getPercentage());
					} else if (resp.getCmd() == 0) {
						totalSize = resp.getFileSize();
						Log.i(TAG,"RECORD_PLAYCONTROL_RESP, PLAY_START total size:" + totalSize);
					} else if (resp.getCmd() == 4) {
						Log.i(TAG,"RECORD_PLAYCONTROL_RESP, PLAY_END");
					} else if (resp.getCmd() == 21) {
						Log.e(TAG,"RECORD_PLAYCONTROL_RESP, DOWNLOAD_FAILURE");
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	//-----------------------------------------------------------------------------
	// View Listener
	//-----------------------------------------------------------------------------
	private View.OnClickListener backOnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Finishing is delayed by 500 ms through message 2001, the same path the back key
			// takes.
			messageHandler.sendEmptyMessageDelayed(2001, 500);
		}
	};
	
	private View.OnClickListener snapshotOnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			String status = Environment.getExternalStorageState();
			if(status.equals(Environment.MEDIA_MOUNTED)) {
				// Snapshots go to a "snapshot" folder at the root of external storage, created on
				// first use.
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "snapshot");
				
				if (!dir.exists()) {
					try {
						dir.mkdir();	// directory is not exists
					} catch(SecurityException se) {
						return;
					}
				}
				
				// FileKit supplies a time-based file name.
				String strFilePath = dir.getAbsoluteFile().toString() + "/" + FileKit.getFileNameWithTime();
				
				boolean isOk = true;
				Bitmap bitmap = null;

				// The bitmap is read from whichever view is showing the video.
				if (isSupportFishEye) {
						bitmap = sphericalPlayer.getBitmap();
					
				} else {
					bitmap = textureView.getBitmap();
				}
				
				if (bitmap != null) isOk = FileKit.saveImage(strFilePath, bitmap);
				else isOk = false;
				
				if (isOk) {
					// Hands the saved image to the media scanner so it becomes visible to other
					// apps; the completion callback does nothing.
					MediaScannerConnection.scanFile(ActivityPlayBackMP4.this,
							new String[] { strFilePath }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) { } });

					ToastHelper.showToast(ActivityPlayBackMP4.this, getText(R.string.tips_snapshot1).toString());
				} else {
					ToastHelper.showToast(ActivityPlayBackMP4.this, getText(R.string.tips_snapshot0).toString());
				}
			} else {
				ToastHelper.showToast(ActivityPlayBackMP4.this, getText(R.string.tips_save1).toString());
			}
		}
	};
	
	private View.OnClickListener playPauseOnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Does nothing until playVideo has created a player.
			if (device == null || mediaPlayer == null) {
				return;
			}
			
			if (mediaPlayer.isPlaying()) {
				// mIsUserPause stops the buffering loop from resuming playback the user paused.
				mIsUserPause = true;
				pausePlayback();
			} else {
				mIsUserPause = false;
				resumePlayback();
			}
		}
	};
	
	private View.OnClickListener soundOnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if (device == null) return;
			
			// The new state is applied at once by muting or unmuting the music stream.
			mIsSoundOn = !mIsSoundOn;
			updateSoundIcon(mIsSoundOn);
		}
	};
	
	
	private View.OnClickListener fullScreenOnClick = new View.OnClickListener() {		
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Example: in portrait a tap requests landscape and clears mAllowLandscape; the sensor
			// listener then keeps landscape while the device is held upright and only re-enables
			// sensor following once it sees a landscape angle.
			changingScreenOrientation = true;
			if (landscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				landscape = false;
				mAllowPortrait = false;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				landscape = true;
				mAllowLandscape = false;
			}
		}
	};
	//-----------------------------------------------------------------------------
	
	/**
	 * 监听返回按钮，音量键事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys change the music stream with the system volume UI; for all three keys both
		// down and up events are consumed, and back posts 2001 only on key down.
		int action = event.getAction(); 
		int Keycode = event.getKeyCode(); 
		switch (Keycode) { 
		case KeyEvent.KEYCODE_VOLUME_DOWN:  
			if (action == KeyEvent.ACTION_DOWN && audioManager != null) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:  
			if (action == KeyEvent.ACTION_DOWN && audioManager != null) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			}
			return true;
		case KeyEvent.KEYCODE_BACK: 
			if (action == KeyEvent.ACTION_DOWN) {
				messageHandler.sendEmptyMessageDelayed(2001, 500);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	/**
	 * Called while the mediaplayer is buffering data.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
		Log.d(TAG, "onBufferingUpdate percent:" + percent);

	}

	/**
	 * Called when the end of a media source has been reached during playback.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Log.d(TAG, "onCompletion called");
		// Marks completion so the buffering loop stops acting, then finishes 1.5 s later through
		// 2001.
		mPlaybackCompleted = true;
		statusIcon.setImageResource(R.drawable.btn_pause_playback);
		// The played percentage is truncated, so the end of a clip usually shows 99; that case is
		// bumped to 100.
		if (progressBar != null && progressBar.getProgress() == 99) progressBar.setProgress(100);
		messageHandler.sendEmptyMessageDelayed(2001, 1500);
	}

	/**
	 * Called when the current configuration has changed. 
	 * this method is called when the handset is rotated.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the orientation from the current resources rather than from newConfig.
		updateLayoutForOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// keep screen turn on.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Kept for toasts from handler and player callbacks.
		context = this;
		
		initOrientationListener();
		
		// start process.
		setContentView(R.layout.playback_mp4);

		// Views are found before readIntentExtras and setupUi, since setupUi fills views with data
		// from the device that readIntentExtras looks up.
		findViews();
		
		readIntentExtras();
		setupUi();
		bindClickListeners();
		
		// Either path calls startPlayback only once a Surface exists: the spherical player posts
		// message 1 when its decode surface is ready, and the TextureView listener wraps its
		// SurfaceTexture.
		if (isSupportFishEye) {
			textureView.setVisibility(View.GONE);
			sphericalPlayer.setVisibility(View.VISIBLE);
			initSphericalPlayer();
			
		} else {
			sphericalPlayer.setVisibility(View.GONE);
			textureView.setVisibility(View.VISIBLE);
			setTextureListener();
		}
	
		timeStartView.setText("00:00");
		if (mLiveViewType == 4) {
			timeEndView.setText("01:00");
			bufferFrame.setVisibility(View.GONE);
		} else {
			timeEndView.setText("01:00");
		}
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		updateSoundIcon(mIsSoundOn);
		
		// Example: a 1080x1920 portrait screen gives portraitLength 1920 and landscapeLength 1080,
		// and the same values come out when measured in landscape.
		boolean isPortrait = DisplayInformation.isPortrait(this);
		DisplayMetrics metrics = DisplayInformation.geDisplayMetrics(this);
		portraitLength = isPortrait ? metrics.heightPixels : metrics.widthPixels;
		landscapeLength = isPortrait ? metrics.widthPixels : metrics.heightPixels;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player and stops the stream, then frees the Surface handed to the player
		// and stops sensor callbacks.
		finishPlayback();
		if (surface != null) surface.release();
		mOrientationListener.disable();
	}

	
	/**
	 * Called to indicate an error.
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Log.e(TAG, "onError, what:" + what + " extra:" + extra);
		// Known errors finish after 100 ms and stop the device stream at once; an unknown error
		// finishes after 1 s.
		if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			Toast.makeText(context, "onMediaPlayerError:" + what + ":" + extra, Toast.LENGTH_LONG).show();
			messageHandler.sendEmptyMessageDelayed(2001, 100);
			stopStreaming();
			// Returning true tells MediaPlayer the error was handled, so onCompletion is not
			// called for it.
			return true;

		} else {
			Toast.makeText(context, R.string.playback_unknow_error, Toast.LENGTH_LONG).show();
			messageHandler.sendEmptyMessageDelayed(2001, 1000);
			return true;
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Keeps the buffering loop and the prepared callbacks from starting playback while in the
		// background.
		mAppBackground = true;
		
		pausePlayback(); // pause the playback;
		// Unmutes the shared music stream so a mute chosen here does not outlast the screen;
		// onResume re-applies the choice through updateSoundIcon.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}
	

	
	/**
	 * Called when the media file is ready for playback.
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		Log.d(TAG, "onPrepared called");
		// Playback starts only when prepared and the video size are both known; whichever callback
		// arrives last starts it, and mAutoPause still gates it.
		mPlaybackCompleted = false;
		mPrepared = true;
	
		/**
		 * Start media playback once the video size is known and the activity is in the foreground.
		 */
		if (mPrepared && mIsVideoSizeKnown && !mAppBackground) {
			resumePlayback();
		}
	}
	
	@Override
	public void onRecvIOCtrlData(int avChannel, Object obj, byte[] data) {	
		// Wraps the device callback in a handler message whose what is the channel value, so
		// handleMessage switches on it and updates views on the handler's thread.
		Message msg = messageHandler.obtainMessage();
		msg.what = avChannel;
		msg.obj = obj;
		
		if (data != null) {
			Bundle b = new Bundle();
			b.putByteArray("data", data);
			msg.setData(b);
		}		
		messageHandler.sendMessage(msg);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mAppBackground = false;
		// Applies the layout for the orientation the activity resumes in.
		updateLayoutForOrientation(DisplayInformation.isPortrait(this));
		
		if (audioManager != null) {
			updateSoundIcon(mIsSoundOn);
		}
	}
	
	/**
	 * Marks the video size as known once valid dimensions are reported.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called " + "width(" + width + ")"+ " " + "height(" + height +")");	
		// Zero sizes are ignored so playback waits for a real size report.
		if (width == 0 || height == 0) {	
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");	
			return;	
		}
		
		mIsVideoSizeKnown = true;
		if (mPrepared && mIsVideoSizeKnown && !mAppBackground) {
			resumePlayback();
		}
	}
	
	@SuppressLint("NewApi")
	private void setTextureListener() {
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
				Log.i(TAG, "onSurfaceTextureAvailable, is local video?"+(mLiveViewType == 4));
				
				// Stored in the field so onDestroy can release it and playVideo can attach it.
				ActivityPlayBackMP4.this.surface = new Surface(surface);
				startPlayback();
			}
		
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				
			}
	
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				return false;
			}
	
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				
			}
	    });
	}
	
	//-----------------------------------------------------------------------------
	// Playback
	//-----------------------------------------------------------------------------
	
	
	private void releasePlayer() {
		// Resetting the flags first clears mPrepared, so a later playVideo passes its guard.
		resetFlags();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	private void bindClickListeners() {
		btnBack.setOnClickListener(backOnClick);
		statusIcon.setOnClickListener(playPauseOnClick);
		fullScreenIcon.setOnClickListener(fullScreenOnClick);
		btnSnapshot.setOnClickListener(snapshotOnClick);
		btnSound.setOnClickListener(soundOnClick);
	}
	
	private final void initOrientationListener() {
		mOrientationListener = new OrientationEventListener(this) {
			@SuppressWarnings("deprecation")
			@Override
			public void onOrientationChanged(int orientation) {
				// Angles from 0 to 30 and from 330 up count as portrait, 230 to 310 as landscape;
				// other angles and the unknown value -1 change nothing.
				boolean isPP = (orientation >= 0 && orientation <= 30) || orientation >= 330;
				boolean isLP = orientation >= 230 && orientation <= 310;
				
				if (isPP) {
					// After a forced change the requested orientation is kept while the device
					// still points the other way; seeing the matching angle clears the flag and
					// re-enables following.
					if (changingScreenOrientation) {
						if (landscape && !mAllowLandscape) return;
						mAllowPortrait = true;
						changingScreenOrientation = false;
						landscape = false;
					} else if (landscape) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						landscape = false;
						changingScreenOrientation = false;
					}
					
				} else if (isLP) {
					if (changingScreenOrientation) {					
						if (!landscape && !mAllowPortrait) return;
						mAllowLandscape = true;
						changingScreenOrientation = false;
						landscape = true;
					} else if (!landscape) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						landscape = true;
						changingScreenOrientation = false;
					}
				}
			}
		};
		
		mOrientationListener.enable();
	}
	
	private void startPlayback() {
		// The label shows the video name the device derives from the playback time.
		resolutionView.setText(device.parseVideoName(mPlayBackTime));
		
		if(mLiveViewType == 4) {
			// Same path that deleteDownloadedFile removes; nothing is opened once closing is set.
			String videoFile = device.getStoragePath() + "/" + device.parseVideoName(mPlayBackTime) + device.getVideoSubName();
			if (!closing){
				mAutoPause = false;
				playVideo(videoFile);
			}
			
		} else {
			// Asks the device to stream the record of this camera at the playback time; replies
			// arrive as message 8.
			device.startAV(mLiveViewType, (byte) mCurCamIndex, mPlayBackTime, false);
		}
		
		// Starts the once-a-second progress loop for both paths.
		messageHandler.sendEmptyMessage(2002);
	}

	private void stopStreaming() {
		// The closing flag makes repeated calls do nothing and ends the 2002 loop.
		if (!closing) {
			closing = true;
			if (device != null) {
				// Stopping the stream and unregistering run off the calling thread; any failure is
				// only logged.
				new Thread(new Runnable() {
					public void run() {
						try {
							device.stopAV();
							device.unregRecvIOCtrlListener(ActivityPlayBackMP4.this);
						} catch (Exception e) {
							Log.e("LiveView","Fail to stop AV while Back To Device List");
						}
					}
				}).start();
			}
		}
	}
	
	private void pausePlayback() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				// The icon swaps to play only if the player was actually playing.
				mediaPlayer.pause();
				statusIcon.setImageResource(R.drawable.btn_play_playback);
			}
		}
	}
	
	private void resumePlayback() {
		// Any pause while mAutoPause is set stays in effect until the buffering check clears it.
		if (mediaPlayer != null && !mAutoPause) {
			mediaPlayer.start();
			statusIcon.setImageResource(R.drawable.btn_pause_playback);
			
		}
	}
	
	
	private void findViews() {
		titleView = (TextView) findViewById(R.id.txvTitle);
		cameraNameView = (TextView) findViewById(R.id.txvCameraName);
		connectStatusView = (TextView) findViewById(R.id.txvConnectStatus);
		resolutionView = (TextView) findViewById(R.id.txvReso);
		bufferPercentView = (TextView) findViewById(R.id.videoBuffertextView);
		
		timeStartView = (TextView) findViewById(R.id.videoPlayerTvTimeStart);
		timeEndView = (TextView) findViewById(R.id.videoPlayerTvTimeEnd);
		
		textureView = (TextureView) findViewById(R.id.videoPlayerTextureView);
		sphericalPlayer = (SphericalVideoPlayer) findViewById(R.id.videoPlayerSpherical);
		statusIcon = (ImageView) findViewById(R.id.videoPlayerIvStatus);
		fullScreenIcon = (ImageView) findViewById(R.id.videoPlayerIvFullScreen);
		viewArea = (LinearLayout) findViewById(R.id.linoutViewArea);
		backgroundLayout = (LinearLayout) findViewById(R.id.llPlaybackGround);
		bufferFrame = (RelativeLayout) findViewById(R.id.videoBufferFrameLayout);
		progressBar = (ProgressBar) findViewById(R.id.videoPlayerProgressBar);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnSnapshot = (ImageButton) findViewById(R.id.btnSnapshot);
		btnSound = (ImageButton) findViewById(R.id.btnSound);
		statusIcon = (ImageView) findViewById(R.id.videoPlayerIvStatus);
		fullScreenIcon = (ImageView) findViewById(R.id.videoPlayerIvFullScreen);
	}
	
	private void readIntentExtras() {
		Intent onCreateIntent = getIntent();
		// Defaults: index -1, camera 0, time 0 and type 1 when an extra is missing.
		mRecPos = onCreateIntent.getIntExtra("index", -1);
		mCurCamIndex = onCreateIntent.getIntExtra("CamIndex", 0);
		mPlayBackTime = onCreateIntent.getLongExtra("PlaybackTime", 0);
		mLiveViewType = onCreateIntent.getIntExtra("LiveViewType", 1);
		
		// device stays null when the index is outside the shared device list.
		if (mRecPos >= 0 && mRecPos < ActivityMain.devices.size()) {
			device = ActivityMain.devices.get(mRecPos);
			
			// The spherical view is used only when the device reports a fish-eye lens and the API
			// level is above 21.
			isSupportFishEye = device.mParam.isSupportFishEyeLens() && Build.VERSION.SDK_INT > 21 ? true : false;
			
			// Published in the shared static so handler case 8 can read it.
			ActivityMain.liveViewMode = mLiveViewType;
			
			if (device == null) {
				finish();	// finish this activity.
				return;
			}
		}
	}
	
	private void initSphericalPlayer() {
		// 读取配置文件
		InputStream is = getApplicationContext().getResources().openRawResource(R.raw.setting_single);
		// 导入配置文件
		try {
			// Configures the spherical player from a raw resource; a read failure is printed and
			// the stream is still closed.
			sphericalPlayer.setParameter(is);
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e2) { }
		}
		
		sphericalPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// The player renders into this texture and posts message 1 to messageHandler when
				// its decode surface is ready.
				sphericalPlayer.startRendering(surface, width, height, messageHandler);
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Lets the player tidy up when its view's texture is destroyed.
				sphericalPlayer.requestCleanup();
				return false;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
		});
		
		sphericalPlayer.setVisibility(View.VISIBLE);
	}
	
	private void resetFlags() {
		// Clearing these makes the next player wait for its own prepared and size callbacks before
		// starting.
		mIsVideoSizeKnown = false;
		mPrepared = false;
		mPlaybackCompleted = false;	
	}
	private void finishPlayback() {
		// The player is released before the stream stops so no callbacks fire on a closed stream.
		releasePlayer();				// release the MediaPlayer	
		stopStreaming();	
		Toast.makeText(context, R.string.playback_play_end, Toast.LENGTH_LONG).show();
	}
	
	
	private void updateLayoutForOrientation(boolean isPortrait) {
		// Portrait shows the title, camera info and function bars with a white background;
		// landscape hides them, goes full screen and uses black.
		int visibility = isPortrait ? View.VISIBLE : View.GONE;
		int fullScreenIc = isPortrait ? R.drawable.btn_fullversion_playback : R.drawable.btn_normalversion_playback;
		int backgroundColor = isPortrait ? R.color.white : R.color.black;
		
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// FLAG_FULLSCREEN is cleared or set by bit mask so other window flags stay as they were.
		if (isPortrait)
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		
		findViewById(R.id.linoutTitle).setVisibility(visibility);
		findViewById(R.id.linoutCameraInfoSet).setVisibility(visibility);
		findViewById(R.id.linoutFunctionsSet).setVisibility(visibility);
		
		fullScreenIcon.setImageResource(fullScreenIc);
		backgroundLayout.setBackgroundColor(getResources().getColor(backgroundColor));
		
		// update the view area length
		ViewGroup.LayoutParams params = viewArea.getLayoutParams();
		// Example with sides 1920 and 1080: portrait gives 1080 by 607, a 16:9 box across the
		// short side; landscape gives 1920 by 1080.
		params.width = isPortrait ? landscapeLength : portraitLength;
		params.height = isPortrait ? landscapeLength * 9 / 16 : landscapeLength;
		
		viewArea.setLayoutParams(params);
		viewArea.invalidate();
		
		// The spherical player is resized to match, since it draws its own view.
		if (isSupportFishEye)
			sphericalPlayer.setSize(params.width, params.height);
	}
	
	private void setDataSourceDirect(Context context, MediaPlayer mediaPlayer, String path) throws IOException {
		// reset returns the player to its idle state, which setDataSource needs.
		mediaPlayer.reset();
		mediaPlayer.setDataSource(path);
	}
	
	private void setDataSourceFromFile(Context context, MediaPlayer mediaPlayer, String path) throws IOException {
		File file = new File(path);
		FileInputStream is = new FileInputStream(file);
		try {
			mediaPlayer.reset();
			// The stream is closed in finally after setDataSource has taken the descriptor.
			mediaPlayer.setDataSource(is.getFD());
		} finally {
			is.close();
		}
	}
	
	
	private void playVideo(String path) {
		Log.d(TAG, "playVideo, path:" + path);
		
		// A non-empty path is required, and an already prepared player blocks a second one, which
		// is why releasePlayer resets the flags.
		if (path == null || path.equals("") || mPrepared) {
			Log.e(TAG, "playVideo, get video path failure. => " + path);
			return;
		}
		
		mediaPlayer = new MediaPlayer();
		try {
			// Any exception from the source chain, surface or prepare lands in the catch below.
			setPlayerDataSource(context, mediaPlayer, path);
			mediaPlayer.setSurface(surface);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			// Preparation is asynchronous; playback is started from onPrepared or
			// onVideoSizeChanged.
			mediaPlayer.prepareAsync();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the player is released, the stream stopped and the activity finished
			// after 1 s.
			releasePlayer();
			Toast.makeText(context, R.string.playback_unknow_error, Toast.LENGTH_LONG).show();
			stopStreaming();
			messageHandler.sendEmptyMessageDelayed(2001, 1000);
		}
	}
	
	private void setupUi() {
		progressBar.setMax(100);
		
		// The sound button is shown only when the device reports audio support.
		btnSound.setVisibility(device.mParam.isSupportAudio() ? View.VISIBLE : View.GONE);
		
		String title = String.format("%s(%s)", 
				getText(R.string.app_name).toString(),
				getText(R.string.liveview_type_playback).toString());
		
		titleView.setText(title);
		cameraNameView.setText(device.getCam_name());
		// Device replies are needed only when streaming; for type 4 the file is already on disk.
		if (mLiveViewType != 4)
			device.regRecvIOCtrlListener(this);
	}
	
	private void deleteDownloadedFile() {
		// Builds the same name and suffix as startPlayback's type 4 path.
		File downloadedFile = new File(device.getStoragePath() + "/" + device.parseVideoName(mPlayBackTime) + device.getVideoSubName());
		if (downloadedFile.exists()) {
			downloadedFile.delete();
		}
	}
	
	private void updateSoundIcon(boolean isOn) {
		// Reads mIsSoundOn and mutes or unmutes the whole music stream to match.
		if (mIsSoundOn) {
			btnSound.setImageResource(R.drawable.btn_selor_sound_on);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		} else	{
			btnSound.setImageResource(R.drawable.btn_selor_sound_off);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
		}
	}
	
	private void setDataSourceFromUri(Context context, MediaPlayer mediaPlayer, String path) throws IOException {
		mediaPlayer.reset();
		mediaPlayer.setDataSource(context, Uri.fromFile(new File(path)));
	}
	
	
	public void setPlayerDataSource(Context context, MediaPlayer mediaPlayer, String path) throws IOException {
		// A content URI is turned into a file path through its DATA column; if the lookup throws,
		// the original string is kept.
		if (path.startsWith("content://")) {
			try {
				path = getFilePathFromUri(context, Uri.parse(path));
			} catch (Exception e) { }
		}
		
		try {
			// Below API 11 a plain path is tried before the file URI; newer versions go straight
			// to the file URI.
			if (Build.VERSION.SDK_INT < 11) {
				try {
					setDataSourceDirect(context, mediaPlayer, path);
				} catch (Exception e1) {
					setDataSourceFromUri(context, mediaPlayer, path);
				}
			} else {
				setDataSourceFromUri(context, mediaPlayer, path);
			}
			
		} catch (Exception e) {
			// Fallbacks in order: open the file and pass its descriptor, then look the path up in
			// MediaStore; an exception from the last step goes to the caller.
			try {
				setDataSourceFromFile(context, mediaPlayer, path);
			} catch (Exception e2) {
				// Replaces the path with a content URI built from the MediaStore lookup.
				path = resolveContentUri(context, path);
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
			}
		}
	}
	
	private String resolveContentUri(Context context, String path) {
		// getContentUriForPath picks the MediaStore audio table for the path; the query matches
		// rows whose DATA column equals the path.
		Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(path);
		Cursor cursor = context.getContentResolver().query(ringtoneUri, null, MediaStore.Images.ImageColumns.DATA + "=?", new String[] { path }, null);
		boolean hasRow = cursor.moveToFirst();

		int idMediaColumn = cursor.getColumnIndex(BaseColumns._ID);
		long id = 0;
		// id stays 0 when no row matches or there is no _ID column.
		if (idMediaColumn != -1 && hasRow) {
			id = cursor.getLong(idMediaColumn);
		}
		cursor.close();
		// Example: a base of "base" and id 42 gives "base/42"; the id is not appended twice, and
		// with no match the base URI is returned.
		if (id != 0 && !ringtoneUri.toString().endsWith(String.valueOf(id))) {
			return ringtoneUri + "/" + id;
		}
		return ringtoneUri.toString();
	}
	
	public static String getFilePathFromUri(Context context, Uri uri) {
		String[] proj = { MediaStore.Video.Media.DATA };
        // Only the DATA column is requested; the first row holds the file path.
        Cursor aCursor = context.getContentResolver().query(uri, proj, null, null, null);
        aCursor.moveToFirst();
        // getColumnIndexOrThrow throws when the provider has no DATA column, and
        // setPlayerDataSource then keeps the original string.
        int column_index = aCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        String filePath = aCursor.getString(column_index);
        aCursor.close();  
        return filePath;
	}
}
