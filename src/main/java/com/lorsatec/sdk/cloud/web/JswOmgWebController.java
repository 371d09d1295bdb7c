/*
 * Handles the cloud account flow. The URL getters build the web pages' addresses, and the is...Url
 * checks spot when navigation reaches one of the service's end pages. saveWebInfoAndLogin then
 * stores the account and token from that URL, and login signs in with them. getDIDStatus and
 * getDriveObject ask which drive the current DID is bound to. Network calls run on new threads
 * through request and report back on the main thread. name, did and password are plain fields that
 * must be set before a call and are read when it starts.
 */
package com.lorsatec.sdk.cloud.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorsatec.sdk.cloud.drive.DriveObject;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the cloud web service: the account is signed in through its web pages (the page that
 * ends the set-up hands back account and token in its URL, see saveWebInfoAndLogin), the API tells
 * which drive a DID is bound to. One instance per process; the server base is the system property
 * "cloud.web.base" when set, else the domain given first.
 */
public class JswOmgWebController {
    private static final String TAG = "JswOmgWebController";
    private static JswOmgWebController instance = null;

    private final Context context;
    private final String domain;
    /**
     * Callbacks are posted here so listeners run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnOmgWebListener listener = null;
    private String name = "";
    private String did = "";
    private String password = "";
    /**
     * volatile because the login thread writes it while isLogined is read from other threads.
     */
    private volatile boolean logined = false;

    private JswOmgWebController(Context context, String domain) {
        // Keeps the application context, so the single instance holds no Activity.
        this.context = context.getApplicationContext();
        this.domain = domain;
    }

    private String getBaseUrl() {
        String base = System.getProperty("cloud.web.base", "");
        if (base.isEmpty()) {
            base = domain.startsWith("http") ? domain : "https://" + domain;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /**
     * synchronized so concurrent first calls create only one instance. Later calls ignore their
     * context and domain.
     */
    public static synchronized JswOmgWebController getWebController(Context context, String domain) {
        if (instance == null) {
            instance = new JswOmgWebController(context, domain);
        }
        return instance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setListener(OnOmgWebListener listener) {
        this.listener = listener;
    }

    public boolean isLogined() {
        return logined;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("JswOmgWeb", Context.MODE_PRIVATE);
    }

    /**
     * Signs in with the account saved from the web pages; the listener hears the result on the
     * main thread.
     */
    public void login() {
        // Read on the calling thread before the worker starts. An account just committed by
        // saveWebInfoAndLogin is therefore already visible.
        final String account = getPreferences().getString("account", null);
        final String token = getPreferences().getString("token", null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing account or token counts as a wrong id or password, and no request is
                // sent. No answer gives HTTP_FAIL. Otherwise the "result" code maps through
                // toFailEnum, with 10000 used when the code is missing.
                JswOmgWebFailEnum result = JswOmgWebFailEnum.WRONG_ID_OR_PASSWORD;
                if (account != null && token != null) {
                    JSONObject resp = request("/api/login?account=" + Uri.encode(account) + "&token=" + Uri.encode(token));
                    result = resp == null ? JswOmgWebFailEnum.HTTP_FAIL : toFailEnum(resp.optInt("result", 10000));
                }
                // Set on the worker thread before the callback is posted, so isLogined is already
                // current when the listener runs.
                logined = result == JswOmgWebFailEnum.SUCCESS;
                final JswOmgWebFailEnum r = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // listener is read when the posted task runs, so the listener in place at
                        // that moment is the one notified.
                        if (listener == null) {
                            return;
                        }
                        if (r == JswOmgWebFailEnum.SUCCESS) {
                            listener.onLoginSuccess();
                        } else {
                            listener.onLoginFail(r);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Searches the enum values for a matching type code; a code that no value has becomes FAIL.
     */
    private static JswOmgWebFailEnum toFailEnum(int code) {
        for (JswOmgWebFailEnum e : JswOmgWebFailEnum.values()) {
            if (e.getType() == code) {
                return e;
            }
        }
        return JswOmgWebFailEnum.FAIL;
    }

    /**
     * Keeps the account and token that a set-up page passed in its URL, then signs in.
     */
    public void saveWebInfoAndLogin(String url) {
        Uri uri = Uri.parse(url);
        String account = uri.getQueryParameter("account");
        String token = uri.getQueryParameter("token");
        // If either parameter is missing, the previously stored pair stays and login still runs
        // with it.
        if (account != null && token != null) {
            // commit writes synchronously, so login reads the new values.
            getPreferences().edit().putString("account", account).putString("token", token).commit();
        }
        login();
    }

    /**
     * status 0: bound (didStatus holds drive and tokens), -1: not bound, -2: no answer.
     */
    public void getDIDStatus(final OnGetDIDStatusListener l) {
        // did is copied now, so a later setDid does not change which DID is asked about.
        final String forDid = did;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject resp = request("/api/did_status?did=" + Uri.encode(forDid));
                // A missing result code counts as no answer (-2), the same as a failed request.
                final int status = resp == null ? -2 : resp.optInt("result", -2);
                final DIDStatus didStatus = new DIDStatus();
                // resp is read only on status 0; in every other case the listener gets an empty
                // DIDStatus.
                if (status == 0) {
                    didStatus.setDriveType(resp.optInt("drive_type"));
                    didStatus.setAccessToken(resp.optString("access_token"));
                    didStatus.setRefreshToken(resp.optString("refresh_token"));
                    didStatus.setExpireDate(resp.optString("expire_date"));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onResponse(status, didStatus);
                    }
                });
            }
        }).start();
    }

    /**
     * The drive the DID is bound to (drive type 1 Google Drive, 2 Dropbox) with its token; the
     * binding type is DriveObject.DID_UNBIND when not bound, NO_NETWORK_CONNECTION without answer.
     */
    public void getDriveObject(final OnGetDriveObjectListener l) {
        final String forDid = did;
        getDIDStatus(new OnGetDIDStatusListener() {
            @Override
            public void onResponse(int status, DIDStatus didStatus) {
                DriveObject object = new DriveObject();
                object.setDid(forDid);
                if (status == 0) {
                    object.setBindingType(DriveObject.DID_BIND);
                    // Any drive type other than 1 is reported as Dropbox. The refresh token, not
                    // the access token, becomes the drive token.
                    object.setBindingDrive(didStatus.getDriveType() == 1 ? "GoogleDrive" : "Dropbox");
                    object.setDriveToken(didStatus.getRefreshToken());
                } else {
                    // Status -1 means unbound; -2 and any other non-zero code are reported as no
                    // network connection.
                    object.setBindingType(status == -1 ? DriveObject.DID_UNBIND : DriveObject.NO_NETWORK_CONNECTION);
                }
                l.onResponse(object);
            }
        });
    }

    /**
     * Sends the camera's new name and password to the account's device list.
     */
    public void editDid() {
        // The path is built from the current fields on the calling thread. The answer is
        // discarded, so the caller gets no result.
        final String path = "/api/edit_did?account=" + Uri.encode(getPreferences().getString("account", ""))
                + "&token=" + Uri.encode(getPreferences().getString("token", "")) + "&did=" + Uri.encode(did)
                + "&name=" + Uri.encode(name) + "&password=" + Uri.encode(password);
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(path);
            }
        }).start();
    }

    /**
     * GETs the base URL plus path with 10-second connect and read timeouts and parses the whole
     * body as a JSON object. Any failure gives null, including a status of 400 or above
     * (getInputStream throws) or a body that is not JSON.
     */
    private JSONObject request(String path) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; with a 4096-byte buffer it does not return
            // 0.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "request " + path + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String deviceQuery() {
        // Uri.encode escapes each value, so an & or = inside a name does not split the query.
        return "did=" + Uri.encode(did) + "&name=" + Uri.encode(name) + "&password=" + Uri.encode(password);
    }

    /** Sign-in page that goes on to the cloud storage set-up of the camera. */
    public String getCloudServiceLoginUrl() {
        return getBaseUrl() + "/web/login?" + deviceQuery();
    }

    /** Sign-in page that goes on to the camera's cloud settings. */
    public String getAdvSettingLoginUrl() {
        return getBaseUrl() + "/web/login?" + deviceQuery() + "&next=setting";
    }

    /** Sign-in page of the app variant of the pages. */
    public String getWappAdvSettingLoginUrl() {
        return getBaseUrl() + "/wapp/login?" + deviceQuery();
    }

    /** Device list of the signed-in account (app variant). */
    public String getWappDevListUrl() {
        return getBaseUrl() + "/wapp/devlist?" + deviceQuery() + "&account="
                + Uri.encode(getPreferences().getString("account", "")) + "&token="
                + Uri.encode(getPreferences().getString("token", ""));
    }

    public boolean isInDomain(String url) {
        if (url == null || !url.startsWith(getBaseUrl())) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String baseHost = Uri.parse(getBaseUrl()).getHost();
        return uri.getUserInfo() == null && baseHost != null && baseHost.equalsIgnoreCase(uri.getHost());
    }

    private boolean isPage(String url, String page) {
        // Compares only the path, so "/web/done?x=1" still matches "/web/done".
        return isInDomain(url) && Uri.parse(url).getPath().equals(page);
    }

    public boolean isCloudSetupDoneUrl(String url) {
        return isPage(url, "/web/done");
    }

    public boolean isCloudSetupLaterUrl(String url) {
        return isPage(url, "/web/later");
    }

    public boolean isCloseWebViewUrl(String url) {
        return isPage(url, "/web/close");
    }

    public boolean isOmgDevListUrl(String url) {
        return isPage(url, "/web/devlist");
    }

    public boolean isWappDevListUrl(String url) {
        return isPage(url, "/wapp/devlist");
    }
}
