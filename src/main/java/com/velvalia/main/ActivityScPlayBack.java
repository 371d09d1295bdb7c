/*
 * Plays back one recorded photo or video from a camera device, first fetching the file from one of
 * three sources picked by the "type" extra: the device itself over its P2P link, a bound cloud
 * drive, or a file already on the phone. Device callbacks arrive through updateAVInfo and
 * onRecvIOCtrlData and are posted to messageHandler, which starts the packet download and tracks
 * its progress; drive callbacks call OnDownloadProgress and OnDownloadFinish directly. Every
 * source ends in OnDownloadFinish, which shows the image or starts the video and sizes the view to
 * the file's aspect ratio. On leaving, the file at filePath is deleted unless type has become 3.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.sdk.cloud.drive.JswDriveFileEnum;
import com.lorsatec.sdk.cloud.drive.JswDriveFileInfo;
import com.lorsatec.sdk.cloud.drive.JswDriveFolderInfo;
import com.lorsatec.sdk.cloud.drive.JswDriveManager;
import com.lorsatec.sdk.cloud.drive.OnJswDriveListener;
import com.lorsatec.sdk.general.DisplayInformation;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecord;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;
import com.smartwares.smartwaresview.gcm.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityScPlayBack extends Activity implements
IAVListener, IRecvIOCtrlListener, OnJswDriveListener{
		
	private int defaultState=1;

	private LinearLayout viewArea = null;
	private RelativeLayout viewParent = null;
	private VideoView videoView = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Index into ActivityMain.devices, read from the "index" extra; a negative value means no
	 * device is looked up and startPlaybackDownload does nothing.
	 */
	private int deviceIndex= -1;
	private P2PDev device = null;
	private TextView cameraNameView = null;
	private TextView connectStatusView = null;
	private Button pauseButton = null;
	private Button soundButton = null;
	private Button backButton = null;
	private Button downloadButton = null;
	private ImageView imageView=null;
	
	private LinearLayout titleLayout= null;
	private TextView titleView= null;
	private LinearLayout functionsLayout= null;
	private LinearLayout infoSetLayout= null;
	
 
	private boolean soundOn = true;
	
	/**
	 * Long side of the display in pixels, whatever the current orientation; set once in onCreate.
	 */
	private int landscapeWidth = 0;
	/**
	 * Short side of the display in pixels; used as the width in portrait and as the height in
	 * landscape.
	 */
	private int portraitWidth = 0;
	/**
	 * Incremented by onFrameUpdated, which is synchronized on the activity.
	 */
	private int frameCount = 0;
	
	private String url="";
	/**
	 * Recording time in milliseconds; it is shown in the status line, becomes part of cloud file
	 * names and is sent in the device requests.
	 */
	private long time =0;
	private JswDriveManager driveManager=null;
	/**
	 * Local path of the fetched file; onBackPressed and onDestroy delete it unless type is 3.
	 */
	private String filePath="";
	private boolean paused=false;
	private boolean playbackFinished=false;
	private boolean videoPathSet=false;
	/**
	 * Source kind from the intent; the download button sets it to 3 to mark the file as kept.
	 */
	private int type=-1;
	private int eventType=0;
	private int photoNumber=0;
	private String driveBinding="";
	
	/**
	 * Height divided by width of the picture; 0.75 fits a 640x480 frame, then the device's ratio
	 * replaces it, and then the ratio of the fetched file.
	 */
	private float aspectRatio=0.75f;
	
	private OnClickListener pauseClickListener= new OnClickListener(){
		@Override
		public void onClick(View v) {
			togglePlayback();	
		}
	};
	
	/**
	 * Mutes with volume 0 and restores with volume 1; updateLayoutForOrientation reapplies the
	 * matching drawable from soundOn after a layout change.
	 */
	private OnClickListener soundClickListener= new OnClickListener(){
		@Override
		public void onClick(View v){
			soundOn=!soundOn;
			if(!soundOn){
				soundButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selor_sound_off));
				videoView.setVolume(0, 0);
			}else{
				soundButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selor_sound_on));
				videoView.setVolume(1, 1);
			}
		}
	};
	
	/**
	 * The file is already saved while it downloads, so this listener only marks it as kept and
	 * reports the folder with the external storage root stripped, e.g.
	 * "/storage/emulated/0/App/Sd" becomes "/App/Sd". Type 1 reports the SD folder, any other type
	 * the cloud folder.
	 */
	private OnClickListener downloadClickListener= new OnClickListener(){
		@Override
		public void onClick(View v){
			if(type==3){
				Toast.makeText(ActivityScPlayBack.this, getText(R.string.file_exists_already).toString(),Toast.LENGTH_SHORT ).show();
			}else{
				String path_msg = "";
				if(device!=null){
					if(type==1){
						path_msg = device.getSdFolderPath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
					}else{
						path_msg = device.getCloudFolderPath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
					}					
				}
				// Set even without a device, so the file is kept in every case once this branch
				// runs.
				type=3;
				Toast.makeText(ActivityScPlayBack.this, getText(R.string.playback_download_success)+path_msg,Toast.LENGTH_SHORT ).show();
			}
		}
	};
	
	private OnClickListener backClickListener= new OnClickListener(){
		@Override
		public void onClick(View v){
			onBackPressed();
		}
	};
	
	/**
	 * Removes the fetched file unless the user kept it; File.delete returns false without throwing
	 * when the file is absent.
	 */
	@Override
	public void onBackPressed() {
		if(type!=3){
			File download = new File(filePath);
			download.delete();
		}
		finish();
	}
	

    public synchronized void onFrameUpdated(){
    	frameCount++;
    }
    
    /**
     * Both orientations recompute the layout the same way; any other orientation value leaves it
     * unchanged.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	
		super.onConfigurationChanged(newConfig);
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updateLayoutForOrientation();
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			updateLayoutForOrientation();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also covers exits that skip onBackPressed; after onBackPressed has deleted the file,
		// this second delete just returns false.
		if(type!=3){
			File download = new File(filePath);
			download.delete();
		}
	}
	
	/**
	 * Formats in the default time zone; a time of 0 with UTC as default shows "1970-01-01
	 * 00:00:00" after the playing label.
	 */
	private void showPlaybackTime(long time){
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
    	cal.setTimeInMillis(time);
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    	sdf.setTimeZone(TimeZone.getDefault());
    	
    	connectStatusView.setText(getText(R.string.playback_playing).toString()+" "+ sdf.format(cal.getTime()));

	}
	
	/**
	 * Marks playback as finished so the next press of the pause button restarts from the
	 * beginning; the button change goes through runOnUiThread so it reaches the main thread
	 * whichever thread calls back.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener(){
		@Override
	    public void onCompletion(MediaPlayer player) {
	    	Log.d("JswPlayback","Play finish ");
	    	playbackFinished=true;
	    	
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pauseButton.setBackgroundResource(R.drawable.btn_selor_playback_play);
				}
	    	});
	    }
	};
	
	/**
	 * Drive percentages go straight into the dialog, whose maximum keeps its default of 100.
	 */
	@Override
	public void OnDownloadProgress(int percentage) {
		if(progressDialog !=null){
			progressDialog.setProgress(percentage);
		}
	}
	
	/**
	 * Only closes the dialog; the error code is not shown.
	 */
	@Override
	public void OnDownloadFail(int errorcode) { 
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		});
	}
	

	
	/**
	 * Common end point for all three sources; the work is posted with runOnUiThread, which runs it
	 * at once when the caller is already on the main thread, as in onCreate and messageHandler.
	 */
	@Override
	public void OnDownloadFinish(String fileName) { 
		Log.d("JswPlaybck", "Filename="+ fileName);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				int height=0;
				int width=0;
				
				// event type 1 is a photo, anything else a video
				if(eventType==1){
					// decodeFile returns null for a missing or undecodable file, so its size is
					// read only when it is not null.
					Bitmap b = BitmapFactory.decodeFile(fileName);
					if(b!=null){
						height= b.getHeight();
						width= b.getWidth();
					}
					imageView.setImageBitmap(b);
					videoView.setVisibility(View.GONE);
					pauseButton.setVisibility(View.GONE);
				}else{
					// Any failure while reading the first frame leaves height and width at 0, so
					// aspectRatio keeps its earlier value.
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					try{
						retriever.setDataSource(fileName);
						Bitmap b =retriever.getFrameAtTime();
						height=b.getHeight();
						width=b.getWidth();
					}catch (Exception e) {
						e.printStackTrace();
					}finally{
						try{
							retriever.release();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}

					// While the activity is hidden the video is not started; marking it finished
					// with videoPathSet still false lets togglePlayback set the path and start
					// from 0 later.
					if(inBackground){
						playbackFinished=true;
						pauseButton.setBackgroundResource(R.drawable.btn_selor_playback_play);
					}else{
						videoView.setVideoPath(fileName);
						videoView.setOnCompletionListener(completionListener);
						videoPathSet=true;
						videoView.start();					
					}
					imageView.setVisibility(View.GONE);
				}
				
				// For a 1280x720 frame the ratio is 720/1280 = 0.5625 and a 1080 pixel portrait
				// width gives a 607 pixel height; in landscape the view already fills the screen.
				if(height!=0 && width!=0){
					aspectRatio=height/(float)width;
					if(DisplayInformation.isPortrait(ActivityScPlayBack.this)){
						setViewSize(portraitWidth, (int)(portraitWidth*aspectRatio));
					}
				}				
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		});

	}
	
	/**
	 * Passes the callback to the main thread: the type goes in what, h in arg1, w in arg2.
	 * updateAVInfo2 does the same.
	 */
	@Override
    public void updateAVInfo(int type, Object obj, int h, int w) { 
		Message msg = messageHandler.obtainMessage(); 
	    msg.what = type;
	    msg.arg1 = h;
	    msg.arg2 = w;
	    msg.obj = obj;
	    messageHandler.sendMessage(msg);
	}
	
	@Override
	public void updateAVInfo2(int type, Object obj, int h, int w) { 
		Message msg = messageHandler.obtainMessage(); 
	    msg.what = type;
	    msg.arg1 = h;
	    msg.arg2 = w;
	    msg.obj = obj;
	    messageHandler.sendMessage(msg);
	}
	
	/**
	 * Only counts frames; the bitmap is not drawn.
	 */
	@Override
	public void updateVFrame(Bitmap bitmap, Object obj) {
		onFrameUpdated();
	}

	/**
	 * Listeners are registered before the request is sent so that the device's replies reach
	 * messageHandler.
	 */
	private void startPlaybackDownload(int eventType, int photoNumber){
		if(deviceIndex>= 0){		
			device.regAVListener(this);
			device.regRecvIOCtrlListener(this);

			if(device.isDownloadFileSupported()){
				requestPlayRecord(eventType, photoNumber);
			}else{
				Toast.makeText(this, getText(R.string.playback_download_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Names the file "photo_" or "video_" plus the time as yyyyMMddHHmmss in the default zone;
	 * photoNumber 2 gives "<cloud folder>/photo_<14 digits>-2.jpg" and a video gives ".mp4". It
	 * reads the folder from device, so a device must have been looked up.
	 */
	private void startCloudDownload(){
		driveManager=JswDriveManager.getInstatnce(this, driveBinding);
		driveManager.setListener(this);
		
		Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(time);

    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    	sdf.setTimeZone(TimeZone.getDefault());
    	JswDriveFileInfo dlFile;
    	
    	if(eventType==1){
    		dlFile=new JswDriveFileInfo("photo_"+sdf.format(cal.getTime()),"",url,"",JswDriveFileEnum.IMAGE);
    	}else{
    		dlFile=new JswDriveFileInfo("video_"+sdf.format(cal.getTime()),"",url,"",JswDriveFileEnum.VIDEO);
    	}
    	String dir=device.getCloudFolderPath();
    	File root = new File(dir);
		// mkdirs reports failure by returning false; only a SecurityException stops here, and then
		// no download starts.
		if (!root.exists()){
			try {
				root.mkdirs();
			} catch(SecurityException sec) {
				return;
			}
		}

		String end="";
		if(eventType==1){
			end="-"+photoNumber+".jpg";
		}else{
			end=".mp4";
		}
		filePath = dir+"/"+dlFile.getTitle()+end;
		driveManager.startDownloadFile(filePath, dlFile);
		Log.d("JswPlayback", "Url =   "+ url);
	}
	
	/**
	 * Only the download callbacks are used; these init and listing events are ignored.
	 */
	@Override
	public void OnInitSuccess() {
		
	}

	@Override
	public void OnInitFail(int errorcode) {

	}

	@Override
	public void OnGetFolderSuccess(JswDriveFolderInfo folderInfo) {

	}

	@Override
	public void OnGetFolderFail(int errorcode) {

	}

	@Override
	public void OnGetFileSuccess(List<JswDriveFileInfo> folderInfo) {

	}

	@Override
	public void OnGetFileFail(int errorcode) {

	}
	
	/**
	 * Order matters: the dialog is shown first, the extras and device are read before the widths
	 * and initViews because the layout uses device and aspectRatio, and showPlaybackTime needs the
	 * views from initViews. When Vitamio is not initialized it returns before any view is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keep the screen on during playback
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (!Vitamio.isInitialized(getApplicationContext()))
			return;

		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		
		// A horizontal bar without the "x/y" count; it cannot be dismissed with back, and its
		// cancel button stops the device download and hides the playback controls.
		progressDialog = new ProgressDialog (this,android.R.style.Theme_Holo_Light_Dialog); 
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgressNumberFormat(null);
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
		progressDialog.setButton(getResources().getString(R.string.btn_cancel), 
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				device.manuel_stopDownload(true);
				hideControls();
			}   	   
		});
		progressDialog.setMessage(getResources().getString(R.string.tips_waiting));
		progressDialog.show();	
		TextView v = (TextView)progressDialog.findViewById(android.R.id.message);
		if(v!=null){
			v.setGravity(Gravity.CENTER);
		}
		
		Bundle icicle=getIntent().getExtras();
		url=icicle.getString("url");
		time= icicle.getLong("time");
		deviceIndex = icicle.getInt("index");
		// Missing extras give eventType 0 (a video), photoNumber 0 and type -1, a type the switch
		// below ignores, so nothing is fetched.
		eventType = icicle.getInt("eventType", 0);
		photoNumber = icicle.getInt("photoNumber", 0);
		type = icicle.getInt("type", -1);
		driveBinding = icicle.getString("bindingDrive");
		
		if(deviceIndex >=0 ){
			Log.d("JswPlayback", "Device Index"+deviceIndex);
			device = ActivityMain.devices.get(deviceIndex);
			aspectRatio=device.getFrameAspectRatio();
		}

		final boolean portrait = DisplayInformation.isPortrait(this);
		DisplayMetrics dm = DisplayInformation.geDisplayMetrics(this);
		// On a 1080x1920 portrait screen this gives landscapeWidth 1920 and portraitWidth 1080,
		// and a landscape start gives the same values.
		landscapeWidth = portrait ? dm.heightPixels : dm.widthPixels;
		portraitWidth = portrait ? dm.widthPixels : dm.heightPixels;

		initViews(defaultState);
		showPlaybackTime(time);
		
		// 1: SD card, 2: cloud drive, 3: file already on the phone
		switch(type){
			case 1:
				startPlaybackDownload(eventType, photoNumber);
			break;
			case 2:
				startCloudDownload();
			break;
			case 3:
				filePath=icicle.getString("filePath");
				// The file comes from the "filePath" extra and is shown at once; inBackground is
				// still false, so a video starts right away.
				OnDownloadFinish(filePath);
				
			break;
		}
	}
	
	/**
	 * Back key goes through onBackPressed so the same delete rule applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Must run before anything touches the views; it inflates the layout, binds the four button
	 * listeners and then applies the orientation layout. The argument is not read.
	 */
	private void initViews(int state){
		setContentView(R.layout.scplayback);
		
		// Start out of full screen mode
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		viewParent = (RelativeLayout)findViewById(R.id.relaoutViewParent);
		viewArea = (LinearLayout)findViewById(R.id.linoutViewArea);		
		functionsLayout = (LinearLayout)findViewById(R.id.linoutFunctionsSet);		
		cameraNameView = (TextView)findViewById(R.id.txvCameraName);
		connectStatusView = (TextView)findViewById(R.id.txvConnectStatus);
		soundButton = (Button)findViewById(R.id.btnSound);
		videoView = (VideoView)findViewById(R.id.videoView);
		imageView = (ImageView)findViewById(R.id.imageView);
		backButton=(Button)findViewById(R.id.btnBack);
		pauseButton=(Button)findViewById(R.id.btnPause);
		downloadButton=(Button)findViewById(R.id.btnDownload);
		titleLayout=(LinearLayout)findViewById(R.id.linoutTitle);
		titleView=(TextView)findViewById(R.id.txvTitle);
		infoSetLayout=(LinearLayout)findViewById(R.id.linoutCameraInfoSet);
		
		soundButton.setOnClickListener(soundClickListener);
		backButton.setOnClickListener(backClickListener);
		pauseButton.setOnClickListener(pauseClickListener);
		downloadButton.setOnClickListener(downloadClickListener);
		
		updateLayoutForOrientation();
	}
	
	/**
	 * Portrait shows the title and control bars on white with height = width * aspectRatio, e.g.
	 * 1080 * 0.75 = 810; landscape hides them and fills landscapeWidth by portraitWidth on black
	 * in full screen.
	 */
	private void updateLayoutForOrientation() {
		if (DisplayInformation.isPortrait(this)) {
			// No full screen mode in portrait
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			titleLayout.setVisibility(View.VISIBLE);
			infoSetLayout.setVisibility(View.VISIBLE);
			functionsLayout.setVisibility(View.VISIBLE);
			viewParent.setBackgroundColor(Color.WHITE);
			setViewSize(portraitWidth, (int) (portraitWidth * aspectRatio));		
		} else {
			// Full screen mode in landscape
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			titleLayout.setVisibility(View.GONE);
			infoSetLayout.setVisibility(View.GONE);
			functionsLayout.setVisibility(View.GONE);
			viewParent.setBackgroundColor(Color.BLACK);
			setViewSize(landscapeWidth, portraitWidth);		
		}
		String appName =  getText(R.string.app_name).toString();
		String title_msg = getText(R.string.liveview_type_playback).toString();
		String title = String.format("%s(%s)", appName,title_msg);
		titleView.setText(title);

		// The camera name and sound button appear only when a device was looked up.
		if(device!=null){
			cameraNameView.setText(device.getCam_name());
			soundButton.setVisibility(View.VISIBLE);
			if(soundOn)
				soundButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selor_sound_on));
			else
				soundButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selor_sound_off));
		}
	}
	
	/**
	 * Gives the container and both media views the same size, so whichever of video or image is
	 * visible fills the same box.
	 */
	private void setViewSize (int width, int height){
		ViewGroup.LayoutParams params = viewArea.getLayoutParams();
		params.width= width;
		params.height=height;
		viewArea.setLayoutParams(params);
		
		params=videoView.getLayoutParams();
		params.width= width;
		params.height=height;
		videoView.setLayoutParams(params);
		
		params=imageView.getLayoutParams();
		params.width= width;
		params.height=height;
		imageView.setLayoutParams(params);
	}
	
	/**
	 * Runs only while external storage is mounted, since the file is saved there; the payload
	 * built from index, time, event type and photo number goes out as command 188.
	 */
	private void requestPlayRecord(int eventType, int photoNumber){
		String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)){
            byte[] data = Ex_IOCTRLPlayRecord.parseSensorConent(deviceIndex, time, eventType, photoNumber);
            device.sendIOCtrl_outer(188, data, data.length);
        }
        else{        	
            Toast.makeText(this, R.string.tips_save1, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Checks finished first, then paused, then playing: a finished video restarts from 0, setting
	 * its path first if it was never set, a paused one resumes, and a playing one pauses.
	 */
	private void togglePlayback(){
		if(playbackFinished){
			Log.d("JswPlayback","Replay file="+filePath);
			playbackFinished=false;
			if(!videoPathSet){
				videoView.setVideoPath(filePath);
				videoView.setOnCompletionListener(completionListener);
				videoPathSet=true;
			}
			videoView.seekTo(0);
			videoView.start();
			pauseButton.setBackgroundResource(R.drawable.btn_selor_playback_pause);
		}else if(paused){
			Log.d("JswPlayback","Video Resume");
			paused=false;
			videoView.start();
			pauseButton.setBackgroundResource(R.drawable.btn_selor_playback_pause);
		}else{
			Log.d("JswPlayback","Video Pause");
			paused=true;
			videoView.pause();
			pauseButton.setBackgroundResource(R.drawable.btn_selor_playback_play);
		}
	}

	/**
	 * Set only when onPause stopped a playing video, so a video the user paused stays paused on
	 * return.
	 */
	private boolean resumeNeeded = false;
	/**
	 * Read by OnDownloadFinish to hold back playback while hidden.
	 */
	private boolean inBackground = false;
	private boolean listenersPaused = false;
	
	@Override
	public void onPause() {
		super.onPause();
		onPauseCleanup();
		
		inBackground = true;
		// A video already finished or paused by the user is left alone, so resumeNeeded stays
		// false for it.
		if(videoView!=null && !playbackFinished && !paused && videoView.isPlaying()){
			videoView.pause();
			resumeNeeded = true;
		}
		// Listeners are removed while paused and registered again in onResume for SD card
		// downloads.
		if(device!=null){
			device.unregAVListener(this);
			device.unregRecvIOCtrlListener(this);
			listenersPaused = true;
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		inBackground = false;
		// Only SD card downloads use the device listeners, so other types are not registered
		// again.
		if(listenersPaused && type==1 && device!=null){
			device.regAVListener(this);
			device.regRecvIOCtrlListener(this);
		}
		listenersPaused = false;
		if(resumeNeeded){
			videoView.start();
			resumeNeeded = false;
		}
	}

	private void onPauseCleanup() {
	}

	/**
	 * The bytes travel in the message bundle under "data", the key messageHandler reads; null data
	 * leaves the bundle empty and the handler sees null.
	 */
	@Override
	public void onRecvIOCtrlData(int msg,Object obj, byte[] data) { 
	    Message dispatch = messageHandler.obtainMessage();
	    dispatch.what = msg;
	    dispatch.obj = obj;
	    
	    if(data != null){
	    	Bundle bundle = new Bundle();
		    bundle.putByteArray("data", data);
		    dispatch.setData(bundle);
	    }

	    messageHandler.sendMessage(dispatch);
	}
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main thread's looper and may touch views.
	 */
	private Handler messageHandler = new Handler(){		
		@Override
		public void handleMessage(Message msg) {	
			Bundle bundle = msg.getData();
			byte[] data = null;
			
			if(bundle != null){
				data = bundle.getByteArray("data");
			}
						
			switch(msg.what){
			// session closed
			case 5006:
				if(connectStatusView != null){
					connectStatusView.setText(getText(R.string.info_session_closed));
					updateControlsEnabled();
				}
				break;
			// no network
			case 5002:
				if(connectStatusView != null){
					connectStatusView.setText(getText(R.string.tips_no_network));
				}
				updateControlsEnabled();
				break;
			// connection failed
			case 5005:
				if(connectStatusView != null){
					connectStatusView.setText(getText(R.string.info_connect_fail));
				}
				updateControlsEnabled();
				break;
			// playback timed out
			case 5215:
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				Toast.makeText(ActivityScPlayBack.this, R.string.tips_playback_timeout, Toast.LENGTH_SHORT).show();
				break;
			// the device reports how many packets the recording has
			case 1:
			case 173:
				// Packet count from bytes 1 and 2, low byte first: data[1] = 0x10 and data[2] =
				// 0x02 give 0x0210 = 528. Shorter data gives 0 and the failure path.
				int count=(data != null && data.length >= 3) ? ((data[1]&0xFF) | ((data[2]<<8)&0xFF00)) : 0;
				if(count <= 0){
					if(progressDialog!=null){
						progressDialog.dismiss();
						progressDialog=null;
					}
					ToastHelper.showToast(ActivityScPlayBack.this,getText(R.string.playback_fail).toString());
					return;
				}
				// The device calls run on a new thread, off the main thread; count is captured as
				// it was computed above.
				new Thread(){
					public void run(){
						device.clearChannel(10);
						device.sendZenreLinDownloadIOCtrl_outer(173, null, 0, eventType);
						device.startZenreLinDownload(deviceIndex, time,eventType,count, photoNumber);
					}
				}.start();
				break;
			// play record response
			case 8:
				// Responses shorter than 12 bytes are ignored.
				if((data == null) || (data.length < 12)){
					return;
				}
				Ex_IOCTRLPlayRecordResp resp = new Ex_IOCTRLPlayRecordResp(data, 0);
				
				// 15 carries a progress percentage, 20 completes the download and 22 reports a
				// failed check; other command values change nothing.
				if(resp.getCmd() == 15){
					if(progressDialog != null){
						progressDialog.setProgress(resp.getPercentage());	
					}					
				}
				else if(resp.getCmd() == 20){
					if(progressDialog != null){
						progressDialog.setProgress(100);
					}
					if(device!=null){
						// The path is derived from the same time, event type and photo number that
						// were requested, and the listeners are removed before the file is shown
						// so no further device messages arrive.
						filePath=device.getSdFilePath(time,eventType, photoNumber);
						device.unregAVListener(ActivityScPlayBack.this);
						device.unregRecvIOCtrlListener(ActivityScPlayBack.this);
						OnDownloadFinish(filePath);
					}
				}
				else if(resp.getCmd() == 22){
					hideControls();
					Toast.makeText(ActivityScPlayBack.this, R.string.playback_fail_integrity, Toast.LENGTH_SHORT).show();
				}

				break;		
			}
		}
	};
	
	/**
	 * Disables pause and sound while the connection info is 5005 or 5006, the codes messageHandler
	 * shows as connection failed and session closed; with no device nothing changes.
	 */
	public void updateControlsEnabled() {
		if(device != null){
			if(device.getConnInfo() == 5005 || device.getConnInfo() == 5006){					
				pauseButton.setEnabled(false);
				soundButton.setEnabled(false);
		    }else{				
				pauseButton.setEnabled(true);
				soundButton.setEnabled(true);
		    }
		}		
	}
	
	/**
	 * Each view is checked for null; the dialog is dismissed but the field still holds it.
	 */
	private void hideControls(){
		if(progressDialog !=null){
			progressDialog.dismiss();
		}
		if(pauseButton!=null){
			pauseButton.setVisibility(View.GONE);
		}
		if(soundButton!=null){
			soundButton.setVisibility(View.GONE);
		}		
		if(downloadButton!=null){
			downloadButton.setVisibility(View.GONE);			
		}
	}
}
