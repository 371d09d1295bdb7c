/*
 * Runs the drive manager's steps against the Google Drive v3 REST API over Apache HttpClient.
 * refreshToken trades the stored refresh token for an access token, getFolder finds a folder's id
 * by name, getFiles lists that folder page by page, doAsyncTaskInBackground streams one file to
 * local storage and deleteFile removes one. Every request sends the access token as a Bearer
 * header, so refreshToken must succeed first; until then the header reads "Bearer null". The int
 * methods return 0 on success and -1 on failure.
 */
package com.lorsatec.sdk.cloud.drive;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JswGoogleDriveModule extends JswDriveManager {

	private static final String TAG = "JswGoogleDrive";
	// the drive API base; a setting points it at a replacement server
	static String apiUrl() {
		return System.getProperty("drive.google.api", "https://www.googleapis.com");
	}
	private static final String CLIENT_ID = "";
	private static final String CLIENT_SECRET = "";

	private String accessToken = null;
	private final Context context;
	private static JswGoogleDriveModule instance;

	private JswGoogleDriveModule(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates one instance without locking; the Context from the first call is kept for all
	 * later callers.
	 */
	public static JswGoogleDriveModule getInstatnce(Context context) {
		if (instance == null) {
			instance = new JswGoogleDriveModule(context);
		}
		return instance;
	}

	/**
	 * URLEncoder turns a space into '+', so "a b" becomes "a+b"; UTF-8 is always supported, so the
	 * fallback is not reached in practice.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			return value;
		}
	}

	@Override
	protected void deleteFile(String fileId) {
		String url = apiUrl() + "/drive/v3/files/" + encode(fileId);
		Log.d(TAG, "URL=" + url);
		HttpDelete httpDelete = new HttpDelete(url);
		httpDelete.setHeader("Authorization", "Bearer " + accessToken);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpDelete);
			Log.d(TAG, "deleteFile status = " + response.getStatusLine().getStatusCode());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own client and shuts its connection manager down afterwards, so
			// requests share no connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected String doAsyncTaskInBackground(String filename, String... params) {
		Log.d(TAG, "URL=" + params[0]);
		HttpGet httpGet = new HttpGet(params[0]);
		httpGet.setHeader("Authorization", "Bearer " + accessToken);
		HttpClient httpClient = new DefaultHttpClient();
		InputStream inputStream = null;
		OutputStream output = null;
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() != 200) {
				return "HTTP " + response.getStatusLine().getStatusCode();
			}
			// getContentLength gives -1 when the server sends no length; progress is then not
			// published.
			long fileLength = response.getEntity().getContentLength();
			inputStream = response.getEntity().getContent();
			output = new FileOutputStream(filename);
			long total = 0;
			int length;
			byte[] data = new byte[1024 * 4];
			while ((length = inputStream.read(data)) != -1) {
				// Cancellation is checked once per 4 KB chunk and ends the download with null, the
				// same as success.
				if (downloadTask.isCancelled()) {
					return null;
				}
				total += length;
				if (fileLength > 0) {
					// Example: 6,000 of 24,000 bytes gives 6,000*100/24,000 = 25 percent. total is
					// a long, so the multiplication does not overflow on large files.
					downloadTask.publishProgress((int) (total * 100 / fileLength));
				}
				output.write(data, 0, length);
			}
		} catch (Exception e) {
			Log.d(TAG, "Start download fail : Exception" + e.toString());
			return e.toString();
		} finally {
			// The output is closed before the input; close errors are ignored, and the connection
			// manager is still shut down.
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
		return null;
	}

	@Override
	protected int getFiles(JswDriveFolderInfo folderInfo, List<JswDriveFileInfo> fileList, long startTime, long endTime) {
		String pageToken = null;
		do {
			// Asks for the folder's children that are not in the trash, with only the fields read
			// below. From the second request on, the previous answer's page token is added.
			String url = apiUrl() + "/drive/v3/files?q=" + encode("'" + folderInfo.getId() + "' in parents and trashed=false")
					+ "&fields=" + encode("nextPageToken,files(id,name,mimeType,thumbnailLink)")
					+ (pageToken == null ? "" : "&pageToken=" + encode(pageToken));
			Log.d(TAG, "URL=" + url);
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Authorization", "Bearer " + accessToken);
			JSONObject jsonObject = getRequest(httpGet);
			if (jsonObject == null) {
				return -1;
			}
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("files");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject file = jsonArray.getJSONObject(i);
					String title = file.getString("name");
					String id = file.getString("id");
					// The type comes from the MIME prefix: "video/mp4" gives VIDEO, "image/jpeg"
					// gives IMAGE, and anything else gives UNKNOWN. A missing mimeType gives
					// UNKNOWN too, because optString returns "".
					JswDriveFileEnum fileType = JswDriveFileEnum.UNKNOWN;
					String mimeType = file.optString("mimeType");
					if (mimeType.startsWith("video/")) {
						fileType = JswDriveFileEnum.VIDEO;
					} else if (mimeType.startsWith("image/")) {
						fileType = JswDriveFileEnum.IMAGE;
					}
					// alt=media makes the files endpoint return the file's contents instead of its
					// metadata, so this URL can be passed to doAsyncTaskInBackground.
					String downloadUrl = apiUrl() + "/drive/v3/files/" + encode(id) + "?alt=media";
					JswDriveFileInfo driveFileInfo = new JswDriveFileInfo(title, id, downloadUrl, file.optString("thumbnailLink"), fileType);
					// isInRange from JswDriveManager filters each file by startTime and endTime as
					// the pages arrive.
					if (isInRange(driveFileInfo, startTime, endTime)) {
						fileList.add(driveFileInfo);
					}
				}
				// A page without nextPageToken is the last one, so the loop ends.
				pageToken = jsonObject.has("nextPageToken") ? jsonObject.getString("nextPageToken") : null;
			} catch (JSONException e) {
				e.printStackTrace();
				return -1;
			}
		} while (pageToken != null);

		if (fileList.isEmpty()) {
			return -1;
		}
		return 0;
	}

	@Override
	protected int getFolder(String folderName, JswDriveFolderInfo[] folderInfo) {
		// Matches folders by exact name that are not in the trash, asking only for their id and
		// name.
		String url = apiUrl() + "/drive/v3/files?q=" + encode("name='" + folderName
				+ "' and mimeType='application/vnd.google-apps.folder' and trashed=false") + "&fields=" + encode("files(id,name)");
		Log.d(TAG, "URL=" + url);
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("Authorization", "Bearer " + accessToken);
		JSONObject jsonObject = getRequest(httpGet);
		if (jsonObject != null) {
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("files");
				if (jsonArray.length() > 0) {
					// When several folders share the name, the first one in the answer is used.
					// The result is written to folderInfo[0], so the caller must pass an array
					// with at least one element.
					folderInfo[0] = new JswDriveFolderInfo(folderName, jsonArray.getJSONObject(0).getString("id"));
					return 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	@Override
	protected int refreshToken() {
		// Posts a refresh_token grant as a UTF-8 form body, using the refreshToken field from
		// JswDriveManager.
		String url = apiUrl() + "/oauth2/v4/token";
		Log.d(TAG, "URL=" + url);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", CLIENT_ID));
		params.add(new BasicNameValuePair("client_secret", CLIENT_SECRET));
		params.add(new BasicNameValuePair("refresh_token", refreshToken));
		params.add(new BasicNameValuePair("grant_type", "refresh_token"));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (IOException e) {
			return -1;
		}
		JSONObject jsonObject = postRequest(httpPost);
		if (jsonObject != null && jsonObject.has("access_token")) {
			try {
				accessToken = jsonObject.getString("access_token");
				// Marks JswDriveManager as holding a token; this method never clears the flag on
				// failure.
				isAccessToken = true;
				return 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
}
