// Stand-in for the Mobile Core host (com.adobe.marketing.mobile): gets the response to an event.
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {

    void call(T value);
}
