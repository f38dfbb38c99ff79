/*
 * Turns an error code, message and SDK instance identifier into a Mobile Core event on the
 * notifier type and source and dispatches it; one shared instance is reached through getInstance.
 */
package com.torvetia.sdkextension;

import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.MobileCore;

import java.util.HashMap;
import java.util.Map;

class ExtensionLogNotifier {

    private static final String TAG = "NielsenSdkExtension";

    //Method to get the singleton instance
    public static ExtensionLogNotifier getInstance() {
        return ExtensionLogNotifier.SingletonHolder.INSTANCE;
    }


    private ExtensionLogNotifier() {

    }

    //Singleton holder
    private static class SingletonHolder {
        private static final ExtensionLogNotifier INSTANCE = new ExtensionLogNotifier();

    }



    void createErrorLogEvent(int errorCode, String message, String sdkId) {
        try {
            // With a null message nothing is dispatched or logged.
            if(message != null) {
                Map<String, Object> eventData = new HashMap<>();
                ExtensionResult result = new ExtensionResult(errorCode, message, sdkId);
                // The payload is an ExtensionResult, itself a JSONObject of code, description and
                // identifier, under the single key "ResponseEventResult".
                eventData.put("ResponseEventResult", result);

                Event logEvent = new Event.Builder("ResponseSDKEvent", Constants.nielsen_notifier_event_type, Constants.nielsen_notifier_event_source)
                        .setEventData(eventData)
                        .build();

                MobileCore.dispatchEvent(logEvent, NielsenSdkExtension.errorCallback);
                LogManager.d(TAG, "Dispatched error log event with Code :" + errorCode + " Message :" + message + " identifier :"+sdkId);
            }
        } catch(Exception ex) {
            // Exceptions from building or dispatching are logged here and not passed on to the
            // caller.
            LogManager.e(TAG, "Exception while creating error log event" + ex.getLocalizedMessage());
        }
    }

}
