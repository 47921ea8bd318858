/*
 * Response wrapper for one content item: publisher profile, text, cover image, comment setting,
 * comment, like, share and view counts, share link, a credit value, and flags for liked, is_top
 * and voted.
 */
package cn.com.evsano.model;

public class ContentCollection {

    public String result_code;
    public String request_id;
    public DataBean data;

    public static class DataBean {

        public String relevant_event_id;
        public String content_type;
        public ProfileBean profile;
        public String id;
        public String title;
        public String content;
        public int publish_time;
        public String cover_image;
        public boolean enabled_comment;
        public String publisher;
        public int comment_count;
        public int like_count;
        public int share_count;
        public String share_url;
        public boolean has_liked;
        public int view_count;
        public int credit;
        public boolean is_top;
        public boolean is_voted;

        /**
         * A ProfileBean type of its own, distinct from the same-named classes in the other models.
         */
        public static class ProfileBean {

            public String name;
            public String head_image;
        }
    }
}
