// Stand-in for the Mobile Core host (com.adobe.marketing.mobile): an extension's handle on the
// host, through which it registers its listeners.
package com.adobe.marketing.mobile;

import java.lang.reflect.Constructor;

public class ExtensionApi {

    Extension extension;

    ExtensionApi() {
    }

    public <T extends ExtensionListener> boolean registerEventListener(String type, String source, Class<T> listenerClass, ExtensionErrorCallback<ExtensionError> errorCallback) {
        try {
            Constructor<T> constructor = listenerClass.getDeclaredConstructor(ExtensionApi.class, String.class, String.class);
            constructor.setAccessible(true);
            MobileCore.listeners.add(constructor.newInstance(this, type, source));
            return true;
        } catch (Exception ex) {
            MobileCore.fail(errorCallback, "LISTENER_REGISTRATION_FAILED: " + ex);
            return false;
        }
    }
}
