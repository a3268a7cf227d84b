package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings (a remote service's): the minimum interval
 * between two fetches that reach the remote side, 12 hours unless set.
 */
public class FirebaseRemoteConfigSettings {
    /**
     * The real settings also hold a fetch timeout.
     */
    final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
