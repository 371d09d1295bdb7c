/*
 * Dropbox backend for the drive manager: it sets up the token, looks up a folder, lists a folder
 * page by page, deletes files and streams downloads through Dropbox's HTTP v2 endpoints.
 * refreshToken has to run first, through the base class's initDrive thread, because every request
 * sends accessToken as a Bearer header, and that field is null until then. Metadata, listing and
 * delete calls go through the base postRequest against the API base URL. A download writes the
 * response body to a local file in postContentDownload and reports progress through the inherited
 * downloadTask.
 */
package com.lorsatec.sdk.cloud.drive;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JswDropboxModule extends JswDriveManager {
	
	private static final String TAG = "JswDropbox";
	// the drive API bases; settings point them at a replacement server
	static String apiUrl() { return System.getProperty("drive.dropbox.api", "https://api.dropboxapi.com"); }
	static String contentUrl() { return System.getProperty("drive.dropbox.content", "https://content.dropboxapi.com"); }

	private String accessToken = null;
	private final Context context;
	/**
	 * Only one instance exists, and it keeps the Context from the first getInstatnce call;
	 * contexts passed to later calls are ignored.
	 */
	private static JswDropboxModule instance;
	
	private JswDropboxModule(Context context) {
		this.context = context;
	}
	
	public static JswDropboxModule getInstatnce(Context context) {
		if (instance == null) {
			instance = new JswDropboxModule(context);
		}
		return instance;
	}

	/**
	 * Returns null when the download finishes or is cancelled, and returns the exception text when
	 * it fails; DownloadTask.onPostExecute treats any non-null result as a failed download.
	 */
	private String postContentDownload(String filename, HttpPost httpPost) {
		
		HttpClient httpClient = new DefaultHttpClient();
		InputStream inputStream = null;
		OutputStream output = null;

		try {
			HttpResponse response = httpClient.execute(httpPost);
			inputStream = response.getEntity().getContent();
			
			output = new FileOutputStream(filename);
			// A response without a Content-Length header gives a length of -1, and then no
			// progress is published.
			String value = response.containsHeader("Content-Length") ? response.getFirstHeader("Content-Length").getValue() : "-1";
			int fileLength = Integer.valueOf(value);
			long total = 0;
			int length;
			Log.d(TAG, "postContentDownload: fileLength = " + fileLength);
			byte[] data = new byte[1024 * 4];
			
			while ((length = inputStream.read(data)) != -1) {
				// Cancellation is checked once per 4 KB chunk, so DownloadTask.stop ends the loop
				// after at most one more read.
				if (downloadTask.isCancelled()) {
					inputStream.close();
					return null;
				}
				total += length;

				if (fileLength > 0) {
					// Percentage worked from bytes received, e.g. 2048 of 8192 bytes gives 2048 *
					// 100 / 8192 = 25; total is a long, so the product does not overflow for large
					// files.
					downloadTask.publishProgress((int) (total * 100 / fileLength));
				}
				output.write(data, 0, length);
			}
			Log.d(TAG, "Finish download");

		} catch (Exception e) {
			Log.d(TAG, "Start download fail : Exception" + e.toString());
			return e.toString();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ignored) {
			}

			httpClient.getConnectionManager().shutdown();
		}
		// success
		return null;
	}

	@Override
	protected void deleteFile(String path) {
		
		HttpPost httpPost;
		// The response is only logged; no listener callback reports whether the delete worked.
		String url = apiUrl() + "/2/files/delete";
		Log.d(TAG, "URL=" + url);
		
		httpPost = new HttpPost(url);
		httpPost.setHeader("Authorization", "Bearer " + accessToken);
		httpPost.setHeader("Content-Type", "application/json");
		
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("path", path);
			httpPost.setEntity(new StringEntity(jsonObj.toString(), "UTF8"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		JSONObject jsonObject = postRequest(httpPost);
		Log.d(TAG, "deleteFile ret jsonObject = " + jsonObject);
	}

	@Override
	protected String doAsyncTaskInBackground(String filename, String... params) {
		String ret;
		HttpPost httpPost;
		
		// params[0] is the file's download URL, which getFiles sets to the Dropbox path_display,
		// so here it is sent as a path inside the Dropbox-API-Arg header.
		String url = contentUrl() + "/2/files/download";
		Log.d(TAG, "URL=" + url);
		httpPost = new HttpPost(url);
		httpPost.setHeader("Authorization", "Bearer " + accessToken);
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("path", params[0]);
			httpPost.setHeader("Dropbox-API-Arg", jsonObj.toString());
			ret = postContentDownload(filename, httpPost);
			return ret;
		} catch (JSONException e) {
			return e.toString();
		}
	}

	/**
	 * @brief Get Dropbox file from user select folder
	 * @param folderInfo
	 *            user select folder
	 * @param fileList all drive file from user select folder and detail information
	 * @param startTime user filter start time
	 * @param endTime user filter end time
	 */
	@Override
	protected int getFiles(JswDriveFolderInfo folderInfo, List<JswDriveFileInfo> fileList, long startTime, long endTime) {
		String url = apiUrl() + "/2/files/list_folder";
		String cursor = null;
		// The first pass lists the folder by path; while the response has has_more set, later
		// passes post the returned cursor to the continue endpoint.
		boolean hasBetterMoreJob = false;

		do {
			HttpPost httpPost = new HttpPost(url);
			Log.d(TAG, "URL=" + url);
			hasBetterMoreJob = false;

			httpPost.setHeader("Authorization", "Bearer " + accessToken);

			httpPost.setHeader("Content-Type", "application/json");
			try {
				JSONObject jsonObj = new JSONObject();
				if (cursor == null) {
					// The folder title becomes an absolute path, e.g. "Camera" becomes "/Camera".
					jsonObj.put("path", "/" + folderInfo.getTitle());
				} else {
					jsonObj.put("cursor", cursor);
				}
				httpPost.setEntity(new StringEntity(jsonObj.toString(), "UTF8"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			JSONObject jsonObject = postRequest(httpPost);
			Log.d(TAG, "ret jsonObject=" + jsonObject);

			if (jsonObject != null) {
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("entries");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject files = null;

					try {
						files = jsonArray.getJSONObject(i);
						Log.v(TAG, "jsonobject = " + files);
						String title = files.getString("name");
						String titleUrl = files.getString("path_display");
						
						if ("folder".equals(files.optString(".tag"))) {
							continue;
						}
						JswDriveFileEnum fileType = JswDriveFileEnum.IMAGE;
						// Folders are skipped. Any name containing .mp4 counts as video, and
						// everything else counts as an image.
						if (files.getString("name").contains(".mp4")) {
							fileType = JswDriveFileEnum.VIDEO;
						}
						String downloadUrl = files.getString("path_display");
						Log.d(TAG, "downloadUrl = " + downloadUrl);
						String thumbnailLink = "";
						
						JswDriveFileInfo driveFileInfo = new JswDriveFileInfo(title, titleUrl, downloadUrl, thumbnailLink, fileType);
						// isInRange parses the name as year_month_day_hour_minute_second and keeps
						// the file only if that time lies between startTime and endTime, both
						// inclusive.
						if (isInRange(driveFileInfo, startTime, endTime)) {
							fileList.add(driveFileInfo);
						}
					} catch (JSONException e) {
						Log.d(TAG, "Json Exception");
						e.printStackTrace();
						continue;
					}
				}

				// check has more file
				if (jsonObject.getBoolean("has_more")) {
					Log.d(TAG, "has_more");
					hasBetterMoreJob = true;
					url = apiUrl() + "/2/files/list_folder/continue";
					cursor = jsonObject.getString("cursor");
				} else {
					// An empty result on the last page returns -1, so ThreadGetFile reports
					// failure both for an empty folder and for one whose files all fall outside
					// the time range.
					if (fileList == null || fileList.isEmpty()) {
						return -1; // only return select folder have file to success
					}
					return 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		} while (hasBetterMoreJob);

		// Reached when a response is null or lacks entries or has_more; hasBetterMoreJob stays
		// false in that case, so the loop stops after that request.
		return -1;
	}

	@Override
	protected int getFolder(String folderName, JswDriveFolderInfo[] folderInfo) {
		
		HttpPost httpPost;
		String url = apiUrl() + "/2/files/get_metadata";
		Log.d(TAG, "URL=" + url);
		
		httpPost = new HttpPost(url);
		httpPost.setHeader("Authorization", "Bearer " + accessToken);
		
		httpPost.setHeader("Content-Type", "application/json");
		try {
			JSONObject jsonObj = new JSONObject();
		
			jsonObj.put("path", "/" + folderName);
			httpPost.setEntity(new StringEntity(jsonObj.toString(), "UTF8"));

			JSONObject jsonObject = postRequest(httpPost);
			Log.d(TAG, "jsonObject=" + jsonObject);
			
			if (jsonObject != null) {
			try {
				if (jsonObject.getString(".tag").equals("folder")) {
					// Success needs the metadata tag to be "folder"; a file, an error response or
					// any exception leaves folderInfo[0] unset and returns -1.
					folderInfo[0] = new JswDriveFolderInfo(folderName, "NULL");
					return 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return -1;
	}

	@Override
	protected int refreshToken() {
		// Dropbox uses the given token directly as the access token
		accessToken = refreshToken;
		isAccessToken = true;
		return 0;
	}
}
