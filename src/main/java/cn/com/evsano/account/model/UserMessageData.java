/*
 * Response envelope whose data is a list of user profile entries.
 */
package cn.com.evsano.account.model;

import java.util.List;

/**
 * 获取到的用户信息
 */
public class UserMessageData extends BaseResponse{
    public List<UserMessageResponse> data;
}
