/*
 * Holds the event type and source strings used to build or match the extension's events, plus the
 * AppSdk error codes that SdkInstanceWrapper.onAppSdkEvent sorts into extension error categories.
 */
package com.torvetia.sdkextension;

class Constants {

    final static String config_event_type = "com.adobe.eventtype.configuration";
    final static String custom_event_type = "com.torvetia.eventType.custom";
    final static String custom_event_source = "com.torvetia.eventSource.custom";
    final static String config_event_source = "com.adobe.eventsource.responsecontent";
    final static String custom_event_source_response = "com.torvetia.eventSource.response";
    /**
     * ExtensionLogNotifier pairs this with nielsen_notifier_event_source for the error events it
     * dispatches.
     */
    final static String nielsen_notifier_event_type = "com.torvetia.eventType.response";
    final static String nielsen_notifier_event_source = "com.torvetia.eventSource.response";

    //Nielsen AppSdk error codes
    final static int ERROR_CODE_FAILED_RECEIVE_CONFIG = 2;
    /**
     * As compile-time constants these can serve as switch case labels, so each value must stay
     * distinct.
     */
    final static int ERROR_CODE_FAILED_PARSING_PLAY = 4;
    final static int ERROR_CODE_FAILED_PARSING_METADATA = 5;
    final static int ERROR_CODE_FAILED_PROCESS_ID3 = 8;
    final static int ERROR_CODE_SDK_NOT_INITIALIZED = 16;
    final static int ERROR_CODE_INVALID_PARAMETERS = 18;
    final static int ERROR_CODE_INVALID_STATE = 19;
    final static int ERROR_CODE_FAILED_PROCESS_PLAYHEAD = 20;
    final static int ERROR_CODE_FAILED_PROCESS_METADATA = 21;
    final static int ERROR_CODE_FAILED_PROCESS_STOP = 22;
    final static int ERROR_CODE_FAILED_NEGATIVE_PLAYHEAD = 25;


}
