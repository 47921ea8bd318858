/*
 * Response envelope for sending a verification code, wrapping a VerifyCodeResponse.
 */
package cn.com.evsano.account.model;

/**
 * 发送验证码返回数据
 */
public class VerifyCodeData extends BaseResponse {
    public VerifyCodeResponse data;
}
