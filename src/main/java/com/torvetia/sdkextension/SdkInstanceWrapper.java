/*
 * Wraps one NielsenEventTracker together with a queue of track calls made before the tracker
 * exists. A local instance counts as configured from the start; a remote one built without config
 * waits until receivedRemoteConfig supplies context and configuration, then builds the tracker and
 * replays the queue in order. It also acts as the tracker's notifier, turning AppSdk error codes
 * into extension error events through ExtensionLogNotifier. The wrapper has no locking of its own;
 * SdkInstanceManager calls receivedRemoteConfig and close under its mutex.
 */
package com.torvetia.sdkextension;

import android.content.Context;

import com.torvetia.app.sdk.IAppNotifier;
import com.torvetia.app.sdk.NielsenEventTracker;

import java.io.Closeable;
import java.util.ArrayList;

import org.json.JSONObject;

class SdkInstanceWrapper implements Closeable, IAppNotifier{

    public static int InstanceTypeLocal = 1;
    public static int InstanceTypeRemote = 2;

    private int instanceType;
    /**
     * Once this is true, receivedRemoteConfig does nothing; it is set from the start for local
     * instances and whenever a tracker is built.
     */
    private boolean isConfigReceived;

    private String sdkId;

    private ArrayList<JSONObject> cachedApiCalls;

    private NielsenEventTracker sdkInstance;

    private final String TAG = this.getClass().getName();


    /**
     * trackEvent applies this upper bound to the queue; cacheApiCall adds without checking it.
     */
    private int API_CACHING_THRESHOLD = 60;

    public SdkInstanceWrapper(JSONObject config, Context cntx, int instanceType, String sdkId) {

        this.instanceType = instanceType;
        this.cachedApiCalls = new ArrayList<JSONObject>();
        this.sdkId = sdkId;
        this.isConfigReceived = false;

        // A local instance is marked configured even when config or context is null, so
        // receivedRemoteConfig will not build a tracker for it later.
        if(instanceType == SdkInstanceWrapper.InstanceTypeLocal) {
            this.isConfigReceived = true;
        }

        // A remote instance given both config and context builds its tracker now and ignores later
        // remote configuration.
        if(config != null && cntx != null) {
            this.sdkInstance = new NielsenEventTracker(cntx, config, this);
            this.isConfigReceived = true;
            LogManager.d(TAG,"Created sdk instance with id "+this.sdkId);
        }

    }


    public void cacheApiCall(JSONObject trackEventData) {

        if(trackEventData != null) {
            cachedApiCalls.add(trackEventData);
            LogManager.d(TAG,"Caching track event "+trackEventData);
        }
    }

    @Override
    public void close() {
        try {
            LogManager.d(TAG,"Closing sdk instance");

            // Queued calls are replayed before the tracker is closed so they still reach it; with
            // no tracker the queue is left as is.
            if(sdkInstance != null && cachedApiCalls.size() > 0) {
                for(JSONObject event:cachedApiCalls) {
                    sdkInstance.trackEvent(event);
                }
                cachedApiCalls.clear();
            }

            if (sdkInstance != null && sdkInstance.isValid()) {
                sdkInstance.close();
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Exception while closing sdk instance "+ex.getLocalizedMessage());
        }
    }


    public boolean isValid() {
        boolean result = false;
        if(sdkInstance != null) {
            result = sdkInstance.isValid();
        }

        LogManager.d(TAG,"sdk instance isValid() :"+result);

        return result;
    }



    public void trackEvent(JSONObject metaData) {
        if(sdkInstance != null) {
            sdkInstance.trackEvent(metaData);
            LogManager.d(TAG,"processed trackEvent() with metadata :"+metaData);
        } else {
            LogManager.d(TAG,"trackEvent:: sdkInstance is null hence caching api call with metadata :"+metaData);

            // Once 60 calls are queued, further calls are dropped, leaving only the debug log
            // above.
            if(cachedApiCalls.size() < API_CACHING_THRESHOLD) {
                cachedApiCalls.add(metaData);
            }
        }
    }

    public void receivedRemoteConfig(Context cntx, JSONObject config) {
        if(this.instanceType == SdkInstanceWrapper.InstanceTypeRemote && !this.isConfigReceived) {
            LogManager.d(TAG,"received remote config:"+config);

            // With a null context or config nothing changes, so a later call with both can still
            // build the tracker.
            if(cntx != null && config != null) {
                this.sdkInstance = new NielsenEventTracker(cntx, config, this);
                this.isConfigReceived = true;

                if(cachedApiCalls.size() > 0) {
                    // Replay keeps insertion order, and the queue is cleared afterwards so close
                    // does not send the same calls again.
                    for(JSONObject event:cachedApiCalls) {
                        LogManager.d(TAG,"received remote config and processing cached track events now");
                        this.sdkInstance.trackEvent(event);
                    }
                    cachedApiCalls.clear();
                }
            }
        }
    }


    public NielsenEventTracker getSdkInstance() {
        return sdkInstance;
    }

    public int getInstanceType() {
        return instanceType;
    }

    @Override
    public void onAppSdkEvent(long timeStamp, int code, String message) {
        LogManager.w(TAG, "Received error from AppSdk code :"+ code + " message:"+message);

        // Codes not listed are only logged as a warning. For example, code 25
        // (ERROR_CODE_FAILED_NEGATIVE_PLAYHEAD) is reported as
        // NielsenAppSDKErrorCodeIncorrectMetadata with the AppSdk message and this wrapper's
        // sdkId.
        switch (code) {
            case Constants.ERROR_CODE_FAILED_RECEIVE_CONFIG:
            case Constants.ERROR_CODE_FAILED_PROCESS_ID3:
            case Constants.ERROR_CODE_FAILED_PROCESS_METADATA:
            case Constants.ERROR_CODE_FAILED_PROCESS_PLAYHEAD:
            case Constants.ERROR_CODE_FAILED_PROCESS_STOP:
            case Constants.ERROR_CODE_INVALID_STATE: {

                // Configuration, ID3, metadata, playhead, stop and invalid-state failures are all
                // reported as an internal error.
                ExtensionLogNotifier.getInstance().createErrorLogEvent(NielsenSdkExtension.NielsenAppSDKErrorCodeInternalError, message, this.sdkId);
            }
            break;

            case Constants.ERROR_CODE_FAILED_PARSING_PLAY:
            case Constants.ERROR_CODE_FAILED_PARSING_METADATA:
            case Constants.ERROR_CODE_FAILED_NEGATIVE_PLAYHEAD:{

                ExtensionLogNotifier.getInstance().createErrorLogEvent(NielsenSdkExtension.NielsenAppSDKErrorCodeIncorrectMetadata, message, this.sdkId);
            }
            break;

            case Constants.ERROR_CODE_SDK_NOT_INITIALIZED:{

                ExtensionLogNotifier.getInstance().createErrorLogEvent(NielsenSdkExtension.NielsenAppSDKErrorCodeNotInitialised, message, this.sdkId);
            }
            break;

            case Constants.ERROR_CODE_INVALID_PARAMETERS:{

                ExtensionLogNotifier.getInstance().createErrorLogEvent(NielsenSdkExtension.NielsenAppSDKErrorCodeInvalidParameters, message, this.sdkId);
            }
            break;


        }
    }


    public boolean canAcceptTrackEvent() {
        boolean result = true;

        // This refuses only for a remote instance still lacking a tracker whose queue has reached
        // exactly API_CACHING_THRESHOLD; a local instance always accepts.
        if(this.getInstanceType() == SdkInstanceWrapper.InstanceTypeRemote && sdkInstance == null && cachedApiCalls.size() == API_CACHING_THRESHOLD) {
            result = false;
            LogManager.w(TAG,"Can not accept more track events as remote config is not received yet");
        }
        return result;
    }
}
