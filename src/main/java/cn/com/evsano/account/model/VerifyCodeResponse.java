/*
 * Carries a single flag, existed, from the verification-code result; it defaults to false.
 */
package cn.com.evsano.account.model;

/**
 * 验证码返回的结果
 */
public class VerifyCodeResponse {
    public boolean existed;
}
