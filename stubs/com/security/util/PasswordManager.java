// Stand-in for com.security.util.PasswordManager, the helper that protects the Vhall API
// credentials before they are sent.
package com.security.util;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.Map;

public class PasswordManager {

    /**
     * Replaces the "password" value in place with the MD5 hex digest (lower case) of the
     * "account" value followed by the password, so the plain password is never sent. A map
     * without a password is left unchanged.
     */
    public void encrypt(Map<String, String> params) {
        String password = params.get("password");
        if (password == null) {
            return;
        }
        String account = params.get("account");
        params.put("password", DigestUtils.md5Hex((account == null ? "" : account) + password));
    }
}
