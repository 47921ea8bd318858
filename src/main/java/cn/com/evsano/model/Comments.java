/*
 * Response holding a list of comments. Each comment has an author profile, text, creation time,
 * like count, liked flag and a list of replies. Replies have the same fields plus is_reply and the
 * name being replied to.
 */
package cn.com.evsano.model;

import java.util.List;

public class Comments {

    public String result_code;
    public String request_id;
    public List<DataBean> data;

    public static class DataBean {

        public String id;
        public ProfileBean profile;
        public String comment;
        public int create_time;
        public int like_count;
        public boolean has_liked;
        public List<RepliesBean> replies;

        public static class ProfileBean {

            public String name;
            public String head_image;
        }

        public static class RepliesBean {

            public String id;
            public ProfileBean profile;
            public String comment;
            public int create_time;
            public int like_count;
            public boolean has_liked;
            public boolean is_reply;
            public String reply_to_name;

            /**
             * The reply's own ProfileBean, separate from the comment-level ProfileBean although
             * the fields match.
             */
            public static class ProfileBean {

                public String name;
                public String head_image;
            }
        }
    }
}
