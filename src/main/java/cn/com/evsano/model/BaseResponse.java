/*
 * Response carrying a result code, a request id and a data block with a comment id, a credit count
 * and a checked_in flag.
 */
package cn.com.evsano.model;

public class BaseResponse {

    public String result_code;
    public String request_id;
    public DataBean data;

    public static class DataBean {

        public String comment_id;
        public int credit;
        public boolean checked_in;
    }
}
