// Stand-in for the Mobile Core host (com.adobe.marketing.mobile): the base of an extension, built
// by MobileCore.registerExtension() with the ExtensionApi it owns.
package com.adobe.marketing.mobile;

public abstract class Extension {

    private final ExtensionApi api;

    protected Extension(ExtensionApi api) {
        this.api = api;
        api.extension = this;
    }

    protected final ExtensionApi getApi() {
        return api;
    }

    protected abstract String getName();

    protected String getVersion() {
        return null;
    }

    protected void onUnregistered() {
    }

    protected void onUnexpectedError(ExtensionUnexpectedError extensionUnexpectedError) {
    }
}
