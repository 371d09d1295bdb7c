/*
 * Stand-in for the rate-dialog library (an outside library not served as a jar; its "rate" button
 * opens an app store). Counts launches in the app's preferences and shows a plain AlertDialog with
 * rate / later / never once the launch count is reached, or at once when forced. Only the members
 * the app calls.
 */
package b.b.c.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class a_2 {
	private static a_2 instance;
	private final SharedPreferences prefs;
	private g storeType = g.GOOGLEPLAY;
	private int launchTimes = 10;
	private int remindInterval = 5;
	private boolean debug;
	private boolean cancelable;
	private boolean force;
	private int titleRes, messageRes, laterRes, neverRes, okRes;

	private a_2(Context context) {
		prefs = context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
	}

	/** The single instance. */
	public static a_2 a(Context context) {
		if (instance == null)
			instance = new a_2(context.getApplicationContext());
		return instance;
	}

	/** Store the rate button opens. */
	public a_2 a(g type) { storeType = type; return this; }
	/** Launches before the first showing. */
	public a_2 a(int times) { launchTimes = times; return this; }
	/** Launches after "later" before the next showing. */
	public a_2 c(int times) { remindInterval = times; return this; }
	/** A new version code starts counting again. */
	public a_2 h(int versionCode) {
		if (prefs.getInt("version", versionCode) != versionCode)
			prefs.edit().putInt("launches", 0).putBoolean("never", false).apply();
		prefs.edit().putInt("version", versionCode).apply();
		return this;
	}
	/** Show at every launch. */
	public a_2 c(boolean on) { debug = on; return this; }
	public a_2 b(boolean on) { cancelable = on; return this; }
	/** Show at the next call regardless of the counts. */
	public a_2 a(boolean on) { force = on; return this; }
	public a_2 g(int res) { titleRes = res; return this; }
	public a_2 b(int res) { messageRes = res; return this; }
	public a_2 d(int res) { laterRes = res; return this; }
	public a_2 e(int res) { neverRes = res; return this; }
	public a_2 f(int res) { okRes = res; return this; }

	/** Counts this launch (unless forced) and shows the dialog when its conditions are met. */
	public static boolean a(final Activity activity, boolean forceShow) {
		final a_2 r = a(activity);
		int launches = r.prefs.getInt("launches", 0);
		if (!forceShow && !r.force)
			r.prefs.edit().putInt("launches", ++launches).apply();
		boolean due = !r.prefs.getBoolean("never", false) && launches >= r.launchTimes;
		if (!(forceShow || r.force || r.debug || due))
			return false;
		new AlertDialog.Builder(activity).setTitle(r.titleRes).setMessage(r.messageRes).setCancelable(r.cancelable)
				.setPositiveButton(r.okRes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						r.prefs.edit().putBoolean("never", true).apply();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				}).setNeutralButton(r.laterRes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						r.prefs.edit().putInt("launches", r.launchTimes - r.remindInterval).apply();
					}
				}).setNegativeButton(r.neverRes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						r.prefs.edit().putBoolean("never", true).apply();
					}
				}).show();
		return true;
	}
}
