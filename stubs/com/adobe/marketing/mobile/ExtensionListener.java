// Stand-in for the Mobile Core host (com.adobe.marketing.mobile): hears the events of one type
// and source, on behalf of the extension that registered it.
package com.adobe.marketing.mobile;

public abstract class ExtensionListener {

    private final ExtensionApi api;
    final String type;
    final String source;

    protected ExtensionListener(ExtensionApi api, String type, String source) {
        this.api = api;
        this.type = type;
        this.source = source;
    }

    public abstract void hear(Event event);

    protected Extension getParentExtension() {
        return api.extension;
    }
}
