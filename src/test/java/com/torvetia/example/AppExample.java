/*
 * Runs the extension end to end the way an app would, under Robolectric, and prints each response
 * so a person can read the run. It sets the application context and names an error listener before
 * the extension registers, then hands Mobile Core a configuration event. It creates one instance
 * from a local app id and one from that remote configuration. It tracks a valid playhead and a
 * negative playhead on each, then asks for the meter version. Each request goes through send(),
 * which waits for the single response and returns its identifier, so later requests can name the
 * instance.
 */
package com.torvetia.example;

import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.ExtensionApi;
import com.adobe.marketing.mobile.ExtensionListener;
import com.adobe.marketing.mobile.MobileCore;
import com.torvetia.sdkextension.NielsenSdkExtension;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: what an app does with the extension, run under Robolectric. It asserts nothing.
 * Run it with: mvn -B -q test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    /** Hears the errors that the extension reports for the SDK. */
    public static class ErrorListener extends ExtensionListener {
        /**
         * Only the class is handed over at registration, so the listener is built from it with
         * exactly these three arguments; another constructor signature would keep it from being
         * created.
         */
        public ErrorListener(ExtensionApi api, String type, String source) {
            super(api, type, source);
        }

        @Override
        public void hear(Event event) {
            // The event data is a map; wrapping it in a JSONObject only makes it print readably.
            System.out.println("error heard: " + new JSONObject(event.getEventData()));
        }
    }

    @Test
    public void run() throws Exception {
        // The context has to be in place before any instantiate request, or the request is
        // answered with the invalid-app-context code instead.
        NielsenSdkExtension.setApplicationContext(RuntimeEnvironment.getApplication());
        // This comes before registerExtension(); the rules tests check that errors still reach a
        // listener named this early.
        NielsenSdkExtension.registerNotifyEventListener(ErrorListener.class);
        System.out.println("registered: " + NielsenSdkExtension.registerExtension());

        Map<String, Object> config = new HashMap<>();
        // The extension keeps only keys with this prefix and strips the prefix, so the remote
        // instance below sees appid P-REMOTE-APP.
        config.put("nielsenappsdkextension.appid", "P-REMOTE-APP");
        // No response callback is given, because the configuration is only heard, not answered.
        MobileCore.dispatchEvent(new Event.Builder("Configuration", "com.adobe.eventtype.configuration",
                "com.adobe.eventsource.responsecontent").setEventData(config).build(), null);

        Map<String, Object> local = new HashMap<>();
        // Local configuration travels as a JSONObject under the data key and holds the bare appid,
        // without the prefix.
        local.put(NielsenSdkExtension.data, new JSONObject().put("appid", "P-LOCAL-APP"));
        // If either request times out, send() returns null, and the track requests below then
        // carry a null identifier.
        String[] ids = {send(NielsenSdkExtension.InstantiateSDKWithLocalConfigEvent, local),
                send(NielsenSdkExtension.InstantiateSDKWithRemoteConfigEvent, null)};
        for (String id : ids) {
            Map<String, Object> track = new HashMap<>();
            track.put(NielsenSdkExtension.identifier, id);
            track.put(NielsenSdkExtension.data, new JSONObject().put("event", "playhead").put("playhead", 10));
            send(NielsenSdkExtension.TrackSDKEvent, track);
            // The map is reused: put() replaces the data entry, so this request carries only the
            // negative playhead, which should reach ErrorListener as an error.
            track.put(NielsenSdkExtension.data, new JSONObject().put("event", "playhead").put("playhead", -1));
            send(NielsenSdkExtension.TrackSDKEvent, track);
        }
        // This request carries no event data at all.
        send(NielsenSdkExtension.GetMeterVersionEvent, null);

        // ShadowLog captures android.util.Log output, so this reads back everything logged under
        // the tracker's tag during the run.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NielsenEventTracker")) {
            System.out.println("AppSdk: " + item.msg);
        }
    }

    /** Sends one event through Mobile Core, prints its answer and returns the answer's identifier. */
    private static String send(String name, Map<String, Object> eventData) throws InterruptedException {
        // The queue hands the response from whichever thread calls back over to this thread.
        LinkedBlockingQueue<Event> answers = new LinkedBlockingQueue<>();
        MobileCore.dispatchEventWithResponseCallback(new Event.Builder(name, NielsenSdkExtension.NielsenEventType,
                NielsenSdkExtension.NielsenEventSource).setEventData(eventData).build(), answers::add, null);
        // Waits at most five seconds; a missing response leaves answer null instead of failing the
        // run.
        Event answer = answers.poll(5, TimeUnit.SECONDS);
        // An empty map on timeout lets the print and the get() below work.
        Map<String, Object> answerData = answer == null ? new HashMap<>() : answer.getEventData();
        System.out.println(name + " -> " + new JSONObject(answerData));
        return (String) answerData.get(NielsenSdkExtension.identifier);
    }
}
