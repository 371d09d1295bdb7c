/*
 * Runs the cloud-storage web flow in a WebView loaded from the intent's loadUrl extra, hiding a
 * spinner once a page finishes. The WebViewClient checks each followed link against the web
 * controller: setup-done opens CloudSetupCompleteActivity, the setup-later URL returns to
 * ActivityMain with add_camera set, the close URL finishes, device-list URLs save web info, and
 * everything else is reloaded in place with a host-dependent user agent. JavaScript alert and
 * confirm become native dialogs. Back steps through off-domain WebView history and otherwise asks,
 * in a confirmation dialog, whether to leave for ActivityMain.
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
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.velvalia.main.ActivityMain;
import com.smartwares.smartwaresview.gcm.R;

public class CloudStorageWeb extends Activity {
	private WebView webView;
	private String userAgent;
	private ProgressDialog progressDialog = null;
	private JswOmgWebController webController;

	private WebViewClient webViewClient = new WebViewClient() {

		private Boolean clearHistoryPending = false;
		// Set by onPageFinished, cleared by onPageStarted and by each reloaded link.
		private Boolean pageLoading = false;
		// Makes onPageFinished ignore exactly one finish event after a link was intercepted
		// mid-load.
		private Boolean skipNextFinish = false;

		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		}

		// Worked case: link A is intercepted while page P is still loading, which sets
		// skipNextFinish; the next finish only clears that flag, and the spinner is dismissed on
		// the finish after it.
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

		// Returns true on every path, so all navigation goes through this method. Only OMG
		// device-list URLs are recognised here, and setup-later leads to ActivityMain.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("hsc","url = " + url);
			if (webController.isCloudSetupDoneUrl(url)) {
				saveWebInfo(url);
				Intent v = new Intent();
				v.setClass(CloudStorageWeb.this, CloudSetupCompleteActivity.class);
				startActivity(v);
				finish();
				return true;
			}
			if (webController.isOmgDevListUrl(url)) {
				saveWebInfo(url);
			}
			else if (webController.isCloudSetupLaterUrl(url)) {
				saveWebInfo(url);
				Intent v = new Intent();
				v.setClass(CloudStorageWeb.this, ActivityMain.class);
				v.putExtra("add_camera", true);
				v.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(v);
				finish();
				return true;
			}
			else if (webController.isCloseWebViewUrl(url)) {
				finish();
				return true;
			}

			// The link arrived before the current page finished, so the next finish event is
			// ignored.
			if (!this.pageLoading) {
				this.skipNextFinish = true;
			}
			this.pageLoading = false;
			// contains matches anywhere in the URL, so a google.com address inside a query string
			// also switches to the fixed desktop agent.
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
		
		// Load errors are not tracked here; onBackPressed in this activity does not depend on
		// them.
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
            
		}
	};

	WebChromeClient webChromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int newProgress) {
		}

		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
			// Tapping OK resolves the alert's JsResult through cancel; with setCancelable(false)
			// that button is the only way to resolve it.
			new AlertDialog.Builder(CloudStorageWeb.this).setCancelable(false).setMessage(message)
					.setPositiveButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							result.cancel();
						}
					}).show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
			// The page's confirm() sees true on OK and false on the neutral Cancel button.
			new AlertDialog.Builder(CloudStorageWeb.this).setCancelable(false).setMessage(message)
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
	 * An off-domain page with history steps back; an in-domain page, or one with nothing to go
	 * back to, shows the exit dialog with the intent's exitString extra, or the literal exit when
	 * that extra is absent.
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
		Bundle extra = getIntent().getExtras();
		showExitDialog(extra.getString("exitString","exit"));
	}

	@Override
	@JavascriptInterface
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and the no-title feature are set before setContentView, which
		// requestWindowFeature requires; webController must exist before the first load triggers
		// client callbacks.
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
		// The back key is consumed and sent to onBackPressed, so it never reaches the default
		// finish.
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
	 * Reads loadUrl from the launching intent's extras; the default agent captured here is what
	 * non-google links are reloaded with.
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
	 * Built after configureWebView starts loading, within the same onCreate pass; onPageFinished
	 * relies on it being non-null.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this, android.R.style.Theme_Holo_Light_Dialog);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
	}
	
	private void showExitDialog(String exitString){
		SpannableStringBuilder ssb = new SpannableStringBuilder() ;
		SpannableString ss = new SpannableString(exitString) ;
		// The span colours the whole message opaque black, from index 0 to exitString.length().
		ss.setSpan(new ForegroundColorSpan(0xff000000), 0, exitString.length(), 0) ;
		ssb.append(ss) ;
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(CloudStorageWeb.this, R.style.AlertDialogCustom))
		.setMessage(ss)
		.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes opens ActivityMain with add_camera set and CLEAR_TOP; this activity does not
				// call finish here.
				Intent intent = new Intent();
				intent.setClass(CloudStorageWeb.this, ActivityMain.class);
				intent.putExtra("add_camera", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		})
		.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
			// No does nothing beyond the dialog's own dismissal, leaving the user on the current
			// page.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create();
		// Both cancel routes are off, so only Yes or No closes the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		// Button colours and message gravity are applied after show(), once the dialog's views
		// exist; the null checks skip a button that is not there.
		int color = getResources().getColor(R.color.light_blue);
		Button buttonOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (null != buttonOk) {
			buttonOk.setTextColor(color);
			buttonOk.invalidate();
		}
		Button buttonNo = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (null != buttonNo) {
			buttonNo.setTextColor(color);
			buttonNo.invalidate();
		}
		TextView text = (TextView) dialog.findViewById(android.R.id.message);
		text.setGravity(Gravity.CENTER);
	}

	private void saveWebInfo(String url) {
		webController.saveWebInfoAndLogin(url);
	}
}
