/*
 * Bridges the MobileCore event hub to tracker instances that SdkInstanceManager keeps by id.
 * handleEvent queues each incoming event, and one worker thread takes them in arrival order, calls
 * the matching static API method and dispatches a response event that carries the method's result.
 * The static methods can also be called directly; each validates its input, looks up a wrapper by
 * id and returns a JSONObject result holding a code from the 5001–5013 range. Three pieces of
 * state are shared statically: the application context, the live extension, and listener classes
 * still waiting to be registered. setApplicationContext must run before instantiation or the
 * foreground and background calls can succeed, and notify listeners are only registered once the
 * extension exists.
 */
package com.torvetia.sdkextension;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.Extension;
import com.adobe.marketing.mobile.ExtensionApi;
import com.adobe.marketing.mobile.ExtensionError;
import com.adobe.marketing.mobile.ExtensionErrorCallback;
import com.adobe.marketing.mobile.ExtensionListener;
import com.adobe.marketing.mobile.ExtensionUnexpectedError;
import com.adobe.marketing.mobile.MobileCore;
import com.torvetia.app.sdk.NielsenEventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Extension subclass with one live instance, held in the static extension field. Most API methods
 * are static and need no reference to it; only event queuing and listener registration go through
 * the live instance.
 */
public class NielsenSdkExtension extends Extension {

    /**
     * The constructor's second listener registration uses this type and source pair. The type is
     * also put on every response and poison-pill event built here, so changing it changes both
     * which requests are heard and how replies are typed.
     */
    public static final String NielsenEventType = "com.torvetia.eventType.custom";
    public static final String NielsenEventSource = "com.torvetia.eventSource.custom";

    /* Public Events */
    public static final String InstantiateSDKWithLocalConfigEvent = "InstantiateSDKWithLocalConfigEvent";
    /**
     * This and the neighbouring request names are compared with Event.getName() case-insensitively
     * in the worker's run loop. An event whose name matches none of them, and which is not a
     * config event, is taken off the queue and dropped without any response.
     */
    public static final String InstantiateSDKWithRemoteConfigEvent = "InstantiateSDKWithRemoteConfigEvent";
    public static final String RemoveSDKInstanceEvent = "RemoveSDKInstanceEvent";
    /**
     * Not a request name: createResponseEvent gives this name to every reply the worker
     * dispatches.
     */
    public static final String ResponseSDKEvent = "ResponseSDKEvent";
    public static final String TrackSDKEvent = "TrackSDKEvent";
    public static final String GetOptoutStatusEvent = "GetOptoutStatusEvent";
    public static final String AppInForegroundEvent = "AppInForegroundEvent";
    public static final String AppInBackgroundEvent = "AppInBackgroundEvent";
    public static final String SetAppDisableEvent = "SetAppDisableEvent";
    public static final String GetDemographicIdEvent = "GetDemographicIdEvent";
    public static final String GetAppDisableEvent = "GetAppDisableEvent";
    public static final String GetOptoutUrlEvent = "GetOptoutUrlEvent";
    public static final String GetMeterVersionEvent = "GetMeterVersionEvent";
    public static final String CloseSdkEvent = "CloseSdkEvent";
    public static final String GetIsValidSdkEvent = "GetIsValidSdkEvent";
    public static final String SuspendSdkEvent = "SuspendSdkEvent";
    public static final String SetDebugLevelEvent = "SetDebugLevelEvent";

    /**
     * Key in each response's data map under which the worker stores the ExtensionResult built for
     * that request.
     */
    public static final String ResponseEventResult = "ResponseEventResult";

    /* eventData keys*/
    public static final String identifier = "identifier";
    /**
     * These and the neighbouring keys are read from request event data and written into results.
     * optout_status and app_disable are written as 1 or 0, while isValid is written as a boolean.
     */
    public static final String data = "data";
    public static final String optout_status = "optout_status";
    public static final String demographic_id = "demographic_id";
    public static final String optoutUrl = "optout_url";
    public static final String meterVersion = "meter_version";
    public static final String isValid = "isValid";
    public static final String app_disable = "app_disable";
    public static final String debugLevel = "debugLevel";
    public static final String code = "code";
    public static final String description = "description";

    /**
     * The 3001–3005 codes form a separate range from the 5001–5013 result codes that the methods
     * of this class put into their results.
     */
    public static final int NielsenAppSDKErrorCodeInvalidParameters = 3001;
    public static final int NielsenAppSDKErrorCodeInternalError = 3002;
    public static final int NielsenAppSDKErrorCodeUnknownError = 3003;
    public static final int NielsenAppSDKErrorCodeNotInitialised = 3004;
    public static final int NielsenAppSDKErrorCodeIncorrectMetadata = 3005;

    // Result codes
    public static final int ResultCodeSuccess = 5001;
    /**
     * This and the neighbouring values are the result codes handed to ExtensionResult. The worker
     * reads a result's code key and compares it with ResultCodeSuccess (5001) to decide whether to
     * copy the new instance id into the response.
     */
    public static final int ResultCodeUnknownError = 5002;
    public static final int ResultCodeRemoteConfigNotAvailable = 5003;
    public static final int ResultCodeInvalidAppInfo = 5004;
    public static final int ResultCodeInvalidParameters = 5005;
    public static final int ResultCodeSdkInstantiationError = 5006;
    public static final int ResultCodeEventListenerRegistrationFailed = 5007;
    public static final int ResultCodeExtensionRegistrationFailed = 5008;
    public static final int ResultCodeExtensionNotRegistered = 5009;
    public static final int ResultCodeInvalidSdkInstance = 5010;
    public static final int ResultCodeExceptionOccurred = 5011;
    public static final int ResultCodeInvalidEventData = 5012;
    public static final int ResultCodeInvalidAppContext = 5013;

    /**
     * Name of the internal stop event that EventQueueManager.close enqueues. The worker compares
     * each event it takes with this name, ignoring case, and leaves its loop on a match.
     */
    static final String PoisonPillEvent = "PoisonPillEvent";
    /**
     * Set in the constructor and cleared in onUnregistered. registerNotifyEventListener checks it
     * to choose between registering a class right away and keeping it for later.
     */
    private static NielsenSdkExtension extension;
    /**
     * Only setApplicationContext assigns this. While it is null, both instantiate methods,
     * appInForeground, appInBackground and the worker's two instantiate branches answer with
     * ResultCodeInvalidAppContext (5013).
     */
    private static Context mCntx;
    /**
     * Listener classes passed to registerNotifyEventListener before the extension exists. The list
     * is created lazily, replayed by the constructor, and dropped in onUnregistered.
     */
    private static ArrayList<Class<?>> notifyEventListeners = null;

    /**
     * getName returns this value, which MobileCore uses as the extension's name.
     */
    private static final String name = "com.torvetia.appSdkExtension";
    private final String version = "1.0.0";

    private static final String TAG = "NielsenAppSdkExtension";
    /**
     * Worker that runs all event handling in order on one thread. It is created at the end of the
     * constructor, and handleEvent ignores events while this field is still null.
     */
    private EventQueueManager eventQueueManager = null;


    /**
     * One callback shared by every listener registration and by response dispatch. It only logs
     * the error name, so none of these failures reach the caller or change a result code.
     */
    static final ExtensionErrorCallback<ExtensionError> errorCallback = new ExtensionErrorCallback<ExtensionError>() {
        @Override
        public void error(ExtensionError extensionError) {
            LogManager.e(TAG,"Extension error :" + extensionError.getErrorName());
        }
    };

    /**
     * Closes every instance through SdkInstanceManager, then stops the worker. close() clears the
     * queue before adding the poison pill, so events still pending are discarded rather than
     * processed.
     */
    @Override
    protected void onUnexpectedError(ExtensionUnexpectedError extensionError) {
        super.onUnexpectedError(extensionError);
        LogManager.e(TAG, "Unexpected error occured :" + extensionError.getLocalizedMessage());
        SdkInstanceManager.getInstance().close();
        eventQueueManager.close();
    }

    /**
     * MobileCore calls this constructor during registration. It registers EventListener twice:
     * once for the config type and source from Constants, and once for the custom type and source
     * declared above.
     */
    protected NielsenSdkExtension(ExtensionApi extensionApi) {
        super(extensionApi);
        getApi().registerEventListener(Constants.config_event_type, Constants.config_event_source, EventListener.class, errorCallback);
        getApi().registerEventListener(NielsenEventType, NielsenEventSource,EventListener.class,errorCallback);
        // extension has to be assigned before the replay loop. registerNotifyEventListener only
        // registers when extension is non-null; otherwise it would add each class back to the list
        // being iterated, and a for-each loop over an ArrayList rejects that with
        // ConcurrentModificationException.
        extension = this;
        if (notifyEventListeners != null && notifyEventListeners.size() > 0) {
            // Each pending class is registered for the notifier type and source. The list is not
            // cleared here, so it keeps these classes until onUnregistered.
            for(Class<?> item: notifyEventListeners) {
                // The cast holds because registerNotifyEventListener only stores Class<T extends
                // ExtensionListener> values. Generics are erased, so nothing is checked at
                // runtime.
                Class<ExtensionListener> listener = (Class<ExtensionListener>) item;
                registerNotifyEventListener(listener);
            }
        }

        // The EventQueueManager constructor starts its thread at once, so the worker is waiting on
        // the queue before the constructor returns.
        eventQueueManager =  new EventQueueManager();
        LogManager.i(TAG,"Nielsen sdk extension instance created");
    }

    @Override
    protected String getName() {
        return name;
    }

    @Override
    protected String getVersion() {
        return version;
    }

    /**
     * Resets the static state so a later registration starts fresh. Pending classes are discarded,
     * a null extension makes registerNotifyEventListener queue classes again, and the worker is
     * stopped through the poison pill.
     */
    @Override
    protected void onUnregistered() {
        if(notifyEventListeners != null) {
            notifyEventListeners.clear();
            notifyEventListeners = null;
        }
        extension = null;

        if (eventQueueManager != null) {
            eventQueueManager.close();
        }
        LogManager.i(TAG,"Nielsen sdk extension is un-registered.");
    }

    /**
     * Only queues the event, so the caller returns at once and the response follows later from the
     * worker thread. Events are handled strictly in the order they were enqueued.
     */
    void handleEvent(final Event event) {
        LogManager.d(TAG, "Event received name :" + event.getName() + " data:" + event.getEventData());
        if (eventQueueManager != null && event != null) {
            eventQueueManager.enqueue(event);
        }
    }

    /**
     * Wraps the worker's result map into a response event with the ResponseSDKEvent name, the
     * custom type and the response source from Constants. It returns null when the map is null or
     * when building throws.
     */
    private Event createResponseEvent (Map<String, Object> eventData) {
        Event responseEvent = null;
        try {
            if(eventData != null) {
                responseEvent = new Event.Builder(ResponseSDKEvent, NielsenSdkExtension.NielsenEventType, Constants.custom_event_source_response).setEventData(eventData).build();
            } else {
                LogManager.w(TAG, "Response event can't be created as event data is null");
            }

        } catch (Exception ex) {
            LogManager.e(TAG, "Exception while creating event with response callback" +ex.getLocalizedMessage());
        }
        return responseEvent;
    }

    /**
     * Switches LogManager to debug level and asks MobileCore to register this class; MobileCore
     * then builds the instance through the ExtensionApi constructor. The returned boolean is
     * MobileCore's; errors reported later through the callback are only logged.
     */
    public static boolean registerExtension() {
        LogManager.setLogLevel(LogManager.LEVEL_DEBUG);
        ExtensionErrorCallback errorCallback = new ExtensionErrorCallback() {
            public void error(Object error) {
                LogManager.e(TAG,
                        "Error while registering nielsen sdk extension " + error.toString());
            }
        };
        return MobileCore.registerExtension(NielsenSdkExtension.class, errorCallback);
    }

    /**
     * Creates a remote-type instance from the config that ExtensionConfig last stored; the worker
     * stores one each time a config event arrives. Outcomes: 5001 with the new id, 5013 without a
     * context, 5011 with the exception text if anything throws.
     */
    public static JSONObject instantiateSdkWithRemoteConfig () {

        ExtensionResult result = new ExtensionResult(ResultCodeSdkInstantiationError, "Sdk instantiation error", null);
        try {
            if (mCntx != null) {
                JSONObject config = ExtensionConfig.getInstance().getAppSdkConfig();
                // SdkInstanceManager generates the id returned here, and the result carries it so
                // callers can address this instance in later calls.
                String sdkId = SdkInstanceManager.getInstance().createInstance(config, mCntx, SdkInstanceWrapper.InstanceTypeRemote);
                result = new ExtensionResult(ResultCodeSuccess, "Sdk instantiation success", sdkId);
                LogManager.d(TAG,"Call to instantiateSdkWithRemoteConfig() is successful");
            } else {
                result = new ExtensionResult(ResultCodeInvalidAppContext, "Context is not set. Call setApplicationContext(Context) before this api", null);
                LogManager.e(TAG,"Call to instantiateSdkWithRemoteConfig() is failed as context is un-available");
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to instantiateSdkWithRemoteConfig() is failed due to Exception :"+ ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "Exception : " + ex.getLocalizedMessage(), null);
        }

        return result;
    }

    /**
     * Creates a local-type instance from the caller's appInfo. The context is checked before
     * appInfo, so a missing context together with a null appInfo yields 5013, not 5004. Any
     * exception, including one from createInstance, yields 5011.
     */
    public static JSONObject instantiateSdkWithConfig (JSONObject appInfo) {
        ExtensionResult result = new ExtensionResult(ResultCodeSdkInstantiationError, "Sdk instantiation error", null);
        try {
            if (mCntx != null) {
                if (appInfo != null) {
                    String sdkId = SdkInstanceManager.getInstance().createInstance(appInfo, mCntx,SdkInstanceWrapper.InstanceTypeLocal);
                    result = new ExtensionResult(ResultCodeSuccess, "Sdk instantiation success", sdkId);
                    LogManager.d(TAG,"Call to instantiateSdkWithConfig() is successful");
                } else {
                    result = new ExtensionResult(ResultCodeInvalidAppInfo, "Invalid value for appInfo", null);
                    LogManager.e(TAG,"Call to instantiateSdkWithConfig() is failed as appInfo is null");
                }
            } else {
                result = new ExtensionResult(ResultCodeInvalidAppContext, "Context is not set. Call setApplicationContext(Context) before this api", null);
                LogManager.e(TAG,"Call to instantiateSdkWithRemoteConfig() is failed as context is un-available");
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to instantiateSdkWithRemoteConfig() is failed due to exception" + ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "Exception : " +ex.getLocalizedMessage(), null);
        }

        return result;
    }

    /**
     * The outcome follows the boolean from deleteInstance: true gives 5001 and false gives 5010. A
     * null id gives 5005 and an exception gives 5011. Every result carries the sdkId passed in,
     * even when it is null.
     */
    public static JSONObject removeSdkInstance (String sdkId) {
        ExtensionResult result = null;
        try {
            if (sdkId != null) {
                boolean isDeleted = SdkInstanceManager.getInstance().deleteInstance(sdkId);

                if (isDeleted) {
                    result = new ExtensionResult(ResultCodeSuccess, "removeSdkInstance() success", sdkId);
                    LogManager.d(TAG,"Call to removeSdkInstance() is successful for identifier " + sdkId);
                } else {
                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "removeSdkInstance() failed", sdkId);
                    LogManager.e(TAG,"Call to removeSdkInstance() is failed for identifier "+ sdkId);
                }
            } else {
                result = new ExtensionResult(ResultCodeInvalidParameters, "Invalid value passed for parameters sdkId", sdkId);
                LogManager.e(TAG,"Call to removeSdkInstance() is failed for identifier " + sdkId);
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to removeSdkInstance() is failed due to exception " + ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "Exception : " +ex.getLocalizedMessage(), sdkId);
        }

        return result;
    }

    /**
     * Builds the success result first and keeps it when trackEvent runs. A missing wrapper, or one
     * whose canAcceptTrackEvent returns false, gives 5010; a null id or null data gives 5005.
     */
    public static JSONObject trackSdkEvent (String sdkId, JSONObject eventData) {
        ExtensionResult result = new ExtensionResult(ResultCodeSuccess, "trackSdkEvent() processed successfully", sdkId);
        try {
            if (sdkId != null && eventData != null) {
                SdkInstanceWrapper sdkInstance = SdkInstanceManager.getInstance().getSdkInstance(sdkId);
                if (sdkInstance != null && sdkInstance.canAcceptTrackEvent()) {
                    sdkInstance.trackEvent(eventData);
                    LogManager.d(TAG,"Call to trackSdkEvent() is successful for identifier " +sdkId +" and data "+eventData);
                } else {
                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "Sdk instance is not valid for sdkId" +sdkId, sdkId);
                    LogManager.e(TAG,"Call to trackSdkEvent() is failed for identifier " +sdkId +" and data "+eventData);
                }
            } else {
                result = new ExtensionResult(ResultCodeInvalidParameters, "Invalid value passed for parameters sdkId or eventData", sdkId);
                LogManager.e(TAG,"Call to trackSdkEvent() is failed for identifier " +sdkId +" and data "+eventData);
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to trackSdkEvent() is failed due to exception"+ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "Exception : " +ex.getLocalizedMessage(), sdkId);
        }

        return result;
    }

    /**
     * Stores the context with no null check. Passing null puts the class back into the state where
     * every context-dependent call answers 5013.
     */
    public static void setApplicationContext(Context cntx) {
        mCntx = cntx;
        LogManager.d(TAG,"Call to setApplicationContext() is successful");
    }

    /**
     * Registers the class for the notifier type and source. Before the extension exists, the class
     * is stored and 5009 is returned, but the constructor still registers it later. The list is
     * not checked for duplicates, so a class added twice is replayed twice.
     */
    public static <T extends ExtensionListener> ExtensionResult registerNotifyEventListener(Class<T> extensionListenerClass) {
        ExtensionResult result = new ExtensionResult(ResultCodeSuccess, "Notify event listener registered successfully.", null);
        if(extension != null) {
            // The registration result comes back from ExtensionApi as a boolean; false becomes
            // 5007 in the returned result.
            boolean isRegistered = extension.getApi().registerEventListener(Constants.nielsen_notifier_event_type, Constants.nielsen_notifier_event_source, extensionListenerClass, errorCallback);
            LogManager.d(TAG,"Call to registerNotifyEventListener() is successful");
            if (!isRegistered) {
                result = new ExtensionResult(ResultCodeEventListenerRegistrationFailed, "Notify event listener registration failed.", null);
                LogManager.d(TAG,"Call to registerNotifyEventListener() is failed");
            }
        } else {
            if(notifyEventListeners == null) {
                notifyEventListeners = new ArrayList<Class<?>>();
            }

            // kept until the extension is registered, then registered in the constructor
            notifyEventListeners.add(extensionListenerClass);
            result = new ExtensionResult(ResultCodeExtensionNotRegistered, "Notify event listener registration failed as extension is not registered yet.", null);
        }

        return result;
    }

    /**
     * Maps the tracker's boolean to an integer under optout_status; for example, true is stored as
     * 1. If the wrapper exists but holds no tracker, the result stays 5001 with no optout_status
     * key. The WorkerThread annotation marks the method for calls off the main thread.
     */
    @WorkerThread
    public static JSONObject getOptoutStatus (String sdkId) {
        ExtensionResult result = new ExtensionResult(ResultCodeSuccess, "getOptoutStatus() processed successfully.", sdkId);
        try {
            if (sdkId != null) {
                SdkInstanceWrapper sdkInstanceWrapper = SdkInstanceManager.getInstance().getSdkInstance(sdkId);
                if (sdkInstanceWrapper != null) {
                    NielsenEventTracker appSdkInstance = sdkInstanceWrapper.getSdkInstance();
                    if(appSdkInstance != null) {
                        boolean status = appSdkInstance.getOptOutStatus();
                        result.put(NielsenSdkExtension.optout_status, status ? 1 : 0);
                        LogManager.d(TAG,"Call to getOptoutStatus() is successful");
                    }
                } else {
                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "getOptoutStatus() failed as sdk instance is not available for identifier :" +sdkId, sdkId);
                    LogManager.e(TAG,"Call to getOptoutStatus() is failed for identifier " +sdkId);
                }
            } else {
                result = new ExtensionResult(ResultCodeInvalidParameters, "getOptoutStatus() failed as parameter sdkId is not valid", sdkId);
                LogManager.e(TAG,"Call to getOptoutStatus() is failed for identifier " +sdkId);
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to getOptoutStatus() is failed due to exception" +ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "getOptoutStatus() failed with exception :" +ex.getLocalizedMessage(), sdkId);
        }
        return result;
    }

    /**
     * Inner, non-static thread class, so run() calls the outer class's methods and reads its
     * static context directly. It is the only consumer of the queue, and that gives every request
     * a fixed order.
     */
    class EventQueueManager extends Thread {
        /**
         * A LinkedBlockingQueue made without a capacity is bounded only by Integer.MAX_VALUE, so
         * put effectively never waits.
         */
        BlockingQueue<Event> eventBlockingQueue;
        /**
         * This flag gates both enqueue and the run loop. Only taking the poison pill sets it to
         * false.
         */
        private boolean mDequeuingEnabled = true;

        public EventQueueManager() {
            eventBlockingQueue = new LinkedBlockingQueue<Event>();
            start();
            LogManager.d(TAG,"Started EventQueueManager");
        }

        /**
         * Returns false when the worker has stopped, the queue is missing, or the event is null.
         * An exception from put is logged and also returns false.
         */
        boolean enqueue(Event event) {
            boolean enqueueSuccess = false;
            if (mDequeuingEnabled && eventBlockingQueue != null && event != null) {
                try {
                    eventBlockingQueue.put(event);
                    enqueueSuccess = true;
                    LogManager.d(TAG,"Enqueued event in EventQueueManager :"+ event);
                } catch (Exception e) {
                    LogManager.e(TAG,"Exception while enqueuing event in EventQueueManager :"+event);
                }
            }
            return enqueueSuccess;
        }

        /**
         * Clearing the queue makes the poison pill the next event the worker takes. The flag is
         * set to true beforehand because enqueue refuses events while it is false; without that,
         * the pill could be dropped and the thread would stay blocked in take.
         */
        void close() {
            LogManager.d(TAG,"Closing EventQueueManager");
            if (eventBlockingQueue != null) {
                eventBlockingQueue.clear();
                mDequeuingEnabled = true;
                Event poisonPill = new Event.Builder(PoisonPillEvent, NielsenEventType, Constants.custom_event_source_response).build();
                enqueue(poisonPill);
            }
        }

        @Override
        public void run() {
            // Each pass handles one event. The loop ends only after the poison pill has cleared
            // the flag.
            while (mDequeuingEnabled) {
                try {
                    // take blocks while the queue is empty, so an idle worker waits here without
                    // using the CPU.
                    Event event = eventBlockingQueue.take();
                    // continue goes back to the loop test, which is now false, so run() returns
                    // and the thread ends.
                    if (event.getName().equalsIgnoreCase(PoisonPillEvent)){
                        mDequeuingEnabled = false;
                        continue;
                    }

                    if (event != null) {
                        JSONObject result = null;
                        boolean shouldSendResponseEvent = false;
                        // evData is created anew for each event, so one response never carries
                        // keys left over from an earlier request.
                        Map<String, Object> evData = new HashMap<String,Object>();

                        Map<String, Object> receivedData = event.getEventData();
                        LogManager.d(TAG,"Event :" + event.getName() + " eventData :" + event.getEventData());

                        // A config event must match both the source and the type from Constants.
                        // Its data is stored and passed on to SdkInstanceManager, and no response
                        // is sent because shouldSendResponseEvent stays false on this branch.
                        if (event.getSource().equalsIgnoreCase(Constants.config_event_source) && event.getType().equalsIgnoreCase(Constants.config_event_type)) {
                            //config received
                            if (receivedData != null) {
                                // new JSONObject(Map) copies the event map into JSON. That stored
                                // copy is what instantiateSdkWithRemoteConfig later reads through
                                // getAppSdkConfig.
                                ExtensionConfig.getInstance().setJsonData(new JSONObject(receivedData));
                                SdkInstanceManager.getInstance().receivedRemoteConfig(mCntx,ExtensionConfig.getInstance().getAppSdkConfig());
                            } else {
                                LogManager.e(TAG,"Remote config received with invalid eventData "+receivedData);
                            }
                        } else if (event.getName().equalsIgnoreCase(InstantiateSDKWithLocalConfigEvent)) {
                            // instantiate sdk with local config
                            shouldSendResponseEvent = true;
                            if (mCntx != null) {
                                try {
                                    // With no event data, an empty JSONObject is passed on. With
                                    // data but no data key, get returns null and the result is
                                    // 5004. A value of another type throws ClassCastException,
                                    // which the catch below turns into a 5011 response.
                                    JSONObject config = new JSONObject();
                                    if(receivedData != null) {
                                        config = (JSONObject) receivedData.get(NielsenSdkExtension.data);
                                    }
                                    JSONObject instantiationResult = instantiateSdkWithConfig(config);
                                    // Only on 5001 is the new id also copied to the top level of
                                    // the response map. Failure results are still sent, but under
                                    // ResponseEventResult alone.
                                    if(instantiationResult.getInt(NielsenSdkExtension.code) == ResultCodeSuccess) {
                                        evData.put(NielsenSdkExtension.identifier, instantiationResult.get(NielsenSdkExtension.identifier));
                                    }
                                    evData.put(NielsenSdkExtension.ResponseEventResult, instantiationResult);

                                } catch (Exception e) {
                                    LogManager.e(TAG,"Processing InstantiateSDKWithLocalConfigEvent failed due to exception" + e.getLocalizedMessage());
                                    result = new ExtensionResult(ResultCodeExceptionOccurred, "InstantiateSDKWithLocalConfigEvent Exception : "+e.getLocalizedMessage(), null);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                }
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidAppContext, "InstantiateSDKWithLocalConfigEvent Context is not set. Call setApplicationContext(Context) before this api", null);
                                evData.put(NielsenSdkExtension.identifier, "");
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing InstantiateSDKWithLocalConfigEvent failed due to un-available context.");
                            }
                        } else if (event.getName().equalsIgnoreCase(InstantiateSDKWithRemoteConfigEvent)) {
                            // instantiate sdk with remote config
                            shouldSendResponseEvent = true;
                            // Unlike the local branch, this one reads nothing from the event data,
                            // because the config comes from ExtensionConfig.
                            if (mCntx != null) {
                                try {
                                    JSONObject instantiationResult = instantiateSdkWithRemoteConfig();
                                    if(instantiationResult.getInt(NielsenSdkExtension.code) == ResultCodeSuccess) {
                                        evData.put(NielsenSdkExtension.identifier, instantiationResult.get(NielsenSdkExtension.identifier));
                                    }
                                    evData.put(NielsenSdkExtension.ResponseEventResult, instantiationResult);
                                } catch (Exception ex) {
                                    LogManager.e(TAG,"Processing InstantiateSDKWithRemoteConfigEvent failed due exception "+ex.getLocalizedMessage());
                                    result = new ExtensionResult(ResultCodeExceptionOccurred, "InstantiateSDKWithLocalConfigEvent Exception : "+ex.getLocalizedMessage(), null);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                }
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidAppContext, "InstantiateSDKWithLocalConfigEvent Context is not set. Call setApplicationContext(Context) before this api", null);
                                evData.put(NielsenSdkExtension.identifier, "");
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing InstantiateSDKWithRemoteConfigEvent failed due to un-available context.");
                            }

                        } else if (event.getName().equalsIgnoreCase(RemoveSDKInstanceEvent)) {
                            // The identifier value is cast to String, here and in every later
                            // branch that reads it. A value of another type throws
                            // ClassCastException, which only the outer catch handles, so that
                            // event gets no response.
                            if (receivedData != null) {
                                if (receivedData.containsKey(NielsenSdkExtension.identifier)) {
                                    String sdkId = (String) receivedData.get(NielsenSdkExtension.identifier);
                                    result = removeSdkInstance(sdkId);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                } else {
                                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "RemoveSDKInstanceEvent does not contain sdkId", null);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                    LogManager.e(TAG,"Processing RemoveSDKInstanceEvent failed due to un-available identifier.");
                                }
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidEventData, "RemoveSDKInstanceEvent does not contain event data", null);
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing RemoveSDKInstanceEvent failed due to invalid event data.");
                            }
                            // The flag is set after all sub-branches, so every outcome of this
                            // branch, including both failure paths, is answered.
                            shouldSendResponseEvent = true;
                        } else if (event.getName().equalsIgnoreCase(TrackSDKEvent)) {
                            if (receivedData != null) {
                                if (receivedData.containsKey(NielsenSdkExtension.identifier)) {
                                    String sdkId = (String) receivedData.get(NielsenSdkExtension.identifier);
                                    // Both the id and the track metadata must be present. The
                                    // metadata must be a JSONObject; any other value is treated as
                                    // missing.
                                    Object trackValue = receivedData.get(NielsenSdkExtension.data);
                                    JSONObject trackData = trackValue instanceof JSONObject ? (JSONObject) trackValue : null;
                                    // A missing identifier key gives 5010 below, but a key whose
                                    // value is null lands here and gives 5005, just as unusable
                                    // track data does.
                                    if (sdkId != null && trackData != null) {
                                        result = trackSdkEvent(sdkId,trackData);
                                        evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                    } else {
                                        result = new ExtensionResult(ResultCodeInvalidParameters, "TrackSDKEvent does not contain valid sdk id or track metadata inside event data", null);
                                        evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                        LogManager.e(TAG,"Processing TrackSDKEvent failed due to invalid identifier or event data.");
                                    }
                                } else {
                                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "TrackSDKEvent does not contain sdkId", null);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                    LogManager.e(TAG,"Processing TrackSDKEvent failed due to un-available identifier");
                                }
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidEventData, "TrackSDKEvent does not contain valid eventData", null);
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing TrackSDKEvent failed due to invalid event data");
                            }
                            shouldSendResponseEvent = true;
                        } else if (event.getName().equalsIgnoreCase(NielsenSdkExtension.GetOptoutStatusEvent)) {
                            if (receivedData != null) {
                                if (receivedData.containsKey(NielsenSdkExtension.identifier)) {
                                    String sdkId = (String) receivedData.get(NielsenSdkExtension.identifier);
                                    // Three failure levels: no event data gives 5012, no
                                    // identifier key gives 5010, and a null identifier value gives
                                    // 5005. Otherwise the result of getOptoutStatus is passed
                                    // through unchanged.
                                    if (sdkId != null) {
                                        result = getOptoutStatus(sdkId);
                                        evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                    } else {
                                        result = new ExtensionResult(ResultCodeInvalidParameters, "TrackSDKEvent does not contain valid sdk id inside event data", null);
                                        evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                        LogManager.e(TAG,"Processing GetOptoutStatusEvent failed due to invalid identifier");
                                    }
                                } else {
                                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "TrackSDKEvent does not contain sdkId", null);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                    LogManager.e(TAG,"Processing GetOptoutStatusEvent failed due to un-available identifier");
                                }
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidEventData, "TrackSDKEvent does not contain valid eventData", null);
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing GetOptoutStatusEvent failed due to invalid event data");
                            }
                            shouldSendResponseEvent = true;

                        } else if (event.getName().equalsIgnoreCase(NielsenSdkExtension.AppInForegroundEvent)) {
                            if (receivedData != null) {
                                if (receivedData.containsKey(NielsenSdkExtension.identifier)) {
                                    String sdkId = (String) receivedData.get(NielsenSdkExtension.identifier);
                                    // No null check here: appInForeground itself answers a null id
                                    // with 5005, and it checks the context first.
                                    result = appInForeground(sdkId);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                } else {
                                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "AppInForegroundEvent does not contain sdkId", null);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                    LogManager.e(TAG,"Processing AppInForegroundEvent failed due to un-available identifier");
                                }
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidEventData, "AppInForegroundEvent does not contain valid eventData", null);
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing AppInForegroundEvent failed due to invalid event data");
                            }
                            shouldSendResponseEvent = true;
                        } else if (event.getName().equalsIgnoreCase(NielsenSdkExtension.AppInBackgroundEvent)) {
                            if (receivedData != null) {
                                if (receivedData.containsKey(NielsenSdkExtension.identifier)) {
                                    String sdkId = (String) receivedData.get(NielsenSdkExtension.identifier);
                                    // Mirrors the foreground branch; appInBackground does its own
                                    // context and null-id checks.
                                    result = appInBackground(sdkId);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                } else {
                                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "AppInBackgroundEvent does not contain sdkId", null);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                    LogManager.e(TAG,"Processing AppInBackgroundEvent failed due to un-available identifier");
                                }
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidEventData, "AppInBackgroundEvent does not contain valid eventData", null);
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing AppInBackgroundEvent failed due to invalid event data");
                            }
                            shouldSendResponseEvent = true;
                        } else if (event.getName().equalsIgnoreCase(NielsenSdkExtension.SetAppDisableEvent)) {
                            if (receivedData != null) {
                                if (receivedData.containsKey(NielsenSdkExtension.identifier)) {
                                    String sdkId = (String) receivedData.get(NielsenSdkExtension.identifier);
                                    // The value may be any number: app_disable 1 disables, while
                                    // 0 or 2 enables. A missing or non-numeric value is answered
                                    // with ResultCodeInvalidParameters.
                                    Object shouldDisable = receivedData.get(NielsenSdkExtension.app_disable);
                                    if (shouldDisable instanceof Number) {
                                        // intValue truncates, so a Double of 1.9 becomes 1 and
                                        // disables, while a Long of 2 enables. A String of "1" is
                                        // not a Number and is answered with 5005.
                                        boolean appDisable = ((Number) shouldDisable).intValue() == 1;
                                        result = appDisableApi(sdkId,appDisable);
                                    } else {
                                        result = new ExtensionResult(ResultCodeInvalidParameters, "SetAppDisableEvent does not contain valid app_disable", sdkId);
                                    }
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                } else {
                                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "SetAppDisableEvent does not contain sdkId", null);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                    LogManager.e(TAG,"Processing SetAppDisableEvent failed due to un-available identifier");
                                }
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidEventData, "SetAppDisableEvent does not contain valid eventData", null);
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing SetAppDisableEvent failed due to invalid event data");
                            }
                            shouldSendResponseEvent = true;
                        } else if (event.getName().equalsIgnoreCase(NielsenSdkExtension.GetAppDisableEvent)) {
                            if (receivedData != null) {
                                if (receivedData.containsKey(NielsenSdkExtension.identifier)) {
                                    String sdkId = (String) receivedData.get(NielsenSdkExtension.identifier);
                                    // Passes the result through unchanged; on success it carries
                                    // app_disable as 1 or 0.
                                    result = getAppDisable(sdkId);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                } else {
                                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "GetAppDisableEvent does not contain sdkId", null);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                    LogManager.e(TAG,"Processing GetAppDisableEvent failed due to un-available identifier");
                                }
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidEventData, "GetAppDisableEvent does not contain valid eventData", null);
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing GetAppDisableEvent failed due to invalid event data");
                            }
                            shouldSendResponseEvent = true;
                        } else if (event.getName().equalsIgnoreCase(NielsenSdkExtension.GetDemographicIdEvent)) {
                            if (receivedData != null) {
                                if (receivedData.containsKey(NielsenSdkExtension.identifier)) {
                                    String sdkId = (String) receivedData.get(NielsenSdkExtension.identifier);
                                    // On success the result carries the tracker's demographic id
                                    // under demographic_id.
                                    result = getDemographicId(sdkId);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                } else {
                                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "GetDemographicIdEvent does not contain sdkId", null);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                    LogManager.e(TAG,"Processing GetDemographicIdEvent failed due to un-available identifier");
                                }
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidEventData, "GetDemographicIdEvent does not contain valid eventData", null);
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing GetDemographicIdEvent failed due to invalid event data");
                            }
                            shouldSendResponseEvent = true;
                        } else if (event.getName().equalsIgnoreCase(NielsenSdkExtension.GetOptoutUrlEvent)) {
                            if (receivedData != null) {
                                if (receivedData.containsKey(NielsenSdkExtension.identifier)) {
                                    String sdkId = (String) receivedData.get(NielsenSdkExtension.identifier);
                                    // On success the result carries the tracker's opt-out URL
                                    // string under optout_url.
                                    result = userOptOutURLString(sdkId);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                } else {
                                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "GetOptoutUrlEvent does not contain sdkId", null);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                    LogManager.e(TAG,"Processing GetOptoutUrlEvent failed due to un-available identifier");
                                }
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidEventData, "GetOptoutUrlEvent does not contain valid eventData", null);
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing GetOptoutUrlEvent failed due to invalid event data");
                            }
                            shouldSendResponseEvent = true;
                        } else if (event.getName().equalsIgnoreCase(NielsenSdkExtension.GetMeterVersionEvent)) {
                            // Needs neither event data nor an id, so this branch has no validation
                            // and its result carries no identifier.
                            result = getMeterVersion();
                            evData.put(NielsenSdkExtension.ResponseEventResult, result);
                            shouldSendResponseEvent = true;
                        } else if (event.getName().equalsIgnoreCase(NielsenSdkExtension.CloseSdkEvent)) {
                            if (receivedData != null) {
                                if (receivedData.containsKey(NielsenSdkExtension.identifier)) {
                                    String sdkId = (String) receivedData.get(NielsenSdkExtension.identifier);
                                    // Removes the instance through close(), which checks that the
                                    // wrapper exists before deleting it.
                                    result = NielsenSdkExtension.close(sdkId);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                } else {
                                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "CloseSdkEvent does not contain sdkId", null);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                    LogManager.e(TAG,"Processing CloseSdkEvent failed due to un-available identifier");
                                }
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidEventData, "CloseSdkEvent does not contain valid eventData", null);
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing CloseSdkEvent failed due to invalid event data");
                            }
                            shouldSendResponseEvent = true;
                        } else if (event.getName().equalsIgnoreCase(NielsenSdkExtension.GetIsValidSdkEvent)) {
                            if (receivedData != null) {
                                if (receivedData.containsKey(NielsenSdkExtension.identifier)) {
                                    String sdkId = (String) receivedData.get(NielsenSdkExtension.identifier);
                                    // On success the result carries isValid as a boolean, not as 1
                                    // or 0.
                                    result = isValid(sdkId);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                } else {
                                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "GetIsValidSdkEvent does not contain sdkId", null);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                    LogManager.e(TAG,"Processing GetIsValidSdkEvent failed due to un-available identifier");
                                }
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidEventData, "GetIsValidSdkEvent does not contain valid eventData", null);
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing GetIsValidSdkEvent failed due to invalid event data");
                            }
                            shouldSendResponseEvent = true;
                        } else if (event.getName().equalsIgnoreCase(NielsenSdkExtension.SuspendSdkEvent)) {
                            if (receivedData != null) {
                                if (receivedData.containsKey(NielsenSdkExtension.identifier)) {
                                    String sdkId = (String) receivedData.get(NielsenSdkExtension.identifier);
                                    // suspend runs only when the wrapper holds a tracker;
                                    // otherwise it still reports 5001.
                                    result = NielsenSdkExtension.suspend(sdkId);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                } else {
                                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "SuspendSdkEvent does not contain sdkId", null);
                                    evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                    LogManager.e(TAG,"Processing SuspendSdkEvent failed due to un-available identifier");
                                }
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidEventData, "SuspendSdkEvent does not contain valid eventData", null);
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing SuspendSdkEvent failed due to invalid event data");
                            }
                            shouldSendResponseEvent = true;
                        } else if (event.getName().equalsIgnoreCase(NielsenSdkExtension.SetDebugLevelEvent)) {
                            if (receivedData != null) {
                                // debugLevel must be stored as a Character. A missing key or any
                                // other type is answered with ResultCodeInvalidParameters.
                                Object level = receivedData.get(NielsenSdkExtension.debugLevel);
                                if (level instanceof Character) {
                                    // The Character is unboxed to char for setDebug. For example,
                                    // a boxed 'x' passes the check, while the String "x" fails it
                                    // and gets 5005.
                                    result = setDebug((Character) level);
                                } else {
                                    result = new ExtensionResult(ResultCodeInvalidParameters, "SetDebugLevelEvent does not contain valid debugLevel", null);
                                }
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                            } else {
                                result = new ExtensionResult(ResultCodeInvalidEventData, "SetDebugLevelEvent does not contain valid eventData", null);
                                evData.put(NielsenSdkExtension.ResponseEventResult, result);
                                LogManager.e(TAG,"Processing SetDebugLevelEvent failed due to invalid event data");
                            }
                            shouldSendResponseEvent = true;
                        }
                        // Every request branch sets the flag; only config events leave it false.
                        // dispatchResponseEvent ties the response to the request event, so the
                        // reply is delivered to the response callback given when that request was
                        // dispatched.
                        if (shouldSendResponseEvent) {
                            Event responseEvent = createResponseEvent(evData);
                            MobileCore.dispatchResponseEvent(responseEvent, event, errorCallback);
                            shouldSendResponseEvent = false;
                            LogManager.d(TAG,"Response Event dispatched for"+event.getName());
                        }
                    }
                } catch (Exception e) {
                    LogManager.e(TAG,"Exception in processing received event:"+ e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Checks in this order: context (5013), id (5005), wrapper (5010). For example, a null context
     * with a null id gives 5013. A wrapper without a tracker yields 5001 even though nothing was
     * called.
     */
    public static JSONObject appInForeground(String sdkId) {
        ExtensionResult result = new ExtensionResult(ResultCodeSuccess, "appInForeground() processed successfully.", sdkId);
        try {
            if(mCntx != null) {
                if (sdkId != null) {
                    SdkInstanceWrapper sdkInstanceWrapper = SdkInstanceManager.getInstance().getSdkInstance(sdkId);
                    if (sdkInstanceWrapper != null) {
                        NielsenEventTracker appSdkInstance = sdkInstanceWrapper.getSdkInstance();
                        if(appSdkInstance != null) {
                            // The tracker receives the stored application context, which is why
                            // this method alone, with appInBackground, requires
                            // setApplicationContext.
                            appSdkInstance.appInForeground(mCntx);
                            LogManager.d(TAG,"Call to appInForeground() is successful");
                        }
                    } else {
                        result = new ExtensionResult(ResultCodeInvalidSdkInstance, "appInForeground() failed as sdk instance is not available for identifier :" +sdkId, sdkId);
                        LogManager.e(TAG,"Call to appInForeground() is failed for identifier " +sdkId);
                    }
                } else {
                    result = new ExtensionResult(ResultCodeInvalidParameters, "appInForeground() failed as parameter sdkId is not valid", sdkId);
                    LogManager.e(TAG,"Call to appInForeground() is failed for identifier " +sdkId);
                }
            } else {
                result = new ExtensionResult(ResultCodeInvalidAppContext, "appInForeground() failed as context is not set. Please call setApplicationContext().", sdkId);
                LogManager.e(TAG,"Call to appInForeground() is failed for identifier " +sdkId +" as context is not set.");
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to appInForeground() is failed due to exception" +ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "appInForeground() failed with exception :" +ex.getLocalizedMessage(), sdkId);
        }
        return result;
    }

    /**
     * Same checks and outcomes as appInForeground: context first, then id, then wrapper. The only
     * difference is the tracker call it makes.
     */
    public static JSONObject appInBackground(String sdkId) {
        ExtensionResult result = new ExtensionResult(ResultCodeSuccess, "appInBackground() processed successfully.", sdkId);
        try {
            if(mCntx != null) {
                if (sdkId != null) {
                    SdkInstanceWrapper sdkInstanceWrapper = SdkInstanceManager.getInstance().getSdkInstance(sdkId);
                    if (sdkInstanceWrapper != null) {
                        NielsenEventTracker appSdkInstance = sdkInstanceWrapper.getSdkInstance();
                        if(appSdkInstance != null) {
                            appSdkInstance.appInBackground(mCntx);
                            LogManager.d(TAG,"Call to appInBackground() is successful");
                        }
                    } else {
                        result = new ExtensionResult(ResultCodeInvalidSdkInstance, "appInBackground() failed as sdk instance is not available for identifier :" +sdkId, sdkId);
                        LogManager.e(TAG,"Call to appInBackground() is failed for identifier " +sdkId);
                    }
                } else {
                    result = new ExtensionResult(ResultCodeInvalidParameters, "appInBackground() failed as parameter sdkId is not valid", sdkId);
                    LogManager.e(TAG,"Call to appInBackground() is failed for identifier " +sdkId);
                }
            } else {
                result = new ExtensionResult(ResultCodeInvalidAppContext, "appInBackground() failed as context is not set. Please call setApplicationContext().", sdkId);
                LogManager.e(TAG,"Call to appInBackground() is failed for identifier " +sdkId +" as context is not set.");
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to appInBackground() is failed due to exception" +ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "appInBackground() failed with exception :" +ex.getLocalizedMessage(), sdkId);
        }
        return result;
    }

    /**
     * Puts the tracker's demographic id under demographic_id on the initial success result. As in
     * getOptoutStatus, a wrapper without a tracker gives 5001 with no demographic_id key.
     */
    @WorkerThread
    public static JSONObject getDemographicId(String sdkId) {
        ExtensionResult result = new ExtensionResult(ResultCodeSuccess, "getDemographicId() processed successfully.", sdkId);
        try {
            if (sdkId != null) {
                SdkInstanceWrapper sdkInstanceWrapper = SdkInstanceManager.getInstance().getSdkInstance(sdkId);
                if (sdkInstanceWrapper != null) {
                    NielsenEventTracker appSdkInstance = sdkInstanceWrapper.getSdkInstance();
                    if(appSdkInstance != null) {
                        String demoId = appSdkInstance.getDemographicId();
                        result.put(NielsenSdkExtension.demographic_id, demoId);
                        LogManager.d(TAG,"Call to getDemographicId() is successful");
                    }
                } else {
                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "getDemographicId() failed as sdk instance is not available for identifier :" +sdkId, sdkId);
                    LogManager.e(TAG,"Call to getDemographicId() is failed for identifier " +sdkId);
                }
            } else {
                result = new ExtensionResult(ResultCodeInvalidParameters, "getDemographicId() failed as parameter sdkId is not valid", sdkId);
                LogManager.e(TAG,"Call to getDemographicId() is failed for identifier " +sdkId);
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to getOptoutStatus() is failed due to exception" +ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "getDemographicId() failed with exception :" +ex.getLocalizedMessage(), sdkId);
        }
        return result;
    }

    /**
     * Passes the flag straight to the tracker. Callers going through the worker get the flag from
     * the numeric app_disable rule, where only 1 means true.
     */
    public static JSONObject appDisableApi(String sdkId, boolean disable) {
        ExtensionResult result = new ExtensionResult(ResultCodeSuccess, "appDisableApi() processed successfully.", sdkId);
        try {
            if (sdkId != null) {
                SdkInstanceWrapper sdkInstanceWrapper = SdkInstanceManager.getInstance().getSdkInstance(sdkId);
                if (sdkInstanceWrapper != null) {
                    NielsenEventTracker appSdkInstance = sdkInstanceWrapper.getSdkInstance();
                    if(appSdkInstance != null) {
                        appSdkInstance.appDisableApi(disable);
                        LogManager.d(TAG,"Call to appDisableApi() is successful");
                    }
                } else {
                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "appDisableApi() failed as sdk instance is not available for identifier :" +sdkId, sdkId);
                    LogManager.e(TAG,"Call to appDisableApi() is failed for identifier " +sdkId);
                }
            } else {
                result = new ExtensionResult(ResultCodeInvalidParameters, "appDisableApi() failed as parameter sdkId is not valid", sdkId);
                LogManager.e(TAG,"Call to appDisableApi() is failed for identifier " +sdkId);
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to appDisableApi() is failed due to exception" +ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "appDisableApi() failed with exception :" +ex.getLocalizedMessage(), sdkId);
        }
        return result;
    }

    /**
     * Maps the tracker's boolean to 1 or 0 under app_disable. For example, a disabled tracker
     * gives app_disable 1, the same value that disables it through SetAppDisableEvent.
     */
    public static JSONObject getAppDisable(String sdkId) {
        ExtensionResult result = new ExtensionResult(ResultCodeSuccess, "getAppDisable() processed successfully.", sdkId);
        try {
            if (sdkId != null) {
                SdkInstanceWrapper sdkInstanceWrapper = SdkInstanceManager.getInstance().getSdkInstance(sdkId);
                if (sdkInstanceWrapper != null) {
                    NielsenEventTracker appSdkInstance = sdkInstanceWrapper.getSdkInstance();
                    if(appSdkInstance != null) {
                        boolean disabled = appSdkInstance.getAppDisable();
                        result.put(NielsenSdkExtension.app_disable, disabled ? 1 : 0);
                        LogManager.d(TAG,"Call to getAppDisable() is successful");
                    }
                } else {
                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "getAppDisable() failed as sdk instance is not available for identifier :" +sdkId, sdkId);
                    LogManager.e(TAG,"Call to getAppDisable() is failed for identifier " +sdkId);
                }
            } else {
                result = new ExtensionResult(ResultCodeInvalidParameters, "getAppDisable() failed as parameter sdkId is not valid", sdkId);
                LogManager.e(TAG,"Call to getAppDisable() is failed for identifier " +sdkId);
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to getAppDisable() is failed due to exception" +ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "getAppDisable() failed with exception :" +ex.getLocalizedMessage(), sdkId);
        }
        return result;
    }

    /**
     * Puts the tracker's opt-out URL string under optout_url. A wrapper without a tracker gives
     * 5001 with no optout_url key.
     */
    public static JSONObject userOptOutURLString(String sdkId) {
        ExtensionResult result = new ExtensionResult(ResultCodeSuccess, "userOptOutURLString() processed successfully.", sdkId);
        try {
            if (sdkId != null) {
                SdkInstanceWrapper sdkInstanceWrapper = SdkInstanceManager.getInstance().getSdkInstance(sdkId);
                if (sdkInstanceWrapper != null) {
                    NielsenEventTracker appSdkInstance = sdkInstanceWrapper.getSdkInstance();
                    if(appSdkInstance != null) {
                        String url = appSdkInstance.userOptOutURLString();
                        result.put(NielsenSdkExtension.optoutUrl, url);
                        LogManager.d(TAG,"Call to userOptOutURLString() is successful");
                    }
                } else {
                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "userOptOutURLString() failed as sdk instance is not available for identifier :" +sdkId, sdkId);
                    LogManager.e(TAG,"Call to userOptOutURLString() is failed for identifier " +sdkId);
                }
            } else {
                result = new ExtensionResult(ResultCodeInvalidParameters, "userOptOutURLString() failed as parameter sdkId is not valid", sdkId);
                LogManager.e(TAG,"Call to userOptOutURLString() is failed for identifier " +sdkId);
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to userOptOutURLString() is failed due to exception" +ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "userOptOutURLString() failed with exception :" +ex.getLocalizedMessage(), sdkId);
        }
        return result;
    }

    /**
     * Calls a static method on the tracker class, so it needs no id, context or instance. The
     * result's identifier is null.
     */
    public static JSONObject getMeterVersion() {
        ExtensionResult result = new ExtensionResult(ResultCodeSuccess, "getMeterVersion() processed successfully.", null);
        try {
            String version = NielsenEventTracker.getMeterVersion();
            result.put(NielsenSdkExtension.meterVersion, version);
            LogManager.d(TAG,"Call to getMeterVersion() is successful");
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to getMeterVersion() is failed due to exception" + ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "getMeterVersion() failed with exception :" +ex.getLocalizedMessage(), null);
        }
        return result;
    }

    /**
     * Stores the tracker's answer as a JSON boolean under isValid, unlike optout_status and
     * app_disable, which are stored as 1 or 0. For example, a valid tracker gives "isValid": true.
     */
    public static JSONObject isValid(String sdkId) {
        ExtensionResult result = new ExtensionResult(ResultCodeSuccess, "isValid() processed successfully.", sdkId);
        try {
            if (sdkId != null) {
                SdkInstanceWrapper sdkInstanceWrapper = SdkInstanceManager.getInstance().getSdkInstance(sdkId);
                if (sdkInstanceWrapper != null) {
                    NielsenEventTracker appSdkInstance = sdkInstanceWrapper.getSdkInstance();
                    if(appSdkInstance != null) {
                        boolean sdkIsValid = appSdkInstance.isValid();
                        result.put(NielsenSdkExtension.isValid, sdkIsValid);
                        LogManager.d(TAG,"Call to isValid() is successful");
                    }
                } else {
                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "isValid() failed as sdk instance is not available for identifier :" +sdkId, sdkId);
                    LogManager.e(TAG,"Call to isValid() is failed for identifier " +sdkId);
                }
            } else {
                result = new ExtensionResult(ResultCodeInvalidParameters, "isValid() failed as parameter sdkId is not valid", sdkId);
                LogManager.e(TAG,"Call to isValid() is failed for identifier " +sdkId);
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to isValid() is failed due to exception" +ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "isValid() failed with exception :" +ex.getLocalizedMessage(), sdkId);
        }
        return result;
    }

    /**
     * Checks that the wrapper exists, then deletes it through SdkInstanceManager. The boolean from
     * deleteInstance is not examined, so a found wrapper always yields 5001. removeSdkInstance
     * instead takes its code from that boolean.
     */
    public static JSONObject close(String sdkId) {
        ExtensionResult result = new ExtensionResult(ResultCodeSuccess, "close() processed successfully.", sdkId);
        try {
            if (sdkId != null) {
                SdkInstanceWrapper sdkInstanceWrapper = SdkInstanceManager.getInstance().getSdkInstance(sdkId);
                if (sdkInstanceWrapper != null) {
                    SdkInstanceManager.getInstance().deleteInstance(sdkId);
                    LogManager.d(TAG,"Call to close() is successful");
                } else {
                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "getLastError() failed as sdk instance is not available for identifier :" +sdkId, sdkId);
                    LogManager.e(TAG,"Call to close() is failed for identifier " +sdkId);
                }
            } else {
                result = new ExtensionResult(ResultCodeInvalidParameters, "getLastError() failed as parameter sdkId is not valid", sdkId);
                LogManager.e(TAG,"Call to close() is failed for identifier " +sdkId);
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to close() is failed due to exception" +ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "close() failed with exception :" +ex.getLocalizedMessage(), sdkId);
        }
        return result;
    }

    /**
     * Applies the level through a static call on the tracker class, so it affects every instance
     * at once. It needs no id, and its result carries a null identifier.
     */
    public static JSONObject setDebug(char debugState) {
        ExtensionResult result = new ExtensionResult(ResultCodeSuccess, "setDebug() processed successfully.", null);
        try {
            NielsenEventTracker.setDebug(debugState);
            LogManager.d(TAG,"Call to setDebug() is successful");
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to setDebug() is failed due to exception" +ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "close() failed with exception :" +ex.getLocalizedMessage(), null);
        }
        return result;
    }

    /**
     * Looks up the wrapper and suspends its tracker. A missing wrapper gives 5010, a null id gives
     * 5005, and a wrapper without a tracker gives 5001 with nothing suspended.
     */
    public static JSONObject suspend(String sdkId) {
        ExtensionResult result = new ExtensionResult(ResultCodeSuccess, "suspend() processed successfully.", sdkId);
        try {
            if (sdkId != null) {
                SdkInstanceWrapper sdkInstanceWrapper = SdkInstanceManager.getInstance().getSdkInstance(sdkId);
                if (sdkInstanceWrapper != null) {
                    NielsenEventTracker appSdkInstance = sdkInstanceWrapper.getSdkInstance();
                    if(appSdkInstance != null) {
                        appSdkInstance.suspend();
                        LogManager.d(TAG,"Call to suspend() is successful");
                    }
                } else {
                    result = new ExtensionResult(ResultCodeInvalidSdkInstance, "suspend() failed as sdk instance is not available for identifier :" +sdkId, sdkId);
                    LogManager.e(TAG,"Call to suspend() is failed for identifier " +sdkId);
                }
            } else {
                result = new ExtensionResult(ResultCodeInvalidParameters, "suspend() failed as parameter sdkId is not valid", sdkId);
                LogManager.e(TAG,"Call to suspend() is failed for identifier " +sdkId);
            }
        } catch (Exception ex) {
            LogManager.e(TAG,"Call to suspend() is failed due to exception" +ex.getLocalizedMessage());
            result = new ExtensionResult(ResultCodeExceptionOccurred, "suspend() failed with exception :" +ex.getLocalizedMessage(), sdkId);
        }
        return result;
    }
}
