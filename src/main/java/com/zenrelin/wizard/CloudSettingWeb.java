/*
 * Hosts a cloud-setup web flow in a full-screen WebView loaded from the launching intent's loadUrl
 * extra, with a spinner shown until a page finishes. Every link the page follows passes through
 * the WebViewClient, which tests it against the web controller's URL checks: some URLs save web
 * info and hand off to another screen, the close URL ends the activity, and the rest are reloaded
 * in place with a user agent chosen by host. JavaScript alert and confirm calls are shown as
 * native dialogs. The back key is routed to onBackPressed, and finish always reports RESULT_OK.
 */
package com.zenrelin.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.smartwares.smartwaresview.gcm.R;

public class CloudSettingWeb extends Activity {
	private WebView webView;
	private String userAgent;
	private ProgressDialog progressDialog = null;
	/**
	 * Cleared by onReceivedError and never set back to true here; while it stays true, a back
	 * press that does not step back in the WebView leaves the activity open.
	 */
	private Boolean pageLoadOk = true;
	private JswOmgWebController webController;

	private WebViewClient webViewClient = new WebViewClient() {

		private Boolean clearHistoryPending = false;
		// True once a page has finished and no new load has begun; onPageStarted and each reloaded
		// link reset it to false.
		private Boolean pageLoading = false;
		// Set when a link is intercepted before the current page finished, so the next
		// onPageFinished is ignored and only clears this flag.
		private Boolean skipNextFinish = false;

		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            
		}

		// Trace: a normal finish has skipNextFinish false, so pageLoading becomes true and the
		// spinner is dismissed; with skipNextFinish true the first block is skipped and the second
		// just clears the flag and returns, so that finish counts for nothing.
		public void onPageFinished(WebView view, String url) {
			if(!this.skipNextFinish) {
				this.pageLoading = true;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			if (!this.pageLoading || this.skipNextFinish) {
				this.skipNextFinish = false;
				return;
			}
			if (clearHistoryPending) {
				this.clearHistoryPending = false;
				webView.clearHistory();
			}
			}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			this.pageLoading = false;
            
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			pageLoadOk = false;
            
		}

		// Returns true on every path, so the WebView never navigates by itself: this method either
		// hands off to another screen or reloads the URL itself. Setup-done is tested first, so it
		// wins over any later test the same URL might also match.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
			Log.v("hsc","url = " + url);
			if (webController.isCloudSetupDoneUrl(url)) {
				saveWebInfo(url);
				Intent v = new Intent();
				v.setClass(CloudSettingWeb.this, CloudSetupCompleteActivity.class);
				startActivity(v);
				finish();
				return true;
			}
			// Device-list URLs only save web info, then fall through to the normal reload below.
			if (webController.isOmgDevListUrl(url) || webController.isWappDevListUrl(url)) {
				saveWebInfo(url);
			}
			else if (webController.isCloudSetupLaterUrl(url)) {
				saveWebInfo(url);
				Intent v = new Intent();
				v.setClass(CloudSettingWeb.this, AdvGuideStorageActivity.class);
				v.putExtra("add_camera", true);
				// With CLEAR_TOP, if AdvGuideStorageActivity is already in the task, the
				// activities above it are closed.
				v.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(v);
				finish();
				return true;
			}
			else if (webController.isCloseWebViewUrl(url)) {
				finish();
				return true;
			}

			// If this link was followed while the current page was still loading, the next
			// onPageFinished is marked to be ignored.
			if (!this.pageLoading) {
				this.skipNextFinish = true;
			}
			this.pageLoading = false;
			if (url.contains("google.com")) {
				webView.getSettings()
						.setUserAgentString(
								"Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.117 Safari/537.36");
			} else {
				webView.getSettings().setUserAgentString(userAgent);
			}
			view.loadUrl(url);
			return true;
		}
	};

	WebChromeClient webChromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int newProgress) {
            
		}

		// Tapping OK resolves the alert's JsResult through cancel; the dialog is not cancelable,
		// so that button is the only way the page's script is released.
		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            
			new AlertDialog.Builder(CloudSettingWeb.this).setCancelable(false).setMessage(message)
					.setPositiveButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							result.cancel();
						}
					}).show();
			return true;
		}

		// OK maps to confirm and the neutral Cancel button to cancel, so the page's confirm() call
		// sees true or false; returning true tells the WebView this activity shows the dialog.
		@Override
		public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
            
			new AlertDialog.Builder(CloudSettingWeb.this).setCancelable(false).setMessage(message)
					.setPositiveButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							result.confirm();
						}
					}).setNeutralButton(getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							result.cancel();
						}
					}).show();
			return true;
		}
	};

	/**
	 * Every exit path, including the URL hand-offs and the close URL, goes through here and sets
	 * RESULT_OK for a caller that started this activity for a result.
	 */
	@Override
	public void finish() {
		setResult(Activity.RESULT_OK);
		super.finish();
	}

	/**
	 * An in-domain page, or one with no history, falls through without stepping back; the activity
	 * then closes only after a load error, otherwise back does nothing.
	 */
	@Override
	public void onBackPressed() {
		WebBackForwardList history = webView.copyBackForwardList();
		String url = history.getItemAtIndex(history.getCurrentIndex()).getOriginalUrl();
		if (webController.isInDomain(url)) {
		} else if (webView.canGoBack()) {
			webView.goBack();
			return;
		}
		if (pageLoadOk == false) {
			finish();
		}
	}

	@Override
	@JavascriptInterface
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		webController = JswOmgWebController.getWebController(this,getString(R.string.config_cloud_server_domain));
		initWebView();
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so onBackPressed's rules apply instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
    	    onBackPressed();
			return true;
       }
       return super.onKeyDown(keyCode, event);
    }

	private void initWebView() {
		webView = (WebView) findViewById(R.id.webview);
	}

	private void initViews() {
		configureWebView();
		showProgressDialog();
	}

	/**
	 * The launching intent must carry a loadUrl extra. The default user agent is read before any
	 * override so non-google links can be reloaded with it, and both clients are attached before
	 * loadUrl so the first page's callbacks reach them.
	 */
	private void configureWebView() {
		Bundle extra = getIntent().getExtras();
		String loadURL = extra.getString("loadUrl");
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setInitialScale(100);
		webView.setDrawingCacheEnabled(true);
		webView.clearCache(true);
		userAgent = webView.getSettings().getUserAgentString();
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		Log.v("hsc","loadURL = " + loadURL);
		webView.loadUrl(loadURL);
	}

	/**
	 * Created right after the first loadUrl in the same onCreate pass, before onPageFinished can
	 * run and dereference it; it is not cancelable, so only a finished page dismisses it.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this, android.R.style.Theme_Holo_Light_Dialog);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
	}

	private void saveWebInfo(String url) {
		webController.saveWebInfoAndLogin(url);
	}
}
