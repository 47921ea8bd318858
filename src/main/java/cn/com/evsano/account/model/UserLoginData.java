/*
 * Login response envelope whose data field holds the authentication part.
 */
package cn.com.evsano.account.model;

/**
 * 服务器登录返回数据
 */
public class UserLoginData extends BaseResponse{
    public UserLoginResponse data;
}
