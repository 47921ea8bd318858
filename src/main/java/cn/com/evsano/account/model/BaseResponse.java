/*
 * Shared response envelope fields: result code, message, server time and request id.
 */
package cn.com.evsano.account.model;

import java.io.Serializable;

/**
 * MSG API 基础返回数据
 */
public class BaseResponse implements Serializable {
    public String result_code;
    public String message;
    public long server_time;
    public String request_id;
}
