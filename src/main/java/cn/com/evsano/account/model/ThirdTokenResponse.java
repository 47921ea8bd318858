/*
 * Token payload for third-party login: profile id, user id and access token.
 */
package cn.com.evsano.account.model;

public class ThirdTokenResponse {
    public String profile_id;
    public String user_id;
    public String access_token;
}
