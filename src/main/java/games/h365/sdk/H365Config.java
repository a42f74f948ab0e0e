/*
 * An immutable value object: the three strings are set once in the constructor and only read
 * afterwards, so one instance can be shared across requests and threads.
 */
package games.h365.sdk;

/**
 * The merchant, service and channel that every request and page of the SDK carries.
 */
public class H365Config {
    private final String merchantId;
    private final String serviceId;
    private final String channel;

    public H365Config(String merchantId, String serviceId, String channel) {
        this.merchantId = merchantId;
        this.serviceId = serviceId;
        this.channel = channel;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getChannel() {
        return channel;
    }
}
