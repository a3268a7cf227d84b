package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's value (a remote service's): the value as each type, and
 * where it came from (FirebaseRemoteConfig.VALUE_SOURCE_*). A value that is no such type throws
 * IllegalArgumentException.
 */
public interface FirebaseRemoteConfigValue {
    long asLong();

    double asDouble();

    String asString();

    boolean asBoolean();

    /**
     * The real one adds asByteArray().
     */
    int getSource();
}
