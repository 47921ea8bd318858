/*
 * Profile update response whose data holds a credit count that starts at zero.
 */
package cn.com.evsano.account.model;

public class UpdateProfileResponse extends BaseResponse{
    public CreditResponse data;

    public static class CreditResponse {
        public int credit = 0;
    }
}
