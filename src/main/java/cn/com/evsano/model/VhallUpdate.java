/*
 * Result shape holding a code, a message and an untyped data list.
 */
package cn.com.evsano.model;

import java.util.List;

public class VhallUpdate {

    public int code;
    public String msg;
    private List<?> data;

    public static class DataBean {

        public int user_id;
    }
}
