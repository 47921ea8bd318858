// Stand-in only, not part of the WeChat SDK: the WeChat users on this machine, for tests and for
// the app's backend stand-in.
package com.tencent.mm.sdk.openapi;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Each stand-in user name gets one random openid, kept for the life of the process. Every
 * sign-in request issues a fresh code for the current user and remembers which openid it
 * belongs to.
 */
public final class StandInAccounts {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> openIdsByUser = new HashMap<>();
    private static final Map<String, String> openIdsByCode = new HashMap<>();
    private static String user = "user";
    private static boolean cancel;

    private StandInAccounts() {
    }

    /** Test-facing: the user who answers the following sign-in requests. */
    public static synchronized void useUser(String name) {
        user = name;
    }

    /** Test-facing: while true, sign-in requests are answered as cancelled by the user. */
    public static synchronized void setCancel(boolean value) {
        cancel = value;
    }

    /** For the backend stand-in: the openid an issued code belongs to, or null. */
    public static synchronized String openIdForCode(String code) {
        return openIdsByCode.get(code);
    }

    /** A fresh code for the current user, or null when the user cancels. */
    static synchronized String issueCode() {
        if (cancel) {
            return null;
        }
        String openId = openIdsByUser.get(user);
        if (openId == null) {
            openId = "o" + randomHex(14);
            openIdsByUser.put(user, openId);
        }
        String code = randomHex(16);
        openIdsByCode.put(code, openId);
        return code;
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
