/*
 * Result shape holding a code, a message and a nested user id.
 */
package cn.com.evsano.model;

public class VhallRegister {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public int user_id;
    }
}
