/*
 * Response envelope carrying the login-plus-profile payload of ThirdUserBinderData.
 */
package cn.com.evsano.account.model;

public class ThirdUserBinderPhoneData extends BaseResponse {
    public ThirdUserBinderData data;
}
