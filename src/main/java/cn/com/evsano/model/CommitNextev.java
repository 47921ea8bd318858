/*
 * Holds only a result code and a request id, with no data field.
 */
package cn.com.evsano.model;

public class CommitNextev {

    public String result_code;
    public String request_id;
}
