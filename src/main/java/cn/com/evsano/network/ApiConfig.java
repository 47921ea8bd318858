/*
 * Relative paths of the app's API. The ones ending in a slash take an id appended, as
 * ContentDetailActivity does with CONTENT_PATH and DetailComments does with COMMENT_PATH.
 */
package cn.com.evsano.network;

/**
 * API paths, appended to HostConfig.getMsgHost.
 */
public class ApiConfig {
    public static String STREAM_PATH = "/api/1/streams";
    public static String EVENT_PATH = "/api/1/events/";
    public static String CHECK_IN_STATUS = "/api/1/credit/checkin_status";
    public static String LOTTERY_PATH = "/api/1/lotteries/";
    public static String WATCH_DETAIL_PATH = "/api/1/livestreams/";
    public static String CONTENT_PATH = "/api/1/contents/";
    public static String COMMENT_PATH = "/api/1/comments/";
}
