// Stand-in for the Mobile Core host (com.adobe.marketing.mobile): told when a host call fails.
package com.adobe.marketing.mobile;

public interface ExtensionErrorCallback<T> {

    void error(T error);
}
