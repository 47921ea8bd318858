/*
 * Response wrapper for a content item with voting. Besides the usual publisher, text, count and
 * share fields, data holds is_voted, a credit value and a list of vote questions. Each question
 * has an id, text, max_allowed, a vote_count, a type string and its list of options.
 */
package cn.com.evsano.model;

import java.util.List;

public class ContentVote {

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
        public boolean is_voted;
        public int credit;
        public boolean has_liked;
        public int view_count;
        public List<VoteQuestionsBean> vote_questions;

        public static class ProfileBean {

            public String name;
            public String head_image;
        }

        /**
         * One question; its own vote_count sits beside the per-option counts in option_list, and
         * nothing in this class links the two.
         */
        public static class VoteQuestionsBean {

            public String id;
            public String text;
            public int max_allowed;
            public int vote_count;
            public String type;
            public List<OptionListBean> option_list;

            /**
             * Each option carries its own vote count and an is_selected flag.
             */
            public static class OptionListBean {

                public String id;
                public String text;
                public int vote_count;
                public boolean is_selected;
            }
        }
    }
}
