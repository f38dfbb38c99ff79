/*
 * Keeps a registry of SdkInstanceWrapper objects keyed by generated identifiers, so callers create
 * a tracker once and then refer to it by id. After construction, all map and counter access
 * happens under sdkInstanceMutex. Remote configuration is forwarded only to remote wrappers still
 * waiting for a tracker, which then replay their cached calls. close shuts down every wrapper and
 * resets the counter, and getInstance gives one shared manager created on first use.
 */
package com.torvetia.sdkextension;

import android.content.Context;

import java.io.Closeable;
import java.util.HashMap;

import org.json.JSONObject;

class SdkInstanceManager implements Closeable {



    private HashMap<String, SdkInstanceWrapper> sdkInstances = null;
    private final String SDK_INSTANCE_ID = "sdk_identifier_";

    /**
     * This is the next suffix for generated identifiers; it only grows until close resets it to
     * zero.
     */
    private int INSTANCE_NO;

    private Object sdkInstanceMutex = new Object();

    private String TAG = this.getClass().getName();


    public SdkInstanceManager() {
        sdkInstances = new HashMap<String, SdkInstanceWrapper>();

        INSTANCE_NO = 0;
    }


    /**
     * To create an instance of Nielsen Sdk depending on type local or remote
     * @return String
     */
    public String createInstance(JSONObject config, Context cntx, int type) {
        String id = null;

        synchronized (sdkInstanceMutex) {
            // Ids run "sdk_identifier_0", "sdk_identifier_1" and so on; because close resets the
            // counter, an id handed out before close can be issued again afterwards.
            id = SDK_INSTANCE_ID+INSTANCE_NO;
            SdkInstanceWrapper instancewrapper = new SdkInstanceWrapper(config, cntx, type, id);
            sdkInstances.put(id, instancewrapper);
            INSTANCE_NO++;
            LogManager.d(TAG,"Sdk Instance created with identifier "+id);
        }

        return id;
    }


    /**
     * To delete an instance of Nielsen Sdk depending on sdkID
     * @return boolean
     */
    public boolean deleteInstance(String id) {
        boolean result = false;

        synchronized (sdkInstanceMutex) {
            if(id != null && sdkInstances.containsKey(id)) {
                SdkInstanceWrapper appSdk = sdkInstances.get(id);
                // The wrapper is closed before removal so its cached calls are replayed into its
                // tracker, if it has one, before that tracker is shut down.
                appSdk.close();
                sdkInstances.remove(id);
                result = true;
                LogManager.d(TAG,"Sdk Instance deleted with identifier "+id);
            }
        }

        // The result is false for a null or unknown id, which leaves the map untouched.
        return result;
    }


    /**
     *
     * @param id
     * @return SdkInstanceWrapper
     */
    public SdkInstanceWrapper getSdkInstance(String id) {
        SdkInstanceWrapper result = null;

        synchronized (sdkInstanceMutex) {
            if(id != null && sdkInstances != null && sdkInstances.containsKey(id)) {
                result = sdkInstances.get(id);
            }
        }

        // This log runs outside the lock; the result is null when the id is null or unregistered.
        LogManager.d(TAG,"Get sdk Instance for identifier "+id+" is "+result);

        return result;
    }


    @Override
    public void close() {
        try {
            synchronized (sdkInstanceMutex) {
                for (SdkInstanceWrapper tracker : sdkInstances.values()) {
                    tracker.close();
                }

                sdkInstances.clear();
                INSTANCE_NO = 0;
            }
            LogManager.d(TAG,"sdk Instance manager closed ");
        } catch (Exception ex) {
            LogManager.e(TAG,"Exception while closing sdk Instance manager: " + ex.getLocalizedMessage());
        }
    }


    public void receivedRemoteConfig(Context cntx, JSONObject config) {
        try {
            LogManager.d(TAG, "received remote config:" + config);
            synchronized (sdkInstanceMutex) {
                for (SdkInstanceWrapper tracker : sdkInstances.values()) {
                    // Local wrappers and wrappers that already have a tracker are skipped, so a
                    // repeated remote configuration does not replace a running tracker.
                    if(tracker.getInstanceType() == SdkInstanceWrapper.InstanceTypeRemote && tracker.getSdkInstance() == null) {
                        tracker.receivedRemoteConfig(cntx, config);
                    }
                }
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Exception in receivedRemoteConfig() : "+ex.getLocalizedMessage());
        }
    }



    //Method to get the singleton instance
    public static SdkInstanceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    //Singleton holder
    private static class SingletonHolder {
        private static final SdkInstanceManager INSTANCE = new SdkInstanceManager();

    }



}
