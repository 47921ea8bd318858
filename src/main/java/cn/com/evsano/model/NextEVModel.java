/*
 * Generic response envelope: result code, request id, server time, message and a data payload
 * whose type is chosen per use. The constants are the result_code strings a caller compares
 * against.
 */
package cn.com.evsano.model;

public final class NextEVModel<T> {
    public String result_code;
    public String request_id;
    public long server_time;
    public String message;
    public T data;


    /**
     * 接口成功
     */
    public static final String SUCCESS = "success";

    /**
     * 无效参数
     */
    public static final String INVALID_PARAM = "invalid_param";

    /**
     * 认证失败
     */
    public static final String AUTH_FAILED = "auth_failed";

    /**
     * 请求禁止
     */
    public static final String REQUEST_FORBIDDEN = "request_forbidden";

    /**
     * 资源丢失
     */
    public static final String RESOURCE_NOT_FOUND = "resource_not_found";
    /**
     * 内部错误
     */
    public static final String INTERNAL_ERROR = "internal_error";


}
