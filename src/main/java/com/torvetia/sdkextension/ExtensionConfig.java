/*
 * Holds one shared JSON configuration and extracts the entries whose keys contain the
 * "nielsenappsdkextension." prefix, returning them with the prefix removed; until setJsonData is
 * called the extraction yields null.
 */
package com.torvetia.sdkextension;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class ExtensionConfig {

    static final String TAG = "ExtensionConfig";

    //Key constant
    private final String APPSDK_CONFIG_KEY = "nielsenappsdkextension.";

    private JSONObject mJsonData;


    //Method to get the singleton instance
    public static ExtensionConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private ExtensionConfig() {

    }

    //Singleton holder
    private static class SingletonHolder {
        private static final ExtensionConfig INSTANCE = new ExtensionConfig();

    }


    public void setJsonData(JSONObject mData) {
        mJsonData = mData;
    }

    /*
     * Get extension config values
     *
     */
    JSONObject getAppSdkConfig() {
        // This is null only when no data was set; data without any matching keys gives an empty
        // object.
        JSONObject result = null;

        if(mJsonData != null) {

            try
            {
                result = new JSONObject();
                Iterator<String> iter = mJsonData.keys();
                while (iter.hasNext())
                {
                    String key = iter.next();
                    if(key.contains(APPSDK_CONFIG_KEY)) {
                        // For example "nielsenappsdkextension.appid" splits into "" and "appid"
                        // and is stored as "appid"; a key holding the prefix twice splits into
                        // three parts and is skipped.
                        String[] config_keys = key.split(APPSDK_CONFIG_KEY);
                        if (config_keys.length == 2) {
                            result.put(config_keys[1], mJsonData.get(key));
                        }
                    }
                }

            } catch(JSONException e) {
                // The partly filled result is still returned, holding the keys copied before the
                // exception.
                LogManager.e(TAG, "Exception getObjectForKey() :" + e.getLocalizedMessage());
            }
        }
        return result;
    }




}
