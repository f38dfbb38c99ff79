// Stand-in for the Mobile Core host (com.adobe.marketing.mobile), which can't be had here:
// an event with a name, a type, a source and its data.
package com.adobe.marketing.mobile;

import java.util.Map;

public class Event {

    private final String name;
    private final String type;
    private final String source;
    private Map<String, Object> eventData;

    private Event(String name, String type, String source) {
        this.name = name;
        this.type = type;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public Map<String, Object> getEventData() {
        return eventData;
    }

    public static class Builder {

        private final Event event;

        public Builder(String name, String type, String source) {
            event = new Event(name, type, source);
        }

        public Builder setEventData(Map<String, Object> eventData) {
            event.eventData = eventData;
            return this;
        }

        public Event build() {
            return event;
        }
    }
}
