/** Stand-in for the OneTrust headless consent SDK (not available here): extra parameters of startSDK. */
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTSdkParams {
    private final String createProfile;

    OTSdkParams(String createProfile) {
        this.createProfile = createProfile;
    }

    /**
     * Only shouldCreateProfile exists here; OneTrust's builder also sets country and region codes.
     */
    public static class SdkParamsBuilder {
        private String createProfile;

        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        public SdkParamsBuilder shouldCreateProfile(String createProfile) {
            this.createProfile = createProfile;
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams(createProfile);
        }
    }
}
