/*
 * Puts login credentials and a third-party profile into one payload.
 */
package cn.com.evsano.account.model;

public class ThirdUserBinderData {
    public UserLoginResponse login_info;
    public ThirdUserProfileResponse user_profile;
}
