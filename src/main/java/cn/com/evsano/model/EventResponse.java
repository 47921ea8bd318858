/*
 * Response wrapper for one event in full. It holds the profile, text, cover image, location, time
 * fields, registration limit and count, social counts, occur_type and occur_weekdays, share link,
 * promotion data, credit, and flags for liked and registered. It also carries registration slots
 * and registration fields. Unlike EventBean, its nested types are plain and not Parcelable.
 */
package cn.com.evsano.model;

import java.util.List;

public class EventResponse {

    public String result_code;
    public String request_id;
    public DataBean data;

    public static class DataBean {

        public ProfileBean profile;
        public String title;
        public String content;
        public String cover_image;
        public String location;
        public int publish_time;
        public int start_time;
        public int end_time;
        public int register_limit;
        public int register_count;
        public int comment_count;
        public int like_count;
        public int share_count;
        public String occur_type;
        public boolean enabled_comment;
        public String share_url;
        public PromotionDataBean promotion_data;
        public String id;
        public boolean has_liked;
        public boolean has_registered;
        public int view_count;
        public int credit;
        public List<Integer> occur_weekdays;
        public List<RegisterSlotsBean> register_slots;
        public List<RegistrationFieldsBean> registration_fields;

        public static class ProfileBean {

            public String name;
            public String head_image;
        }

        /**
         * Adds start_time and end_time, which EventBean.PromotionDataBean does not carry.
         */
        public static class PromotionDataBean {

            public boolean is_fullscreen_mode;
            public String fullscreen_image;
            public int start_time;
            public int end_time;
        }

        public static class RegisterSlotsBean {

            public int attend_time;
            public int count;
        }

        /**
         * Each entry pairs a field key with a label.
         */
        public static class RegistrationFieldsBean {

            public String field;
            public String label;
        }
    }
}
