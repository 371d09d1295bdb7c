/*
 * Builds a WebView showing a bundled open-source notice page, picking one of four asset files by
 * package name and by whether the default locale's language is Chinese.
 */
package com.velvalia.main;

import android.content.Context;
import android.webkit.WebView;

import com.lorsatec.sdk.p2p.device.extend.DebugName;

import java.util.Locale;

public class OpenSourceNotice {

	private Context context = null;

	public OpenSourceNotice() {
		context = MainApplication.getInstance();
	}

	public WebView createView() {
		// Built on the application context from MainApplication, not on an activity.
		WebView gplWebView = new WebView(context);
		// getLanguage returns only the language code, so zh_CN and zh_TW both choose the Chinese
		// page; any other language gets the English one.
		String language = Locale.getDefault().getLanguage();
		DebugName.Debug(DebugName.GPL_Announcement, "showGPLAnnouncement",
				"DlgGPLAnnouncement", "package name ="
						+ context.getPackageName() + "\nis Language Chinese = "
						+ language.equals("zh"));

		if (context.getPackageName().equals("com.abus.app2camplus.gcm")) {
			if (language.equals("zh")) {
				gplWebView
						.loadUrl("file:///android_asset/WrittenOfferforFreeandOpenSourceSoftwareSourceCodeCH_app2cam_plus.html");
			} else {
				gplWebView
						.loadUrl("file:///android_asset/WrittenOfferforFreeandOpenSourceSoftwareSourceCodeEN_app2cam_plus.html");
			}
		} else {
			if (language.equals("zh")) {
				gplWebView
						.loadUrl("file:///android_asset/Written Offer for Free and Open Source Software Source Code CH.html");
			} else {
				gplWebView
						.loadUrl("file:///android_asset/Written Offer for Free and Open Source Software Source Code EN.html");
			}
		}

		return gplWebView;
	}

}
