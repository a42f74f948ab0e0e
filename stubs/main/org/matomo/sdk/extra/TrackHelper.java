/*
 * Stand-in for the Matomo analytics SDK's fluent helper (org.matomo.sdk.extra.TrackHelper).
 */
package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;

/**
 * Its EventBuilder lacks the value(Float) setter that Matomo's own builder offers.
 */
public class TrackHelper {

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(category, action);
    }

    public static class EventBuilder {
        private final String category;
        private final String action;
        private String name;

        EventBuilder(String category, String action) {
            this.category = category;
            this.action = action;
        }

        public EventBuilder name(String name) {
            this.name = name;
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track(category, action, name);
        }
    }
}
