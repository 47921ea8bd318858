/*
 * Response with a list of event comments, each holding an id, author profile, text, creation time
 * and a reply_to string.
 */
package cn.com.evsano.model;

import java.util.List;

public class EventComments {

    public String result_code;
    public String request_id;
    public List<DataBean> data;

    public static class DataBean {

        public String id;
        public ProfileBean profile;
        public String comment;
        public int create_time;
        public String reply_to;

        public static class ProfileBean {

            public String name;
            public String head_image;
        }
    }
}
