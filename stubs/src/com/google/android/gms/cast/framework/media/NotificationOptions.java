/** Stand-in for the Google Cast SDK's notification options (not available here): a plain value. */
package com.google.android.gms.cast.framework.media;

import java.util.List;

public final class NotificationOptions {
    private final List<String> actions;
    private final int[] compatActionIndices;
    private final long skipStepMs;
    private final String targetActivityClassName;

    private NotificationOptions(List<String> actions, int[] compatActionIndices, long skipStepMs,
            String targetActivityClassName) {
        this.actions = actions;
        this.compatActionIndices = compatActionIndices;
        this.skipStepMs = skipStepMs;
        this.targetActivityClassName = targetActivityClassName;
    }

    public List<String> getActions() {
        return actions;
    }

    public int[] getCompatActionIndices() {
        return compatActionIndices;
    }

    public long getSkipStepMs() {
        return skipStepMs;
    }

    public String getTargetActivityClassName() {
        return targetActivityClassName;
    }

    public static final class Builder {
        private List<String> actions;
        private int[] compatActionIndices;
        private long skipStepMs;
        private String targetActivityClassName;

        /**
         * This stub stores both arguments without checks, unlike the Cast SDK, which throws
         * IllegalArgumentException for null or more than five actions, or for compat indices that
         * are null, more than three or out of range.
         */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            this.actions = actions;
            this.compatActionIndices = compatActionIndices;
            return this;
        }

        public Builder setSkipStepMs(long skipStepMs) {
            this.skipStepMs = skipStepMs;
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            this.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(actions, compatActionIndices, skipStepMs, targetActivityClassName);
        }
    }
}
