/*
 * Holds the string values used for the event_type param, plus further groups of string values,
 * each group preceded by an empty annotation type kept only in source.
 */
package cn.com.evsano.statistics.events;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EventType {

    /**
     * A source-retention annotation type with no members, which places nothing in the compiled
     * class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventAction {
    }

    /**
     * EventReporter puts these values under event_type, one constant per report method.
     */
    public static final String LAUNCH_APP =
            "launch_app";
    public static final String EXIT_APP =
            "exit_app";
    public static final String VIEW_CONTENT =
            "view_content";
    public static final String VIEW_EVENT =
            "view_event";
    public static final String SHARE_CONTENT =
            "share_content";
    public static final String SHARE_EVENT =
            "share_event";
    public static final String DOWNLOAD_APP =
            "download_app";
    public static final String MSG_ARRIVAL =
            "msg_arrival";

    @Retention(RetentionPolicy.SOURCE)
    public @interface EventCategory {
    }

    public static final String CONTENT =
            "content";
    public static final String EVENT =
            "event";

    @Retention(RetentionPolicy.SOURCE)
    public @interface EventScope {
    }

    /**
     * Lowercase identifiers with no separators, such as "wechatfriend".
     */
    public static final String WEIBO =
            "weibo";
    public static final String WECHAT =
            "wechat";
    public static final String APP =
            "app";
    public static final String WECHAT_FRIEND =
            "wechatfriend";
    public static final String WECHAT_CIRCLE =
            "wechatcircle";
    public static final String QQ_FRIEND =
            "qqfriend";
    public static final String QQ_ZONE =
            "qqzone";

    @Retention(RetentionPolicy.SOURCE)
    public @interface EventSource {
    }

}
