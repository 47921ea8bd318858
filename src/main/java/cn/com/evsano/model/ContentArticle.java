/*
 * Response wrapper for a single content item: result code, request id and a data block with the
 * publisher profile, title, body, content type, cover image, comment, like, share and view counts,
 * share link and liked flag.
 */
package cn.com.evsano.model;

public class ContentArticle {

    public String result_code;
    public String request_id;
    public DataBean data;

    public static class DataBean {

        public String relevant_event_id;
        public ProfileBean profile;
        public int publish_time;
        public String publisher;
        public String title;
        public String content;
        public String content_type;
        public String cover_image;
        public boolean enabled_comment;
        public int comment_count;
        public int like_count;
        public int share_count;
        public String share_url;
        public String id;
        public boolean has_liked;
        public int view_count;

        public static class ProfileBean {

            public String name;
            public String head_image;
        }
    }
}
