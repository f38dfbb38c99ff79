package com.torvetia.sdkextension;

import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.ExtensionApi;
import com.adobe.marketing.mobile.ExtensionListener;

/**
 * Used for listening events dispatched through the Mobile Core.
 * It is aware of a particular event type and source, and forwards those events to
 * the parent extension.
 */
class EventListener extends ExtensionListener {

    /**
     * Constructor.
     *
     *
     * @param extension the {@link ExtensionApi} instance
     * @param type the event type this listener is interested in
     * @param source the event source this listener is interested in
     */
    protected EventListener(ExtensionApi extension, final String type, final String source) {
        super(extension, type, source);

    }

    /**
     * Notifies the parent extension of any incoming {@link Event}.
     *
     * @param event the incoming {@code Event}
     */
    @Override
    public void hear(Event event) {
        // Every heard event goes to the extension; type and source filtering is left to the base
        // listener.
        getParentExtension().handleEvent(event);
    }

    /**
     * Get the associated parent extension.
     *
     *
     * @return NielsenSdkExtension instance that registered this listener
     */
    @Override
    protected NielsenSdkExtension getParentExtension() {
        // Assumes the registering extension is a NielsenSdkExtension; any other parent makes this
        // cast throw ClassCastException.
        return (NielsenSdkExtension) super.getParentExtension();
    }
}
