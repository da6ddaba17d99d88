// Stand-in for Google Mobile Ads (com.google.android.gms.ads): process-wide request settings (test device ids,
// which the placeholder ads do not need: they are taken and dropped).
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    private RequestConfiguration() {
    }

    public static class Builder {
        public Builder() {
        }

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
