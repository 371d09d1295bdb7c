/*
 * Reports a crash before handing it on: it gathers the app version and the Build fields, renders
 * the stack traces, appends the text to a log file and posts it to a server. It then calls the
 * handler that was the default when this object was built. A null logDir or uploadUrl skips that
 * step. Everything runs on the crashing thread, and deviceInfo persists between calls, so later
 * crashes overwrite the same keys.
 */
package com.velvalia.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CrashReporter implements UncaughtExceptionHandler{
	
	private String tag = CrashReporter.class.getSimpleName();
	
	private Context context;
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	private UncaughtExceptionHandler defaultHandler;
	private String logDir;
	private String uploadUrl;
	
	public CrashReporter(Context application, String logDir, String uploadUrl) {
		this.context = application;
		this.logDir = logDir;
		this.uploadUrl = uploadUrl;
		// Captured once here; uncaughtException forwards to it as its last step, so the platform's
		// normal crash handling still happens.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	private void writeLog(String content, String fileName) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
		String dateNow = sdf.format(new Date(System.currentTimeMillis()));
		String logTitle = "\n=== " + dateNow + " ===";
		
		try 
		{
			// Opens logDir/fileName in append mode, so each crash adds a timestamped block; any
			// failure is printed and ignored.
			BufferedWriter fw = new BufferedWriter(new FileWriter(logDir + "/" + fileName, true));
			fw.write(logTitle);
			fw.write(content);
			fw.flush();
			fw.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                this.deviceInfo.put("versionName", versionName);
                this.deviceInfo.put("versionCode", versionCode);
            }
        } catch (NameNotFoundException e) {
            Log.e(tag, "an error occured when collect package info", e);
        }
        // Reads every declared field of Build by reflection as a static value; a field whose read
        // or toString throws is logged and left out.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                this.deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Log.e(tag, "an error occured when collect crash info", e);
            }
        }
    }

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		collectDeviceInfo(context);
		
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}
		
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// The main trace is written first; the loop then appends each cause's own trace in turn
		// down the cause chain.
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		
		if (logDir != null) {
			writeLog(sb.toString(), "stack.trace");
		}
		
		if (uploadUrl != null) {
			postReport(sb.toString(), "stack.trace");
		}
		
		defaultHandler.uncaughtException(thread, ex);
	}
	
	private void postReport(String stackTrace, String filename) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(uploadUrl);
		
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("filename", filename));
		formparams.add(new BasicNameValuePair("stacktrace", stackTrace));
		
		try {
			// Sends two url-encoded form fields, filename and stacktrace, in UTF-8; the response
			// is not read.
			httpPost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
			httpClient.execute(httpPost);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager in finally releases the connection whether or
			// not the post succeeded.
			httpClient.getConnectionManager().shutdown();
		}
	}
	

}
