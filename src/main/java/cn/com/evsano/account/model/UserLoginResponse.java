/*
 * Serializable authentication data from login; the string fields start as empty strings and credit
 * starts at zero, so a fresh instance has no null strings.
 */
package cn.com.evsano.account.model;

import java.io.Serializable;

/**
 * 服务器登录返回数据用户认证部分
 */
public class UserLoginResponse implements Serializable {
    public String access_token = "";
    public String token_type = "";
    public String created_at = "";
    public String expires_in = "";
    public String user_id = "";
    public int credit = 0;
}
