/** Stand-in for Firebase Dynamic Links (the service is gone, not available here): a long link built locally from its parameters. */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            params.putAll(parameters.params);
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            params.putAll(parameters.params);
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon()
                    .appendQueryParameter("link", link.toString());
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            return new DynamicLink(builder.build());
        }
    }

    public static class AndroidParameters {
        private final Map<String, String> params;

        AndroidParameters(Map<String, String> params) {
            this.params = params;
        }

        public static class Builder {
            private final Map<String, String> params = new LinkedHashMap<>();

            public Builder setMinimumVersion(int minimumVersion) {
                // The real no-argument builder also sets apn to the app's package name; this one
                // adds only amv.
                params.put("amv", String.valueOf(minimumVersion));
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(params);
            }
        }
    }

    public static class IosParameters {
        private final Map<String, String> params;

        IosParameters(Map<String, String> params) {
            this.params = params;
        }

        public static class Builder {
            private final Map<String, String> params = new LinkedHashMap<>();

            public Builder(String bundleId) {
                params.put("ibi", bundleId);
            }

            public Builder setMinimumVersion(String minimumVersion) {
                params.put("imv", minimumVersion);
                return this;
            }

            public Builder setAppStoreId(String appStoreId) {
                params.put("isi", appStoreId);
                return this;
            }

            public IosParameters build() {
                return new IosParameters(params);
            }
        }
    }
}
