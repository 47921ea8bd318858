// Stand-in only, not part of the Weibo SDK: the Weibo users on this machine, for tests and for
// the app's backend stand-in.
package com.sina.weibo.sdk.auth.sso;

import android.os.Bundle;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Each stand-in user name gets one random numeric uid, kept for the life of the process. Every
 * authorisation issues a fresh access token for the current user and remembers its uid.
 */
public final class StandInAccounts {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String EXPIRES_IN = String.valueOf(30L * 24 * 3600);
    private static final Map<String, String> uidsByUser = new HashMap<>();
    private static final Map<String, String> uidsByToken = new HashMap<>();
    private static String user = "user";
    private static boolean cancel;

    private StandInAccounts() {
    }

    /** Test-facing: the user who answers the following authorisations. */
    public static synchronized void useUser(String name) {
        user = name;
    }

    /** Test-facing: while true, authorisations are answered as cancelled by the user. */
    public static synchronized void setCancel(boolean value) {
        cancel = value;
    }

    /** For the backend stand-in: the uid an issued access token belongs to, or null. */
    public static synchronized String uidForToken(String token) {
        return uidsByToken.get(token);
    }

    /** The reply for a new authorisation of the current user, or null when the user cancels. */
    static synchronized Bundle issueToken() {
        if (cancel) {
            return null;
        }
        String uid = uidsByUser.get(user);
        if (uid == null) {
            uid = String.valueOf(1000000000L + (long) (RANDOM.nextDouble() * 8999999999L));
            uidsByUser.put(user, uid);
        }
        String token = "2.00" + randomHex(16);
        uidsByToken.put(token, uid);
        Bundle values = new Bundle();
        values.putString("access_token", token);
        values.putString("uid", uid);
        values.putString("refresh_token", "2.00" + randomHex(16));
        values.putString("expires_in", EXPIRES_IN);
        return values;
    }

    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
