/*
 * Response wrapper for one content item that carries a live stream. The data block holds the
 * publisher profile, text, cover image, comment setting, counts, share link, liked flag and the
 * stream itself.
 */
package cn.com.evsano.model;

public class ContentLivestream {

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
        public LiveStreamBean live_stream;
        public boolean has_liked;
        public int view_count;

        public static class ProfileBean {

            public String name;
            public String head_image;
        }

        /**
         * Only the stream id and url; unlike ContentBean.LiveStreamBean, it has no time fields and
         * is not Parcelable.
         */
        public static class LiveStreamBean {

            public String id;
            public String url;
        }
    }
}
