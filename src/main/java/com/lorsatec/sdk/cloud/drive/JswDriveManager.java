package com.lorsatec.sdk.cloud.drive;

import android.content.Context;
import com.lorsatec.sdk.p2p.device.ovseries.HttpCommand;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief JSW Drive Manager Controller
 * @details Support feature list
 * 1. List Folder
 * \n 2. List Drive Files
 * \n 3. Download Drive File to local storage
 * \n 4. Delete File from Drive
 * \n 5. Listen the file download progress
 * \n 6. Change drive module (google drive/drop box) just need change binding
 * \n 7. Init drive with the user's token
 */
public abstract class JswDriveManager implements JswBaseDriveApi {
	private final static String TAG = "JswDriveManager";
	private volatile ThreadRefreshToken refreshTokenThread = null;
	private volatile ThreadGetFolder getFolderThread = null;
	private volatile ThreadGetFile getFileThread  = null;
	protected DownloadTask downloadTask = null;
	
	protected volatile boolean isAccessToken = false;
	protected String refreshToken = null;
	
	/**
	 * Define listeners callback
	 */
	protected OnJswDriveListener listener = null;
	
	/**
	 * @brief Get JswDriveManager instance
	 * @param context the context from activity
	 * @param bindingDrive the drive module: Gogole Drive / DropBox Drive
	 * @return the JswDriveManager class
	 */
	public static JswDriveManager getInstatnce(Context context, String bindingDrive) {
		Log.v(TAG, "bindingDrive = " + bindingDrive);
		if (bindingDrive.equalsIgnoreCase("GoogleDrive")){
			return JswGoogleDriveModule.getInstatnce(context);
		} else if (bindingDrive.equalsIgnoreCase("Dropbox")){
			return JswDropboxModule.getInstatnce(context);
		} else {
			return null;// for default
		}
	}
	/**
	 * @brief parse a drive file name of the form year_month_day_hour_minute_second to Date format
	 * @param driveDate the drive file's name
	 * @return Date type (Date.getTime() for epoch time)
	 */
	private Date nameToDate(String driveDate){
		// The Date starts at the current time with its milliseconds cleared and its day set to 1,
		// and all six fields are then overwritten, so nothing is left over from now.
		Date retDate = new Date();
		retDate.setTime(retDate.getTime() / 1000 * 1000);
		retDate.setDate(1);
		
		StringTokenizer strTokenizer = new StringTokenizer(driveDate, "_");
		
		// The title must hold six underscore-separated integer fields. A missing field throws
		// NoSuchElementException and a non-numeric one throws NumberFormatException, and neither
		// is caught here.
		int year = Integer.parseInt(strTokenizer.nextToken());
		// The Date setters are offsets: year counts from 1900 and month from 0, so 2016_05 becomes
		// year 116, month 4.
		retDate.setYear(year - 1900);
		
		int month = Integer.parseInt(strTokenizer.nextToken());
		retDate.setMonth(month - 1);// Java: 0~11
		
		int day = Integer.parseInt(strTokenizer.nextToken());
		retDate.setDate(day);
		
		int hour = Integer.parseInt(strTokenizer.nextToken());
		retDate.setHours(hour);
		
		int minute = Integer.parseInt(strTokenizer.nextToken());
		retDate.setMinutes(minute);
		
		int second = Integer.parseInt(strTokenizer.nextToken());
		retDate.setSeconds(second);
		
		return retDate;
	}
	
	/**
	 * @brief Delete file from Drive Module
	 * @param path the drive file's path
	 * @return none
	 */
	public void deleteDriveFile(String path) {
		if (isAccessToken){
			deleteFile(path);
		} 
	}
	
	/**
	 * @brief Get drive file's detail information for user
	 * @param folderInfo the folder information
	 * @param startTime Timer filter Start time (Epoch)
	 * @param endTime Timer filter End time (Epoch)
	 * @return none
	 */
	public void getDriveFiles(final JswDriveFolderInfo folderInfo, long startTime, long endTime) {
		// Only one listing runs at a time. A request made while getFileThread is set, or before a
		// token is in place, is dropped with no callback.
		if (getFileThread == null && isAccessToken) {
			getFileThread = new ThreadGetFile(folderInfo, startTime, endTime);
			getFileThread.start();
		}
	}
	
	/**
	 * @brief Get drive folder's detail information for user
	 * @param folderName the folder name
	 * @return none
	 */
	public void getDriveFolder(final String folderName) {
		if (getFolderThread == null && isAccessToken) {
			getFolderThread = new ThreadGetFolder(folderName);
			getFolderThread.start();
		}
	}
	
	/**
	 * @brief Implements Apache HTTP GET method
	 * @param httpRequest the request to execute
	 * @return JSONObject for HTTP RESPONSE
	 */
	protected JSONObject getRequest(HttpGet httpRequest) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpEntity entity;
		String content;
		try{
			HttpResponse response = httpClient.execute(httpRequest);
			String charset = EntityUtils.getContentCharSet(response.getEntity());
			// UTF-8 is used when the response declares no charset.
			charset = (charset != null) ? charset : "UTF-8";
			// The body is read through getUngzippedContent, so gzip-encoded responses are inflated
			// before they are decoded as text.
			InputStream inputStream = HttpCommand.getUngzippedContent(response.getEntity());
			entity = new InputStreamEntity(inputStream, -1);
			content = EntityUtils.toString(entity, charset);
			Log.d(TAG, "Responese=" + content);
			
			JSONObject jsonObject = null;
			try {
				// A body that is not a JSON object gives null, the same as a transport error, so
				// callers cannot tell the two apart.
				jsonObject = new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return jsonObject;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * @brief Initial drive module
	 * @param refreshToken the user's token for the drive
	 * @return none
	 */
	public void initDrive(String refreshToken) {
		// A second initDrive call while a refresh is still running is ignored, together with its
		// token.
		if (refreshTokenThread == null) {
			// Clearing the flag first blocks the listing and delete calls until refreshToken()
			// sets it again.
			isAccessToken = false;
			this.refreshToken = refreshToken;
			// refreshToken will send OnJswDriveListener.OnInitSuccess or OnInitFail
			refreshTokenThread = new ThreadRefreshToken();
			refreshTokenThread.start();
		}
	}
	
	/**
	 * @brief Jsw define file filter if return true mean the drive file is in the same range
	 * @param driveFileInfo the drive file's detail infomation
	 * @param startTime user filter start time
	 * @param endTime user filter end time
	 */
	protected boolean isInRange(JswDriveFileInfo driveFileInfo, long startTime, long endTime) {
		// Only VIDEO and IMAGE entries are checked against the time range, and every other type is
		// always left out. Titles of those types must follow the date-name form.
		if (driveFileInfo.getType() == JswDriveFileEnum.VIDEO || driveFileInfo.getType() == JswDriveFileEnum.IMAGE) {
			Date eventTime = nameToDate(driveFileInfo.getTitle());
			
			// Dropping the local zone offset makes the title's wall-clock time count as UTC, so a
			// title of 2016_05_01_10_00_00 maps to the epoch instant of 10:00 UTC whatever the
			// device zone is. The filter bounds must use the same convention.
			long longEventTime = eventTime.getTime() - eventTime.getTimezoneOffset() * 60000;
			
			Log.d(TAG, "Event Time is " + longEventTime);
			if (isInFilterTimeRange(longEventTime, startTime, endTime)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * @brief Implements Apache HTTP POST method
	 * @param httpRequest the request to execute
	 * @return JSONObject for HTTP RESPONSE
	 */
	protected JSONObject postRequest(HttpPost httpRequest) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpEntity entity;
		String content;
		try{
			HttpResponse response = httpClient.execute(httpRequest);
			String charset = EntityUtils.getContentCharSet(response.getEntity());
			charset = (charset != null) ? charset : "UTF-8";
			InputStream inputStream = HttpCommand.getUngzippedContent(response.getEntity());
			entity = new InputStreamEntity(inputStream, -1);
			content = EntityUtils.toString(entity, charset);
			Log.d(TAG, "Responese=" + content);
			
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return jsonObject;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * @brief Set Drive Module callback interface for Drive Module
	 * @param listener users callback
	 */
	public void setListener(OnJswDriveListener listener) {
		this.listener = listener;
	}
	
	/**
	 * @brief Start download file from drive to local storage
	 * @param path local storage path include file name
	 * @param driveInfo drive file information holding the download URL
	 */
	public void startDownloadFile(String path, JswDriveFileInfo driveInfo) {
		// Only one download runs at a time. Further requests are ignored until onPostExecute or
		// stopDownloadFile clears downloadTask.
		if (downloadTask == null) {
			downloadTask = new DownloadTask(path);

			downloadTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, driveInfo.getDownloadUrl());
		}
	}
	
	/**
	 * @brief Stop downloading file from drive to local storge.
	 */
	public void stopDownloadFile() {
		if (downloadTask != null) {
			downloadTask.stop();
			downloadTask = null;
		}
	}
	
	/**
	 * @brief UnInit drive module
	 */
	public void unInitDrive() {
		isAccessToken = false;
	}
	
	/**
	 * asyncTask for download drive file to local storage
	 */
	protected class DownloadTask extends AsyncTask<String, Integer, String> {

	 	private String filename = null;
	 	public DownloadTask(String path) {
	 		this.filename = path;
	 	}
	 	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected void publishProgress(int percentage) {
			super.publishProgress(percentage);
		}

		protected void stop() {
			// The partial local file is deleted right away. The background loop can still be
			// writing to it until it sees the cancel flag.
			if (!isCancelled()) {
				cancel(true);
				File file = new File(filename);
				if (file.exists()) {
					file.delete();
				}
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			return doAsyncTaskInBackground(filename, params);			
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A non-null result is an error message. null means success.
			if (result != null) {
	            /* 1. Download fail*/
				if (listener != null) {
					listener.OnDownloadFail(-1);
				}
	        } else {/* Download File successfully, save to local storage */
	            // After a cancel there is no finish callback. On current Android, onPostExecute is
	            // not called at all for a cancelled task.
	            if (!isCancelled()) {
	            	if (listener != null) {
	            		listener.OnDownloadFinish(filename);
	            	}
	            }
	        }
			// Runs on the UI thread and frees the slot for the next startDownloadFile.
			downloadTask = null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

			if (listener != null) {
				listener.OnDownloadProgress(progress[0]);
			}
		}

	}
	
	/**
	 * @brief asynctask downloader interface
	 * @param path local storage path include file name.
	 * @param params download url for drive server
	 * @return error message for onPostExecute: anytime return error for download fail
	 */
	abstract String doAsyncTaskInBackground(String path, String... params);
	
	/**
	 * @brief Get drive files from user select folder
	 * @param folderInfo the folder to read from the drive
	 * @param fileList all drive files from user select folder and detail information
	 * @param startTime user filter start time
	 * @param endTime user filter end time
	 */
	abstract int getFiles(JswDriveFolderInfo folderInfo, List<JswDriveFileInfo> fileList, long startTime, long endTime);
	
	/**
	 * @brief delete file from drive
	 * @param path which delete from drive
	 */
	abstract void deleteFile(String path);

	/**
	 * @brief Get drive folder information
	 * @param folderName which get folder's information
	 * @param folderInfo Output JswDriveFolderInfo data
	 */
	abstract int getFolder(String folderName, JswDriveFolderInfo folderInfo[]);
	
	/**
	 * @brief Refresh Token and Expire Token
	 */
	abstract int refreshToken();

	/**
	 * @brief Jsw define timer filter for drive files
	 * @return true mean the timeInMillisecond is in the filter range
	 */
	private boolean isInFilterTimeRange(long timeInMillisecond, long startTimeMillisecond, long endTimeMillisecond) {
		
		boolean ret = true;
		
		// Filter time
		if (timeInMillisecond < startTimeMillisecond) ret = false;
		if (timeInMillisecond > endTimeMillisecond) ret = false;
		
		return ret;
	}
	
	/**
	 * @brief worker thread of async method
	 */
	class ThreadGetFile extends Thread {
		JswDriveFolderInfo folderInfo;
		long startTime = 0;
		long endTime = 0;
		
		ThreadGetFile(final JswDriveFolderInfo folderInfo, long startTime, long endTime) {
			this.folderInfo = folderInfo;
			this.startTime = startTime;
			this.endTime = endTime;
		}
		
		public void run() {
			super.run();
			Log.d(TAG, "Enter getFile thread");
			
			int ret;
			
			List<JswDriveFileInfo> jswDriveFiles = new ArrayList<JswDriveFileInfo>();
			
			ret = getFiles(folderInfo, jswDriveFiles, startTime, endTime);
			
			// An empty result is reported as a failure with ret, even when ret is 0.
			if (ret >= 0 && !jswDriveFiles.isEmpty()) {
				if (listener != null) {

					// newest file first
					Collections.sort(jswDriveFiles, new Comparator<JswDriveFileInfo>() {

						@Override
						public int compare(JswDriveFileInfo lhs, JswDriveFileInfo rhs) {
							// The arguments are swapped on purpose (rhs goes into leftDate), which
							// makes the sort descending, newest first. Every title must parse
							// through nameToDate or the sort throws.
							Date leftDate = nameToDate(rhs.getTitle());
							Date rightDate = nameToDate(lhs.getTitle());
							return Long.valueOf(leftDate.getTime()).compareTo(Long.valueOf(rightDate.getTime()));
						}
					});
					listener.OnGetFileSuccess(jswDriveFiles);
				}
			} else {
				if (listener != null) {
					listener.OnGetFileFail(ret);
				}
			}
						
			// Clearing the field at the end of run() is what allows the next getDriveFiles call.
			// If getFiles throws, the field stays set and later calls are ignored.
			getFileThread = null;				
			Log.d(TAG, "Leave  getFile  thread");
		}
		
		public void stopThread() {
			Log.d(TAG, "stop getFile Entry");
			
			try {
				// join() waits for the worker to finish and does not interrupt it, so this blocks
				// the caller until run() returns.
				if (isAlive()) {
					try {
						this.join();

					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}
			} catch (NullPointerException e) {
				
			}

			
			Log.d(TAG, "stop getFileExit");
		}
		
	}
	
	/**
	 * @brief worker thread of async method
	 */
	class ThreadGetFolder extends Thread {
		String folderName = null;
		
		public ThreadGetFolder(final String folderName) {
			this.folderName = folderName;
		}

		public void run() {
			super.run();
			Log.d(TAG, "Enter getFolder thread");
			
			int ret;
			// A one-element array acts as an out-parameter for getFolder.
			JswDriveFolderInfo folderInfo[] = new JswDriveFolderInfo[1];
			
			ret = getFolder(folderName, folderInfo);
			
			if (ret >= 0) {
				if (listener != null){
					listener.OnGetFolderSuccess(folderInfo[0]);
				}
			} else {
				if (listener != null) {
					listener.OnGetFolderFail(ret);
				}
			}
			
			getFolderThread = null;				
			Log.d(TAG, "Leave  getFolder  thread");
		}
		
		public void stopThread() {
			Log.d(TAG, "stop getFolder Entry");
			
			try {
				if (isAlive()) {
					try {
						this.join();

					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}
			} catch (NullPointerException e) {
				
			}
			
			Log.d(TAG, "stop getFolderExit");
		}
	}
	
	/**
	 * @brief worker thread of async method
	 */
	class ThreadRefreshToken extends Thread {
		public void run() {
			super.run();
			Log.d(TAG, "Enter refresh token thread");
			
			int ret;
			ret = refreshToken();
			if (ret >= 0) {
				if (listener != null){
					listener.OnInitSuccess();
				}
			} else {
				if (listener != null) {
					listener.OnInitFail(ret);
				}
			}
			
			refreshTokenThread = null;				
			Log.d(TAG, "Leave  refresh token  thread");
		}
		
		public void stopThread() {
			Log.d(TAG, "stoprefreshTokenThread Entry");
			
			try {
				if (isAlive()) {
					try {
						this.join();

					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}
			} catch (NullPointerException e) {
				
			}

			
			Log.d(TAG, "stopThread Exit");
		}
	}
}
