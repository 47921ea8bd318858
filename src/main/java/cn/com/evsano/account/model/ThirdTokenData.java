/*
 * Response envelope whose data payload is a third-party token response.
 */
package cn.com.evsano.account.model;

public class ThirdTokenData extends BaseResponse {
    public ThirdTokenResponse data;
}
