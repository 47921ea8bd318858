/*
 * A plain data holder: Stream only wraps the nested DataBean and its public fields.
 */
package cn.com.evsano.model;

/**
 * One row of the home feed: a content item or an event, told apart by resource_type.
 */
public class Stream {

    public static class DataBean {
        /**
         * "content" or "event".
         */
        public String resource_type;
        public ContentBean content;
        public EventBean event;
    }
}
