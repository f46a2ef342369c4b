/*
 * Stand-in for Google Mobile Ads' PublisherAdRequest, which is not served here: a request and the
 * custom targeting it carries.
 */
package com.google.android.gms.ads.doubleclick;

import java.util.LinkedHashMap;
import java.util.Map;

public class PublisherAdRequest {
    private final Map<String, String> customTargeting;

    private PublisherAdRequest(Map<String, String> customTargeting) {
        this.customTargeting = customTargeting;
    }

    @Override
    public String toString() {
        // Prints the targeting, unlike the real class.
        return "PublisherAdRequest" + customTargeting;
    }

    public static class Builder {
        private final Map<String, String> customTargeting = new LinkedHashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new LinkedHashMap<>(customTargeting));
        }
    }
}
