/*
 * Stand-in for the Matomo analytics SDK's tracker builder (org.matomo.sdk.TrackerBuilder).
 */
package org.matomo.sdk;

public class TrackerBuilder {
    private final String apiUrl;
    private final int siteId;

    private TrackerBuilder(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder(apiUrl, siteId);
    }

    /**
     * The Matomo argument is ignored in this stub, whereas the SDK's builder creates the tracker
     * from that Matomo instance.
     */
    public Tracker build(Matomo matomo) {
        return new Tracker(apiUrl, siteId);
    }
}
