package cn.com.evsano.account.model;

public class UpdateProfileResponse extends BaseResponse{
    public creditResponse data;

    public static class creditResponse {
        /**
         * Starts at 0, so a missing credit value reads as 0.
         */
        public int credit = 0;
    }
}
