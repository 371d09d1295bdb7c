/*
 * Builds and shows a modal about dialog as soon as it is constructed. It inflates the about layout
 * and fills in the app, SDK and PPPP_APIs version texts. It then shows or hides the privacy and
 * GPL links according to boolean resources. The GPL link opens a second, cancelable dialog holding
 * an open-source notice web view, kept in a field.
 */
package com.velvalia.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsatec.sdk.activity.helper.MainHelper;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.p2p.pppp_api.PPPP_APIs;
import com.smartwares.smartwaresview.gcm.R;

public class AboutDialogHelper {
	/**
	 * Holds the most recent open-source notice dialog; a new instance replaces it on every GPL
	 * link click.
	 */
	private MessageDialog customDialog;
	private Context context;

	/**
	 * Shows the about dialog.
	 * 
	 * @param context
	 * 		The context instance of the View.
	 * @param appName
	 * 		The name of application, shown as the dialog title.
	 * @param appVersion
	 * 		The version of the application.
	 */
	public AboutDialogHelper(Context context, String appName, String appVersion) {
		this.context = context;

		// Constructing the helper is the only way to show the dialog, so each new instance shows
		// another dialog.
		showAboutDialog(appName, appVersion);
	}
	
	private void setupPrivacyLink(View layout) {
		Resources res = context.getResources();
		// When the resource flag is false, the link is set to GONE, so it takes no space in the
		// layout.
		if (res.getBoolean(R.bool.support_privacy_protection)) {
			TextView privacy = (TextView) layout.findViewById(R.id.privacy_protection);
			privacy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("http://www.vendor.example/ger/Datenschutzerklaerung");    
					Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
					// Needed because the context may not be an Activity, and starting an activity
					// from a non-Activity context requires a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);	
				}
			});
		}
		else {
			layout.findViewById(R.id.privacy_protection).setVisibility(View.GONE);
		}
	}

	
	private void showAboutDialog(final String appName, final String appVersion) 
	{			
		final View layout = View.inflate(context, R.layout.about, null);
		MessageDialog aboutDialog = new MessageDialog(context);
		aboutDialog.setTitle(appName);
		aboutDialog.setCustomContent(layout);
		// Not cancelable, so the back key and outside touches do not dismiss the dialog.
		aboutDialog.setCancelable(false);
		aboutDialog.setRightButton(context.getResources().getString(R.string.btn_ok), null);				
		aboutDialog.show();			
		
		TextView textView = (TextView)layout.findViewById(R.id.app_version);
		TextView textSDKversion = (TextView) layout.findViewById(R.id.sdk_ver);		
		textView.setText("v" + appVersion); //Application version
		// Double quotes are stripped from the SDK version name before it is shown.
		textSDKversion.setText("SDK ver: " + new MainHelper(context).getSDKversionName().replace("\"", ""));//JSW SDK version		
		
		TextView textAPIversion = (TextView)layout.findViewById(R.id.api_ver);
		byte[] apiVersion = new byte[4];
		// Starts from the localized API label, and the four version numbers are appended after it.
		StringBuffer sb = new StringBuffer(context.getText(R.string.API_ver).toString());
		// Splits the 32-bit version into four bytes, most significant first. Masking each with
		// 0xFF turns the signed byte into 0..255, so 0x01020304 reads as 1.2.3.4.
		apiVersion[3] = (byte) PPPP_APIs.ms_verAPI;
		apiVersion[2] = (byte) (PPPP_APIs.ms_verAPI >>> 8);
		apiVersion[1] = (byte) (PPPP_APIs.ms_verAPI >>> 16);
		apiVersion[0] = (byte) (PPPP_APIs.ms_verAPI >>> 24);		
		textAPIversion.setText(
				sb.append(apiVersion[0] & 0xFF).append('.') 
				.append(apiVersion[1] & 0xFF).append('.') 
				.append(apiVersion[2] & 0xFF).append('.') 
				.append(apiVersion[3] & 0xFF)
				.toString());
		
		setupPrivacyLink(layout);
		setupGplLink(layout);
	}
	
	
	/**
	 * Add a link to a HTML page, where the GPL information are shown
	 * 
	 * @param layout 
	 * 		the root view of the about dialog
	 */
	private void setupGplLink(View layout) {
		TextView gplLink = (TextView) layout.findViewById(R.id.GPLinformation);
		DebugName.Debug(DebugName.GPL_Announcement," initGPL_Announment",	"AboutDialog", "is GPL in about = "+ context.getResources().getBoolean(R.bool.support_gpl_announcement_in_about));
		// Visibility is set explicitly in both branches, so the layout's default does not matter.
		if (context.getResources().getBoolean(R.bool.support_gpl_announcement_in_about)) {
			gplLink.setVisibility(View.VISIBLE);
			gplLink.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					WebView view = new OpenSourceNotice().createView();
					// Each click builds a fresh dialog rather than reusing the previous one.
					customDialog = new MessageDialog(context);
					customDialog.setCustomContent(view);
					customDialog.setCancelable(true);
					customDialog.setRightButton(context.getText(R.string.btn_ok), null);	
					customDialog.show();	
				}
			});
		}
		else {
			gplLink.setVisibility(View.GONE);
		}
	}

}
