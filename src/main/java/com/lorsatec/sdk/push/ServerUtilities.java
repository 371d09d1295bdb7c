/*
 * Talks to the push server over HTTP GET and caches two things in private preferences for 24 hours
 * each: whether this app's client registration succeeded, and which device ids the server
 * confirmed. A single shared instance is used. The caller sets the server URL, and getRegID
 * records the context and phone id and requests the Firebase token. Once the static regId is
 * filled, registClient and registerAllDevice each skip their request while their cache is fresh;
 * otherwise they build a query and run it on a pooled AsyncTask whose listener parses the reply
 * and updates the cache.
 */
package com.lorsatec.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 實作 HTTP 連線的動作
 *
 */
public class ServerUtilities {

    /**
     * Base URL filled by setServerURL; getServerRequest appends "/apns.php?" and the query to it.
     */
    private String SERVER_URL = null;
    /**
     * Static, so the last server reply, or "Open dialog again" after a new token request, is
     * shared across the process.
     */
    private static String SERVER_REGISTRATION_RESULT = "Open dialog again";
    private static String RECEIVE_PUSH_MESSAGE = "Haven't receive anything !";
    private static ServerUtilities uniqInstance;
    private static final String PREFERENCES = "com.lorsatec.gcm";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME =
            "onServerExpirationTime";
    private static final String REGISTERED_ON_SERVER = "registeredOnServer";
    private static final String PROPERTY_REGISTERED_SERVER_EXPIRATION_TIME =
            "registeredServerExpirationTime";
    private static final String DID_LIST_ON_SERVER = "didListOnServer";
    private static final String TAG = "ServerUtilities";
    /**
     * Firebase token, written by PushServerRegistration's completion listener and empty until
     * then.
     */
    public static String regId = "";
    public String reg_client = null;
    public String reg_mapping = null;
    /**
     * Keeps its previous value when getRegID receives a null id, so until an id is supplied the
     * cuid parameter is empty.
     */
    private String encodeWifiMAC = "";

    /**
     * Held weakly so the singleton does not keep a context alive; every use checks for null and
     * gives up quietly.
     */
    private WeakReference<Context> weakContextRef;
    /**
     * Tests if the DID list stored as registered on the server equals the given list.
     * <p>
     * <p>
     * Get the list from shared preferences.
     */
    private boolean equalsDIDListOnServer(Context context, String didListOnDevice) {
        // True only when the stored list matches ignoring case and its 24-hour expiry is still
        // ahead. A missing expiry reads as -1, which is always in the past, so it counts as stale.
        // For example, a stored "a1,b2" checked against "A1,B2" within the day gives true, and a
        // day later gives false.
        SharedPreferences prefs = getGCMPreferences(context);
        String didListOnServer = prefs.getString(DID_LIST_ON_SERVER, null);
        Log.v(TAG, "DID list on server: " + didListOnServer);

        if (didListOnServer != null) {
            boolean equals = didListOnServer.equalsIgnoreCase(didListOnDevice);

            // Checks if the information is not stale.
            if (equals) {
                long expirationTime =
                        prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
                if (System.currentTimeMillis() > expirationTime) {
                    Log.v(TAG, "flag expired on: " + new Timestamp(expirationTime));
                    return false;
                }
            }
            return equals;

        } else {
            return false;
        }

    }

    public static synchronized ServerUtilities getInstance() {
        // Created lazily; synchronized so concurrent first calls still share one instance.
        if (uniqInstance == null) {
            uniqInstance = new ServerUtilities();
        }
        return uniqInstance;
    }

    public static String getPushMessage() {
        return RECEIVE_PUSH_MESSAGE;
    }

    public static void setPushMessage(String m) {
        RECEIVE_PUSH_MESSAGE = m;
    }

    public static String getServerRegistrationResult() {
        return SERVER_REGISTRATION_RESULT;
    }

    private static String setServerRegistrationResult(String r) {
        SERVER_REGISTRATION_RESULT = r;
        return SERVER_REGISTRATION_RESULT;
    }

    void getRegID(Context context, String CUID, OnCompleteListener<InstanceIdResult> completeListener) {
        // Must run before registClient and registerAllDevice, which read the context saved here;
        // the listener runs when Firebase's token request finishes.
        weakContextRef = new WeakReference<Context>(context);

        if (CUID != null)
            encodeWifiMAC = CUID;
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(completeListener);
        ServerUtilities.setServerRegistrationResult("Open dialog again");
    }

    //Register client key
    void registClient() {
        Log.w(TAG, "enter registClient");

        // With no token, nothing is sent and nothing is cached.
        if (regId == null || regId.equals("")) return;

        final Context context = weakContextRef.get();
        if (context == null) return;

        // A success flag stored within its 24-hour window skips the request entirely.
        if (!isRegisteredOnServer(context)) {
            // regId and the package name go in as they are, while cuid was already URL-encoded by
            // PushServerRegistration.
            reg_client = "cmd=reg_client&token=" + regId + "&appid=" + context.getPackageName() + "&alias=0&pst=gcm&cuid=" + encodeWifiMAC;
            Log.w(TAG, "reg_client = " + reg_client);
            try {
                getServerRequest(reg_client, new OnRequestTaskListener() {
                    @Override
                    public void onPostExecute(String result) {
                        Log.w(TAG, "reg_client response = " + result);
                        // Only a reply containing this phrase sets the flag; any other reply
                        // leaves it unset, so the next call tries again.
                        if (result.contains("Success to register")) {
                            Log.v(TAG, "Success to register on server");
                            Context context = weakContextRef.get();
                            if (context == null) return;
                            setRegisteredOnServer(context, true);
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void setDIDListOnServer(Context context, String didList) {
        final SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DID_LIST_ON_SERVER, didList);
        // Set the flag's expiration date
        long expirationTime = System.currentTimeMillis() + 86400000L;
        Log.v(TAG, "Setting setDIDListOnServer status until " +
                new Timestamp(expirationTime));
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        editor.apply();
    }

    //Register mapping with pairs
    boolean registerAllDevice(String did, String alias) {
        // Returns false when there is no token or context, or when starting the request throws
        // IOException, and true otherwise, including when the request is skipped. It says nothing
        // about the server reply, which arrives later.
        if (regId == null || regId.equals("")) return false;

        final Context context = weakContextRef.get();
        if (context == null) return false;

        // The mapping is sent only when did differs from the cached list or that cache has
        // expired.
        if (!equalsDIDListOnServer(context, did)) {
            reg_mapping = "cmd=reg_mapping&token=" + regId + "&did=" + did + "&appid=" + context.getPackageName() + "&alias=" + alias + "&pst=gcm&cuid=" + encodeWifiMAC;
            Log.w(TAG, "reg_mapping = " + reg_mapping);
            try {
                getServerRequest(reg_mapping, new OnRequestTaskListener() {
                    @Override
                    public void onPostExecute(String result) {
                        Log.w(TAG, "reg_mapping response = " + result);
                        // An empty reply leaves the cache untouched.
                        if (!result.equals("")) {
                            Context context = weakContextRef.get();
                            if (context == null) return;

                            // The regex matches the literal marker "[service]", and the text
                            // before the first marker is ignored. A reply with no marker yields
                            // one element and stores an empty list; a reply made only of markers
                            // yields an empty array and changes nothing.
                            String[] dids = result.split("\\[service]");
                            Log.v(TAG, "dids.length = " + dids.length);
                            if (dids.length < 1) return;
                            if (dids.length == 1) {
                                setDIDListOnServer(context, "");
                                return;
                            }

                            // collect the DIDs whose mapping succeeded
                            StringBuilder didList = new StringBuilder();
                            // Each segment reporting success contributes the text between
                            // "Device(" and the next ")". For "x[service]Device(A1) mapping is
                            // OK[service]Device(B2) mapping is OK" the stored list is "A1,B2".
                            for (int i = 1; i < dids.length; i++) {
                                String service = dids[i];
                                if (service.contains("mapping is OK")) {
                                    int start = service.indexOf("Device(");
                                    if (start != -1) {
                                        didList.append(service, start + 7, service.indexOf(")", start));
                                        if (i != dids.length - 1) {
                                            didList.append(",");
                                        }
                                    }
                                }
                            }
                            Log.v(TAG, "didListOnServer = " + didList);
                            setDIDListOnServer(context, didList.toString());
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * The given listener is called from doInBackground, so reply handling runs on the pool thread
     * rather than the main thread; the task's own onPostExecute does nothing.
     */
    public class RequestTask extends AsyncTask<String, String, String> {
        OnRequestTaskListener listener;

        RequestTask(OnRequestTaskListener l) {
            listener = l;
        }

        //TimeConsuming job at background
        @Override
        protected String doInBackground(String... uri) {
            // Only uri[0] is used. The listener is called only when the response has an entity;
            // after an exception, the error text becomes the return value, which nothing reads.
            String result = null;
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpGet httpGet = new HttpGet(uri[0]);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();

                if (httpEntity != null) {
                    result = EntityUtils.toString(httpEntity, "utf-8");

                    ServerUtilities.setServerRegistrationResult(result);
                    listener.onPostExecute(result);
                    Log.w(TAG, "result:" + result);
                }

            } catch (Exception e) {
                result = e.toString();
            } finally {
                // Runs on both success and failure, releasing the connections of this one-off
                // client.
                httpClient.getConnectionManager().shutdown();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

    }

    /**
     * Tests if the device has already been registered on the server.
     * <p>
     * <p>
     * Get the flag from shared preferences.
     *
     * @return {@code true} if the device is registered, {@code false} otherwise.
     */
    private boolean isRegisteredOnServer(Context context) {
        // An expired entry returns false even when the flag is true, and a missing expiry reads as
        // -1, so it is always treated as expired.
        final SharedPreferences prefs = getGCMPreferences(context);
        boolean isRegisteredOnServer =
                prefs.getBoolean(REGISTERED_ON_SERVER, false);
        Log.v(TAG, "Is registered on server: " + isRegisteredOnServer);

        // Checks if the information is not stale.
        long expirationTime =
                prefs.getLong(PROPERTY_REGISTERED_SERVER_EXPIRATION_TIME, -1);
        if (System.currentTimeMillis() > expirationTime) {
            Log.v(TAG, "flag expired on: " + new Timestamp(expirationTime));
            return false;
        }

        return isRegisteredOnServer;
    }

    /**
     * Gets the application's SharedPreferences.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    //	Basic function: get response from server
    private void getServerRequest(String query, OnRequestTaskListener l) throws IOException {
        // The query is appended as is, so callers must encode values themselves.
        // THREAD_POOL_EXECUTOR lets requests run in parallel, so the reg_client and reg_mapping
        // replies can arrive in either order.
        String requestURL = SERVER_URL + "/apns.php?" + query;
        RequestTask rTask = new RequestTask(l);
        rTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestURL);
    }

    /**
     * Sets SERVER_URL prefix
     */
    void setServerURL(String url) {
        // the push server stand-in on this machine when the setting is given
        String base = System.getProperty("push.server.url", "");
        // A non-empty push.server.url system property takes precedence over the argument; when the
        // property is unset, the empty default selects url.
        SERVER_URL = base.isEmpty() ? url : base;
    }

    /**
     * Sets whether the device was successfully registered on the server.
     *
     * @param context   The application context.
     * @param flag      {@code true} whether the devices was registered on the server or
     *                  not.
     */
    void setRegisteredOnServer(Context context, boolean flag) {
        // Stores the flag with an expiry 24 hours from now; isRegisteredOnServer ignores the flag
        // once that time has passed.
        final SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(REGISTERED_ON_SERVER, flag);
        // Set the flag's expiration date
        long expirationTime = System.currentTimeMillis() + 86400000L;
        Log.v(TAG, "Setting setRegisteredOnServer status until " +
                new Timestamp(expirationTime));
        editor.putLong(PROPERTY_REGISTERED_SERVER_EXPIRATION_TIME, expirationTime);
        editor.apply();
    }

    /**
     * Receives one request's reply text, called on the worker thread by RequestTask.
     */
    private interface OnRequestTaskListener {
        void onPostExecute(String result);
    }
}
