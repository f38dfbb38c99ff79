// Stand-in for the AppSdk (com.torvetia.app.sdk), the maker's own SDK, which can't be had here: a
// small working tracker, written from the extension's calls. It measures an event by keeping it
// and writing it to android.util.Log, and reports bad calls to its IAppNotifier.
package com.torvetia.app.sdk;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Measures events by counting each accepted trackEvent call and logging it, once the constructor
 * has found an "appid" in its config; otherwise the tracker is invalid. trackEvent checks
 * validity, then the event name, then a negative playhead, reporting the first failure to the
 * notifier. A valid event is dropped silently while appDisableApi(true) or suspend() holds; only
 * appInForeground clears suspend. After close(), calls report SDK_NOT_INITIALIZED.
 */
public class NielsenEventTracker {

    private static final String TAG = "NielsenEventTracker";
    private static final String METER_VERSION = "stand-in 1.0.0";
    private static final int FAILED_RECEIVE_CONFIG = 2;
    private static final int SDK_NOT_INITIALIZED = 16;
    private static final int INVALID_PARAMETERS = 18;
    private static final int NEGATIVE_PLAYHEAD = 25;

    private static volatile boolean debug = false;

    private final Context context;
    private final IAppNotifier notifier;
    private final String appId;
    private final String demographicId = UUID.randomUUID().toString();
    private int measured;
    private boolean valid;
    private boolean appDisabled;
    private boolean suspended;

    public NielsenEventTracker(Context context, JSONObject config, IAppNotifier notifier) {
        this.context = context;
        this.notifier = notifier;
        this.appId = config == null ? null : config.optString("appid", null);
        this.valid = appId != null;
        if (!valid) {
            notify(FAILED_RECEIVE_CONFIG, "config has no appid");
        }
    }

    public void trackEvent(JSONObject metadata) {
        debug("trackEvent " + metadata);
        if (!valid) {
            notify(SDK_NOT_INITIALIZED, "tracker is not initialized");
        } else if (metadata == null || !metadata.has("event")) {
            notify(INVALID_PARAMETERS, "metadata has no event name");
        } else if (metadata.optLong("playhead", 0) < 0) {
            notify(NEGATIVE_PLAYHEAD, "negative playhead " + metadata.optLong("playhead"));
        } else if (!appDisabled && !suspended) {
            measured++;
            Log.i(TAG, "measured event " + measured + " for " + appId + ": " + metadata);
        }
    }

    public boolean isValid() {
        debug("isValid");
        return valid;
    }

    public void close() {
        debug("close");
        valid = false;
    }

    public boolean getOptOutStatus() {
        debug("getOptOutStatus");
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean("optout", false);
    }

    public void appInForeground(Context context) {
        debug("appInForeground");
        suspended = false;
        Log.i(TAG, appId + ": app in foreground");
    }

    public void appInBackground(Context context) {
        debug("appInBackground");
        Log.i(TAG, appId + ": app in background");
    }

    public String getDemographicId() {
        debug("getDemographicId");
        return demographicId;
    }

    public void appDisableApi(boolean disable) {
        debug("appDisableApi " + disable);
        appDisabled = disable;
    }

    public boolean getAppDisable() {
        debug("getAppDisable");
        return appDisabled;
    }

    public String userOptOutURLString() {
        debug("userOptOutURLString");
        return appId == null ? null : "https://optout.invalid/?appid=" + URLEncoder.encode(appId, StandardCharsets.UTF_8);
    }

    public void suspend() {
        debug("suspend");
        suspended = true;
    }

    public static String getMeterVersion() {
        return METER_VERSION;
    }

    public static void setDebug(char level) {
        debug = level == 'D';
    }

    private void notify(int code, String message) {
        notifier.onAppSdkEvent(System.currentTimeMillis(), code, message);
    }

    private void debug(String call) {
        if (debug) {
            Log.d(TAG, appId + ": " + call);
        }
    }
}
