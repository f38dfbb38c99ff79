/*
 * Checks the rules that hold across requests rather than one job each. It checks which result code
 * each malformed or premature request gets, and how a remote-configuration instance holds its
 * track calls until configuration arrives. It also checks how configuration keys are filtered, the
 * order in which tracker errors reach a notify listener, how identifiers are numbered, what the
 * log level lets through, and how an unexpected error or unregistration stops the queue thread.
 * Each test starts from the newly registered extension and empty instance manager that
 * ExtensionTestBase sets up, which is why expected identifiers start at sdk_identifier_0.
 */
package com.torvetia.sdkextension;

import static com.torvetia.sdkextension.NielsenSdkExtension.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adobe.marketing.mobile.ExtensionUnexpectedError;
import com.torvetia.app.sdk.NielsenEventTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The rules that the jobs rest on. */
public class ExtensionRulesTest extends ExtensionTestBase {

    @Test
    public void harmlessMistakesGetTheirResultCodes() throws Exception {
        // Without a context, even a request naming an instance that doesn't exist gets the context
        // code, so the context is checked before the identifier is looked up.
        setApplicationContext(null);
        assertEquals(ResultCodeInvalidAppContext, send(InstantiateSDKWithLocalConfigEvent, map(data, new JSONObject())).getInt(code));
        // A failed instantiate still answers, with an empty identifier rather than no entry.
        assertEquals("", answer.get(identifier));
        assertEquals(ResultCodeInvalidAppContext, send(InstantiateSDKWithRemoteConfigEvent, null).getInt(code));
        assertEquals(ResultCodeInvalidAppContext, appInBackground("sdk_identifier_0").getInt(code));
        setApplicationContext(RuntimeEnvironment.getApplication());

        // map(data, null) holds a data key mapped to null, which gets invalid-app-info.
        assertEquals(ResultCodeInvalidAppInfo, send(InstantiateSDKWithLocalConfigEvent, map(data, null)).getInt(code));
        // An identifier that is present but null is expected to give invalid-parameters, while an
        // unknown identifier gives invalid-sdk-instance.
        assertEquals(ResultCodeInvalidParameters, trackSdkEvent(null, new JSONObject()).getInt(code));
        assertEquals(ResultCodeInvalidParameters, send(GetOptoutStatusEvent, map(identifier, null)).getInt(code));
        assertEquals(ResultCodeInvalidSdkInstance, send(GetDemographicIdEvent, map(identifier, "sdk_identifier_9")).getInt(code));
        assertEquals(ResultCodeInvalidSdkInstance, track("sdk_identifier_9", "play").getInt(code));
        // Null event data as a whole gives invalid-event-data; an empty map, or data without an
        // identifier, falls through to the instance lookup and gets invalid-sdk-instance.
        assertEquals(ResultCodeInvalidEventData, send(CloseSdkEvent, null).getInt(code));
        assertEquals(ResultCodeInvalidEventData, send(TrackSDKEvent, null).getInt(code));
        assertEquals(ResultCodeInvalidSdkInstance, send(SuspendSdkEvent, map()).getInt(code));
        assertEquals(ResultCodeInvalidSdkInstance, send(TrackSDKEvent, map(data, new JSONObject())).getInt(code));
    }

    @Test
    public void remoteInstanceKeepsSixtyTrackCallsUntilConfigurationArrives() throws Exception {
        // No configuration has been dispatched yet, so this instance has to hold its track calls
        // rather than measure them.
        String id = send(InstantiateSDKWithRemoteConfigEvent, null).getString(identifier);
        List<String> expected = new ArrayList<>();
        // Sixty calls fill the store exactly; each one is still answered with success.
        for (int i = 0; i < 60; i++) {
            assertEquals(ResultCodeSuccess, trackSdkEvent(id, new JSONObject().put("event", "e" + i)).getInt(code));
            // The expected strings are the compact JSONObject text that follows "measured event
            // ...: " in the tracker's log line.
            expected.add("{\"event\":\"e" + i + "\"}");
        }
        // The sixty-first call is refused outright; the calls already held are kept.
        assertEquals(ResultCodeInvalidSdkInstance, trackSdkEvent(id, new JSONObject().put("event", "e60")).getInt(code));
        assertEquals(0, measured().size());

        // Configuration replays the held calls in their original order; e60 was refused, so it is
        // never replayed.
        configure("P-REMOTE");
        assertEquals(expected, measured());
        // After configuration, calls go straight through: 60 replayed plus this one makes 61.
        assertEquals(ResultCodeSuccess, track(id, "e61").getInt(code));
        assertEquals(61, measured().size());
    }

    @Test
    public void extensionConfigKeepsOnlyPrefixedKeysWithoutPrefix() throws Exception {
        // setUp cleared the stored data, so there is no AppSdk config at all, not an empty one.
        assertNull(ExtensionConfig.getInstance().getAppSdkConfig());
        // Of these five keys, only appid and sfcode survive. global.privacy lacks the prefix, the
        // bare prefix leaves an empty name, and the key carrying the prefix twice is dropped.
        ExtensionConfig.getInstance().setJsonData(new JSONObject(map("nielsenappsdkextension.appid", "P1",
                "nielsenappsdkextension.sfcode", "dcr", "global.privacy", "optedin", "nielsenappsdkextension.", "none",
                "nielsenappsdkextension.a.nielsenappsdkextension.b", "twice")));
        JSONObject config = ExtensionConfig.getInstance().getAppSdkConfig();
        assertEquals(2, config.length());
        assertEquals("P1", config.getString("appid"));
        assertEquals("dcr", config.getString("sfcode"));
    }

    @Test
    public void appSdkErrorsReachANotifyListenerRegisteredBeforeTheExtension() throws Exception {
        // An empty app info still creates an instance, sdk_identifier_0, but an invalid one; the
        // valid instance is sdk_identifier_1.
        String invalid = instantiate(null);
        String id = instantiate("P1");
        trackSdkEvent(id, new JSONObject().put("playhead", 3));
        trackSdkEvent(id, new JSONObject().put("event", "playhead").put("playhead", -1));
        close(id);
        trackSdkEvent(invalid, new JSONObject().put("event", "play"));
        List<String> heard = new ArrayList<>();
        for (JSONObject error : Heard.errors) {
            heard.add(error.getInt(code) + " " + error.getString(identifier));
        }
        // Expected order: the failed instantiate on _0, then the missing event name and the
        // negative playhead on _1, and last the track call on the invalid _0. close() adds no
        // error.
        assertEquals(Arrays.asList("3002 sdk_identifier_0", "3001 sdk_identifier_1", "3005 sdk_identifier_1",
                "3004 sdk_identifier_0"), heard);
    }

    @Test
    public void identifiersCountUpAndRestartAfterTheManagerCloses() throws Exception {
        // Removing _1 doesn't free its number, so the next instance is _2; only closing the
        // manager resets the count.
        assertEquals("sdk_identifier_0", instantiate("P1"));
        assertEquals("sdk_identifier_1", instantiate("P1"));
        removeSdkInstance("sdk_identifier_1");
        assertEquals("sdk_identifier_2", instantiate("P1"));
        SdkInstanceManager.getInstance().close();
        assertEquals("sdk_identifier_0", instantiate("P1"));
    }

    @Test
    public void logManagerPrintsFromItsLevelUp() {
        // The test uses containsAll and contains, so other lines logged under the same tag don't
        // affect it.
        LogManager.setLogLevel(LogManager.LEVEL_WARNING);
        LogManager.i("test", "info line");
        LogManager.d("test", "debug line");
        LogManager.w("test", "warning line");
        LogManager.e("test", "error line");
        List<String> logged = new ArrayList<>();
        ShadowLog.getLogsForTag(LogManager.TAG).forEach(item -> logged.add(item.msg));
        assertTrue(logged.containsAll(Arrays.asList("warning line", "error line")));
        assertFalse(logged.contains("info line") || logged.contains("debug line"));
    }

    @Test
    public void unexpectedErrorClosesEveryInstanceAndStopsTheQueue() throws Exception {
        String id = instantiate("P1");
        // The tracker is fetched before the error, because the instance is expected to be
        // forgotten afterwards.
        NielsenEventTracker tracker = SdkInstanceManager.getInstance().getSdkInstance(id).getSdkInstance();
        // The threads are collected before the error so that assertStopped joins exactly the
        // threads that were running.
        Set<Thread> queues = queueThreads();
        // Heard.parent is the extension registered in setUp, reached through the listener built
        // for it.
        Heard.parent.onUnexpectedError(new ExtensionUnexpectedError());
        assertStopped(queues);
        assertEquals(false, tracker.isValid());
        assertEquals(ResultCodeInvalidSdkInstance, isValid(id).getInt(code));
    }

    @Test
    public void unregisteredExtensionForgetsPendingListenersAndStopsTheQueue() throws Exception {
        NielsenSdkExtension first = Heard.parent;
        Set<Thread> queues = queueThreads();
        first.onUnregistered();
        assertStopped(queues);
        NielsenSdkExtension.registerExtension();
        // The parent is unchanged after a new registration, so no Heard was built for the new
        // extension: the listener class waiting from setUp was forgotten by onUnregistered.
        assertSame(first, Heard.parent);
        // registered with the new extension, so that it is unregistered after the test
        registerNotifyEventListener(Heard.class);
        assertNotSame(first, Heard.parent);
    }
}
