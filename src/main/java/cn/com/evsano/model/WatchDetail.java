/*
 * Plain public-field tree describing one content item, with no logic; callers read the fields
 * directly. The top level wraps a DataBean holding texts, counts and flags. DataBean also carries
 * a publisher profile, a live stream with its lottery, and promotion settings.
 */
package cn.com.evsano.model;

import java.util.List;

public class WatchDetail {

    public String request_id;
    public String result_code;
    /**
     * Times here and below are ints; this class does not fix their unit.
     */
    public int server_time;
    public DataBean data;

    public static class DataBean {

        public String id;
        public String title;
        public String cover_image;
        public String publisher;
        public ProfileBean profile;
        public int publish_time;
        public String content_type;
        public String share_url;
        public int share_count;
        public int view_count;
        public String content;
        public int credit;
        public int like_count;
        public boolean is_top;
        public boolean is_voted;
        public boolean enabled_comment;
        public int comment_count;
        public String relevant_event_id;
        public LiveStreamBean live_stream;
        public PromotionDataBean promotion_data;
        public boolean has_liked;

        public static class ProfileBean {

            public String name;
            public String head_image;
        }

        public static class LiveStreamBean {

            public String url;
            public int start_time;
            public String id;
            public LotteryBean lottery;
            /**
             * Lottery with separate lists of rounds and prizes; both element types carry
             * round_index, the only shown field that ties a prize to a round.
             */
            public static class LotteryBean {

                public int lottery_id;
                public String title;
                public String description;
                public List<RoundsBean> rounds;
                public List<PrizesBean> prizes;
                public static class RoundsBean {
                    public int round_index;
                    public int start_time;
                    public int end_time;
                }

                public static class PrizesBean {

                    public int round_index;
                    public int amount;
                    public String prize_type;
                    public int remain;
                    public int amount_per_unit;
                }
            }
        }

        /**
         * Promotion display settings: a fullscreen flag and image plus a start and end time
         * window.
         */
        public static class PromotionDataBean {

            public boolean is_fullscreen_mode;
            public String fullscreen_image;
            public int start_time;
            public int end_time;
        }
    }
}
