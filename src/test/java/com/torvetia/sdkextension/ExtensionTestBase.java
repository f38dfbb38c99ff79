/*
 * Gives every extension test a clean fixture and helpers that send requests and read back their
 * effects. setUp closes the instance manager and clears the stored configuration, so identifiers
 * restart and no remote configuration carries over, then registers Heard ahead of the extension.
 * tearDown reaches the extension through the reference Heard captured. send() blocks for the
 * single response and keeps its whole data in answer. measured() and queueThreads() expose side
 * effects, the tracker's log lines and the live queue threads, for assertions.
 */
package com.torvetia.sdkextension;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.ExtensionApi;
import com.adobe.marketing.mobile.ExtensionListener;
import com.adobe.marketing.mobile.MobileCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test gets a newly registered extension, with a notify listener registered before it, and
 * an empty instance manager; the extension is unregistered after the test, as Mobile Core does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ExtensionTestBase {

    /** Registered before the extension; the one built for the current extension keeps what it hears. */
    public static class Heard extends ExtensionListener {
        /**
         * Each Heard constructor overwrites this, so it names the extension that built a Heard
         * most recently; tearDown and the rules tests reach the extension through it.
         */
        static volatile NielsenSdkExtension parent;
        /**
         * Shared between the thread that hears errors and the test thread, hence synchronized;
         * setUp empties it.
         */
        static final List<JSONObject> errors = Collections.synchronizedList(new ArrayList<>());

        public Heard(ExtensionApi api, String type, String source) {
            super(api, type, source);
            // The cast throws ClassCastException if a Heard is ever built for some other kind of
            // extension.
            parent = (NielsenSdkExtension) getParentExtension();
        }

        @Override
        public void hear(Event event) {
            // Heard objects built for earlier extensions may still hear error events; comparing
            // parents keeps only the current extension's errors.
            if (getParentExtension() == parent) {
                // The error payload is the JSONObject under ResponseEventResult, read later for
                // its code and identifier.
                errors.add((JSONObject) event.getEventData().get(NielsenSdkExtension.ResponseEventResult));
            }
        }
    }

    /** The answer data of the last event sent. */
    Map<String, Object> answer;

    @Before
    public void setUp() {
        // Closing the manager resets the identifier count, so each test's first instance is
        // sdk_identifier_0.
        SdkInstanceManager.getInstance().close();
        ExtensionConfig.getInstance().setJsonData(null);
        NielsenSdkExtension.setApplicationContext(RuntimeEnvironment.getApplication());
        Heard.errors.clear();
        // Registering the listener first means every test runs with a notify listener that was
        // named before the extension existed.
        NielsenSdkExtension.registerNotifyEventListener(Heard.class);
        assertTrue(NielsenSdkExtension.registerExtension());
    }

    @After
    public void tearDown() {
        // onUnregistered stops the extension's queue thread, as the rules tests check; without
        // this call the thread would outlive the test.
        Heard.parent.onUnregistered();
    }

    /**
     * Takes arguments in key and value pairs. An odd count throws ArrayIndexOutOfBoundsException
     * and a non-String key throws ClassCastException. Null values are kept, so map(data, null)
     * differs from map().
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Sends an event as an app does and returns the ResponseEventResult of its answer. */
    JSONObject send(String name, Map<String, Object> eventData) throws InterruptedException {
        LinkedBlockingQueue<Event> answers = new LinkedBlockingQueue<>();
        MobileCore.dispatchEventWithResponseCallback(new Event.Builder(name, NielsenSdkExtension.NielsenEventType,
                NielsenSdkExtension.NielsenEventSource).setEventData(eventData).build(), answers::add, null);
        // No response within five seconds fails the test with the event name instead of hanging
        // it.
        Event response = answers.poll(5, TimeUnit.SECONDS);
        assertNotNull("no answer to " + name, response);
        answer = response.getEventData();
        // Callers read the code and job fields from this nested result; answer keeps the whole
        // response data for entries read at the top level, such as the identifier.
        return (JSONObject) answer.get(NielsenSdkExtension.ResponseEventResult);
    }

    String instantiate(String appId) throws Exception {
        // A null app id sends an empty JSONObject rather than null data, so the result is an
        // invalid instance with an identifier, not a rejected request.
        JSONObject appInfo = appId == null ? new JSONObject() : new JSONObject().put("appid", appId);
        return send(NielsenSdkExtension.InstantiateSDKWithLocalConfigEvent, map(NielsenSdkExtension.data, appInfo))
                .getString(NielsenSdkExtension.identifier);
    }

    JSONObject track(String id, String event) throws Exception {
        return send(NielsenSdkExtension.TrackSDKEvent, map(NielsenSdkExtension.identifier, id,
                NielsenSdkExtension.data, new JSONObject().put("event", event)));
    }

    /** Dispatches Mobile Core's configuration event, then waits until the queue has handled it. */
    void configure(String appId) throws Exception {
        MobileCore.dispatchEvent(new Event.Builder("Configuration", Constants.config_event_type, Constants.config_event_source)
                .setEventData(map("nielsenappsdkextension.appid", appId)).build(), null);
        // This answer is used only as a marker: it comes back after the queue has reached it, and
        // so after the configuration event queued ahead of it.
        send(NielsenSdkExtension.GetMeterVersionEvent, null);
    }

    /** The events the AppSdk measured, in order. */
    static List<String> measured() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NielsenEventTracker")) {
            // For a line such as "measured event 1 for P1: {"event":"play"}", the text after the
            // first ": " is kept, giving {"event":"play"}.
            if (item.msg.startsWith("measured event")) {
                events.add(item.msg.substring(item.msg.indexOf(": ") + 2));
            }
        }
        return events;
    }

    static Set<Thread> queueThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Queue threads are recognised by their class among all live threads.
            if (thread instanceof NielsenSdkExtension.EventQueueManager) {
                threads.add(thread);
            }
        }
        return threads;
    }

    static void assertStopped(Set<Thread> threads) throws InterruptedException {
        // An empty set would let the loop pass without checking anything, so at least one queue
        // thread has to have been found.
        assertTrue(!threads.isEmpty());
        for (Thread thread : threads) {
            // Waits up to five seconds for each thread to end before checking that it is no longer
            // alive.
            thread.join(5000);
            assertTrue("queue thread still runs", !thread.isAlive());
        }
    }
}
