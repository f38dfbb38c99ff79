// Stand-in for the Mobile Core host (com.adobe.marketing.mobile), which can't be had here: it
// registers extensions, hands each event to the listeners of its type and source, and hands a
// response to the callback that its request was sent with. Safe to use from several threads.
package com.adobe.marketing.mobile;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MobileCore {

    static final List<ExtensionListener> listeners = new CopyOnWriteArrayList<>();
    private static final Map<Event, AdobeCallback<Event>> responseCallbacks = new ConcurrentHashMap<>();

    private MobileCore() {
    }

    public static boolean registerExtension(Class<? extends Extension> extensionClass, ExtensionErrorCallback<ExtensionError> errorCallback) {
        try {
            Constructor<? extends Extension> constructor = extensionClass.getDeclaredConstructor(ExtensionApi.class);
            constructor.setAccessible(true);
            constructor.newInstance(new ExtensionApi());
            return true;
        } catch (Exception ex) {
            fail(errorCallback, "EXTENSION_INITIALIZATION_FAILURE: " + ex);
            return false;
        }
    }

    public static boolean dispatchEvent(Event event, ExtensionErrorCallback<ExtensionError> errorCallback) {
        if (event == null) {
            fail(errorCallback, "EVENT_NULL");
            return false;
        }
        // In this stub, listeners hear the event synchronously on the caller's thread. Mobile Core
        // instead queues events and delivers them on its own thread.
        for (ExtensionListener listener : listeners) {
            if (listener.type.equalsIgnoreCase(event.getType()) && listener.source.equalsIgnoreCase(event.getSource())) {
                listener.hear(event);
            }
        }
        return true;
    }

    public static boolean dispatchEventWithResponseCallback(Event event, AdobeCallback<Event> responseCallback, ExtensionErrorCallback<ExtensionError> errorCallback) {
        if (event != null && responseCallback != null) {
            responseCallbacks.put(event, responseCallback);
        }
        return dispatchEvent(event, errorCallback);
    }

    public static boolean dispatchResponseEvent(Event responseEvent, Event requestEvent, ExtensionErrorCallback<ExtensionError> errorCallback) {
        if (responseEvent == null || requestEvent == null) {
            fail(errorCallback, "EVENT_NULL");
            return false;
        }
        AdobeCallback<Event> responseCallback = responseCallbacks.remove(requestEvent);
        if (responseCallback != null) {
            responseCallback.call(responseEvent);
        }
        return true;
    }

    static void fail(ExtensionErrorCallback<ExtensionError> errorCallback, String errorName) {
        if (errorCallback != null) {
            errorCallback.error(new ExtensionError(errorName));
        }
    }
}
