package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Play Games (a sign-in service): the signed-in player's id, made from the account
 * the client connected as, so one account always has the same id.
 */
public class Games {
    public static final PlayersApi Players = new PlayersApi();

    public static class PlayersApi {
        /** null while the client is not connected. */
        public String getCurrentPlayerId(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            UUID id = UUID.nameUUIDFromBytes(client.getAccountName().getBytes(StandardCharsets.UTF_8));
            return "g" + Long.toUnsignedString(id.getMostSignificantBits());
        }
    }
}
