/*
 * A content item that Android components can pass through a Parcel, with nested Parcelable types
 * for the publisher profile and an optional live stream. writeToParcel flattens every field in a
 * fixed sequence, and the protected Parcel constructor reads them back in that same sequence, so
 * the two must change together. CREATOR is what the platform calls to rebuild objects or arrays.
 * Booleans travel as single bytes (1 or 0), and nested objects go through writeParcelable, so a
 * null live_stream or promotion_data comes back null. The promotion_data field uses the
 * PromotionDataBean type declared in EventBean.
 */
package cn.com.evsano.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentBean implements Parcelable {

    public String relevant_event_id;
    /**
     * Non-null on objects made with the no-argument constructor. The Parcel constructor replaces
     * it with whatever was written, which is null if profile had been set to null before writing.
     */
    public ProfileBean profile = new ProfileBean();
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
    public LiveStreamBean live_stream;
    public String id;
    public boolean has_liked;
    public boolean is_top;
    public EventBean.PromotionDataBean promotion_data;


    /**
     * Used for objects filled field by field; profile is already allocated, while live_stream and
     * promotion_data stay null.
     */
    public ContentBean() {
    }

    /**
     * Publisher name and head image, written and read as two strings in the same order.
     */
    public static class ProfileBean implements Parcelable {

        public String name;
        public String head_image;

        /**
         * Creator the platform uses to rebuild a ProfileBean from a Parcel or to allocate arrays
         * of it; readParcelable finds it through the class loader it is given.
         */
        public static final Creator<ProfileBean> CREATOR = new Creator<ProfileBean>() {
            @Override
            public ProfileBean createFromParcel(Parcel in) {
                return new ProfileBean(in);
            }

            @Override
            public ProfileBean[] newArray(int size) {
                return new ProfileBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.head_image);
        }

        public ProfileBean() {
        }

        protected ProfileBean(Parcel in) {
            this.name = in.readString();
            this.head_image = in.readString();
        }
    }

    /**
     * Live stream id, url and two int times. The Parcel constructor reads id, url, start_time and
     * current_time in the same order writeToParcel writes them.
     */
    public static class LiveStreamBean implements Parcelable {

        public String id;
        public String url;
        public int start_time;
        public int current_time;


        public static final Creator<LiveStreamBean> CREATOR = new Creator<LiveStreamBean>() {
            @Override
            public LiveStreamBean createFromParcel(Parcel in) {
                return new LiveStreamBean(in);
            }

            @Override
            public LiveStreamBean[] newArray(int size) {
                return new LiveStreamBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.url);
            dest.writeInt(this.start_time);
            dest.writeInt(this.current_time);
        }

        public LiveStreamBean() {
        }

        protected LiveStreamBean(Parcel in) {
            this.id = in.readString();
            this.url = in.readString();
            this.start_time = in.readInt();
            this.current_time = in.readInt();
        }
    }

    /**
     * Full-screen flag and image; the flag is stored as one byte and read back as true for any
     * non-zero value.
     */
    public static class PromotionDataBean implements Parcelable {
        public boolean is_fullscreen_mode;
        public String fullscreen_image;

        protected PromotionDataBean(Parcel in) {
            is_fullscreen_mode = in.readByte() != 0;
            fullscreen_image = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (is_fullscreen_mode ? 1 : 0));
            dest.writeString(fullscreen_image);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<EventBean.PromotionDataBean> CREATOR = new Creator<EventBean.PromotionDataBean>() {
            @Override
            public EventBean.PromotionDataBean createFromParcel(Parcel in) {
                return new EventBean.PromotionDataBean(in);
            }

            @Override
            public EventBean.PromotionDataBean[] newArray(int size) {
                return new EventBean.PromotionDataBean[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence here is the wire layout: relevant_event_id, profile and publish_time first,
     * then the text fields, then enabled_comment as a byte. Adding or reordering a write without
     * the matching read in the Parcel constructor shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.relevant_event_id);
        dest.writeParcelable(this.profile, flags);
        dest.writeInt(this.publish_time);
        dest.writeString(this.publisher);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.content_type);
        dest.writeString(this.cover_image);
        // Stored as byte 1 or 0 because the read side compares the byte with 0.
        dest.writeByte(this.enabled_comment ? (byte) 1 : (byte) 0);
        dest.writeInt(this.comment_count);
        dest.writeInt(this.like_count);
        dest.writeInt(this.share_count);
        dest.writeString(this.share_url);
        // live_stream may be null; writeParcelable records that, and readParcelable then returns
        // null for it.
        dest.writeParcelable(this.live_stream, flags);
        dest.writeString(this.id);
        dest.writeByte(this.has_liked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_top ? (byte) 1 : (byte) 0);
        // The runtime type here is EventBean.PromotionDataBean, whose writeToParcel writes the
        // flag byte and then the image string.
        dest.writeParcelable(this.promotion_data, flags);
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them; the class loaders passed to
     * readParcelable let the nested types be located by name.
     */
    protected ContentBean(Parcel in) {
        this.relevant_event_id = in.readString();
        this.profile = in.readParcelable(ProfileBean.class.getClassLoader());
        this.publish_time = in.readInt();
        this.publisher = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.content_type = in.readString();
        this.cover_image = in.readString();
        this.enabled_comment = in.readByte() != 0;
        this.comment_count = in.readInt();
        this.like_count = in.readInt();
        this.share_count = in.readInt();
        this.share_url = in.readString();
        this.live_stream = in.readParcelable(LiveStreamBean.class.getClassLoader());
        this.id = in.readString();
        this.has_liked = in.readByte() != 0;
        this.is_top = in.readByte() != 0;
        // EventBean's class loader is used because the field's declared type is
        // EventBean.PromotionDataBean.
        this.promotion_data = in.readParcelable(EventBean.PromotionDataBean.class.getClassLoader());
    }

    /**
     * Entry point the platform calls to recreate a ContentBean from a Parcel; it delegates to the
     * protected constructor.
     */
    public static final Creator<ContentBean> CREATOR = new Creator<ContentBean>() {
        @Override
        public ContentBean createFromParcel(Parcel source) {
            return new ContentBean(source);
        }

        @Override
        public ContentBean[] newArray(int size) {
            return new ContentBean[size];
        }
    };
}
