/*
 * Stand-in for the Singular attribution SDK's configuration (com.singular.sdk.SingularConfig):
 * keeps the key and the switches that SingularManager sets.
 */
package com.singular.sdk;

public class SingularConfig {
    public final String apiKey;
    public final String secret;
    public boolean oaidCollection;
    public boolean loggingEnabled;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withOAIDCollection() {
        oaidCollection = true;
        return this;
    }

    public SingularConfig withLoggingEnabled() {
        loggingEnabled = true;
        return this;
    }
}
