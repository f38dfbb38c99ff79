/*
 * Sends each request the extension answers through Mobile Core, as an app would, and checks both
 * the answer and its effect on the tracker. Effects are read from the tracker itself through the
 * instance manager, from its log lines through measured() and ShadowLog, or from the shared
 * preferences it reads. Most tests create one instance with instantiate("P1") and pass the
 * returned identifier to the next requests. ExtensionTestBase gives each test a freshly registered
 * extension, so the first identifier is always sdk_identifier_0.
 */
package com.torvetia.sdkextension;

import static com.torvetia.sdkextension.NielsenSdkExtension.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.ExtensionApi;
import com.adobe.marketing.mobile.ExtensionListener;
import com.torvetia.app.sdk.NielsenEventTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** One short test a job, in the order of shared/JOBS.md. */
public class NielsenSdkExtensionTest extends ExtensionTestBase {

    /**
     * Unlike Heard, this listener is registered after the extension is up, and it keeps every
     * event it hears without filtering by parent.
     */
    public static class Late extends ExtensionListener {
        /**
         * Static and shared across tests, so the test that uses it clears it first.
         */
        static final List<Event> heard = Collections.synchronizedList(new ArrayList<>());

        public Late(ExtensionApi api, String type, String source) {
            super(api, type, source);
        }

        @Override
        public void hear(Event event) {
            heard.add(event);
        }
    }

    @Test
    public void registeredExtensionHearsConfigurationAndItsOwnEvents() throws Exception {
        // configure() returns only after the configuration is handled, so the stored config can be
        // read at once.
        configure("P-REMOTE");
        // The appid is stored without its prefix.
        assertEquals("P-REMOTE", ExtensionConfig.getInstance().getAppSdkConfig().getString("appid"));
        assertEquals(ResultCodeSuccess, send(GetMeterVersionEvent, null).getInt(code));
    }

    @Test
    public void applicationContextIsNeededToInstantiate() throws Exception {
        setApplicationContext(null);
        // The same call fails without a context and succeeds once the context is restored, so the
        // context is checked each time a request is handled.
        assertEquals(ResultCodeInvalidAppContext, instantiateSdkWithConfig(new JSONObject().put("appid", "P1")).getInt(code));
        setApplicationContext(RuntimeEnvironment.getApplication());
        assertEquals(ResultCodeSuccess, instantiateSdkWithConfig(new JSONObject().put("appid", "P1")).getInt(code));
    }

    @Test
    public void instantiateWithLocalConfigAnswersIdentifier() throws Exception {
        JSONObject result = send(InstantiateSDKWithLocalConfigEvent, map(data, new JSONObject().put("appid", "P1")));
        assertEquals(ResultCodeSuccess, result.getInt(code));
        // The identifier is also read from the top level of the response data, next to the result
        // object.
        assertEquals("sdk_identifier_0", answer.get(identifier));
        assertEquals(true, isValid("sdk_identifier_0").get(NielsenSdkExtension.isValid));
    }

    @Test
    public void instantiateWithRemoteConfigUsesMobileCoreConfiguration() throws Exception {
        configure("P-REMOTE");
        // Has to follow configure(): the remote instance takes its appid from the stored
        // configuration, which the opt-out URL then shows as P-REMOTE.
        assertEquals(ResultCodeSuccess, send(InstantiateSDKWithRemoteConfigEvent, null).getInt(code));
        String id = (String) answer.get(identifier);
        assertTrue(userOptOutURLString(id).getString(optoutUrl).contains("P-REMOTE"));
    }

    @Test
    public void trackEventIsMeasured() throws Exception {
        String id = instantiate("P1");
        assertEquals(ResultCodeSuccess, track(id, "play").getInt(code));
        // measured() returns the logged metadata text, so the expected value is the compact JSON
        // of the tracked metadata.
        assertEquals(Arrays.asList("{\"event\":\"play\"}"), measured());
    }

    @Test
    public void removeSdkInstanceRemovesOnce() throws Exception {
        String id = instantiate("P1");
        assertEquals(ResultCodeSuccess, send(RemoveSDKInstanceEvent, map(identifier, id)).getInt(code));
        // The first removal forgets the instance, so the second finds nothing and gets
        // invalid-sdk-instance.
        assertEquals(ResultCodeInvalidSdkInstance, send(RemoveSDKInstanceEvent, map(identifier, id)).getInt(code));
    }

    @Test
    public void closeSdkClosesAndForgetsTheInstance() throws Exception {
        String id = instantiate("P1");
        // The tracker is fetched before closing, because the instance is forgotten afterwards and
        // could no longer be reached.
        NielsenEventTracker tracker = SdkInstanceManager.getInstance().getSdkInstance(id).getSdkInstance();
        assertEquals(ResultCodeSuccess, send(CloseSdkEvent, map(identifier, id)).getInt(code));
        assertFalse(tracker.isValid());
        assertEquals(ResultCodeInvalidSdkInstance, isValid(id).getInt(code));
    }

    @Test
    public void optoutStatusFollowsTheUsersChoice() throws Exception {
        String id = instantiate("P1");
        // The tracker's boolean is answered as an int: 0 for false, 1 for true.
        assertEquals(0, send(GetOptoutStatusEvent, map(identifier, id)).getInt(optout_status));
        // commit() writes the flag synchronously, and the same instance then answers 1, so the
        // status is read on each request rather than kept from before.
        RuntimeEnvironment.getApplication().getSharedPreferences("NielsenEventTracker", 0).edit().putBoolean("optout", true).commit();
        assertEquals(1, send(GetOptoutStatusEvent, map(identifier, id)).getInt(optout_status));
    }

    @Test
    public void appInForegroundResumesAndAppInBackgroundIsPassedOn() throws Exception {
        String id = instantiate("P1");
        // After suspend a track would not be measured, so the single measurement below shows that
        // the foreground request resumed the instance.
        suspend(id);
        assertEquals(ResultCodeSuccess, send(AppInForegroundEvent, map(identifier, id)).getInt(code));
        track(id, "play");
        assertEquals(1, measured().size());
        assertEquals(ResultCodeSuccess, send(AppInBackgroundEvent, map(identifier, id)).getInt(code));
        // Background is only passed on to the tracker, shown by its log line; it doesn't suspend
        // tracking.
        assertTrue(ShadowLog.getLogsForTag("NielsenEventTracker").stream().anyMatch(item -> item.msg.endsWith("app in background")));
    }

    @Test
    public void appDisableIsSetAndReadBack() throws Exception {
        String id = instantiate("P1");
        // app_disable is sent as the int 1 and read back as an int; while it is set, tracking
        // measures nothing.
        assertEquals(ResultCodeSuccess, send(SetAppDisableEvent, map(identifier, id, app_disable, 1)).getInt(code));
        assertEquals(1, send(GetAppDisableEvent, map(identifier, id)).getInt(app_disable));
        track(id, "play");
        assertEquals(0, measured().size());
        // Setting 0 and reading it back shows that the flag can be cleared once set.
        send(SetAppDisableEvent, map(identifier, id, app_disable, 0));
        assertEquals(0, send(GetAppDisableEvent, map(identifier, id)).getInt(app_disable));
    }

    @Test
    public void demographicIdIsTheInstancesOwn() throws Exception {
        String id = instantiate("P1");
        // The demographic id isn't known in advance, so it is compared with the one the tracker
        // itself reports.
        assertEquals(SdkInstanceManager.getInstance().getSdkInstance(id).getSdkInstance().getDemographicId(),
                send(GetDemographicIdEvent, map(identifier, id)).getString(demographic_id));
    }

    @Test
    public void optoutUrlCarriesTheAppId() throws Exception {
        String id = instantiate("P-LOCAL");
        assertTrue(send(GetOptoutUrlEvent, map(identifier, id)).getString(optoutUrl).contains("appid=P-LOCAL"));
    }

    @Test
    public void meterVersionIsTheSdks() throws Exception {
        assertEquals(NielsenEventTracker.getMeterVersion(), send(GetMeterVersionEvent, null).getString(meterVersion));
    }

    @Test
    public void isValidFollowsTheTracker() throws Exception {
        assertEquals(true, send(GetIsValidSdkEvent, map(identifier, instantiate("P1"))).get(isValid));
        // An empty app info still yields an identifier, but for a tracker that answers false.
        assertEquals(false, send(GetIsValidSdkEvent, map(identifier, instantiate(null))).get(isValid));
    }

    @Test
    public void suspendedInstanceMeasuresNothing() throws Exception {
        String id = instantiate("P1");
        assertEquals(ResultCodeSuccess, send(SuspendSdkEvent, map(identifier, id)).getInt(code));
        track(id, "play");
        assertEquals(0, measured().size());
    }

    @Test
    public void debugLevelReachesTheSdk() throws Exception {
        String id = instantiate("P1");
        // debugLevel is sent as a char. Under 'D' the getAppDisable call is logged as "P1:
        // getAppDisable"; under 'I' the getOptoutStatus call logs nothing.
        assertEquals(ResultCodeSuccess, send(SetDebugLevelEvent, map(debugLevel, 'D')).getInt(code));
        getAppDisable(id);
        send(SetDebugLevelEvent, map(debugLevel, 'I'));
        getOptoutStatus(id);
        List<String> logged = new ArrayList<>();
        ShadowLog.getLogsForTag("NielsenEventTracker").forEach(item -> logged.add(item.msg));
        assertTrue(logged.contains("P1: getAppDisable"));
        assertFalse(logged.contains("P1: getOptOutStatus"));
    }

    @Test
    public void notifyListenerRegisteredAfterRegistrationHearsErrors() throws Exception {
        Late.heard.clear();
        // Registering after the extension is up is answered with a result code, like any other
        // request.
        assertEquals(ResultCodeSuccess, registerNotifyEventListener(Late.class).getInt(code));
        String id = instantiate("P1");
        // A playhead without an event name is rejected by the tracker, and exactly one error event
        // should reach Late.
        send(TrackSDKEvent, map(identifier, id, data, new JSONObject().put("playhead", 5)));
        assertEquals(1, Late.heard.size());
        Event error = Late.heard.get(0);
        assertEquals(Constants.nielsen_notifier_event_type, error.getType());
        // The code is the extension's own invalid-parameters value for SDK errors, not
        // ResultCodeInvalidParameters, which answers a malformed request.
        assertEquals(NielsenAppSDKErrorCodeInvalidParameters, ((JSONObject) error.getEventData().get(ResponseEventResult)).getInt(code));
    }
}
