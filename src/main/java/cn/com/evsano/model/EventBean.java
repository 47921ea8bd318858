/*
 * An event that can travel through an Android Parcel, with nested Parcelable types for the
 * profile, promotion data and registration slots. writeToParcel writes every field in one fixed
 * sequence, and the protected Parcel constructor reads them back in that sequence, so any change
 * to one must be mirrored in the other. Booleans are flattened to a single byte, nested objects
 * use writeParcelable and readParcelable, and the two lists use writeList and readList, which need
 * class loaders to rebuild their elements. ContentBean also uses the PromotionDataBean declared
 * here.
 */
package cn.com.evsano.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EventBean implements Parcelable {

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
    /**
     * Written as a generic list; each element is written with its class name and rebuilt through
     * RegisterSlotsBean's CREATOR on read.
     */
    public List<RegisterSlotsBean> register_slots;
    /**
     * Boxed Integers, written by writeList as individual values.
     */
    public List<Integer> occur_weekdays;
    public boolean is_top;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Wire layout: profile first, then title, content, cover_image and location, then eight ints
     * from publish_time to share_count, and so on, with is_top last. The Parcel constructor must
     * follow this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.profile, flags);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.cover_image);
        dest.writeString(this.location);
        dest.writeInt(this.publish_time);
        dest.writeInt(this.start_time);
        dest.writeInt(this.end_time);
        dest.writeInt(this.register_limit);
        dest.writeInt(this.register_count);
        dest.writeInt(this.comment_count);
        dest.writeInt(this.like_count);
        dest.writeInt(this.share_count);
        dest.writeString(this.occur_type);
        // Booleans become byte 1 or 0; the constructor turns any non-zero byte back into true.
        dest.writeByte(this.enabled_comment ? (byte) 1 : (byte) 0);
        dest.writeString(this.share_url);
        dest.writeParcelable(this.promotion_data, flags);
        dest.writeString(this.id);
        dest.writeByte(this.has_liked ? (byte) 1 : (byte) 0);
        dest.writeList(this.register_slots);
        dest.writeList(this.occur_weekdays);
        dest.writeByte(this.is_top ? (byte) 1 : (byte) 0);
    }

    /**
     * For objects filled field by field; unlike the Parcel path, it leaves both lists null.
     */
    public EventBean() {
    }

    /**
     * Mirrors writeToParcel read for read, so every read consumes the value the matching write
     * produced.
     */
    protected EventBean(Parcel in) {
        this.profile = in.readParcelable(ProfileBean.class.getClassLoader());
        this.title = in.readString();
        this.content = in.readString();
        this.cover_image = in.readString();
        this.location = in.readString();
        this.publish_time = in.readInt();
        this.start_time = in.readInt();
        this.end_time = in.readInt();
        this.register_limit = in.readInt();
        this.register_count = in.readInt();
        this.comment_count = in.readInt();
        this.like_count = in.readInt();
        this.share_count = in.readInt();
        this.occur_type = in.readString();
        this.enabled_comment = in.readByte() != 0;
        this.share_url = in.readString();
        this.promotion_data = in.readParcelable(PromotionDataBean.class.getClassLoader());
        this.id = in.readString();
        this.has_liked = in.readByte() != 0;
        // readList adds into the list it is given, so an empty ArrayList must exist before the
        // call.
        this.register_slots = new ArrayList<>();
        // The RegisterSlotsBean class loader lets the Parcelable elements be found by the class
        // names written with them.
        in.readList(this.register_slots, RegisterSlotsBean.class.getClassLoader());
        this.occur_weekdays = new ArrayList<Integer>();
        // Integer's loader suffices here, since readList returns the boxed ints as Integer values.
        in.readList(this.occur_weekdays, Integer.class.getClassLoader());
        this.is_top = in.readByte() != 0;
    }

    /**
     * Entry point the platform uses to rebuild an EventBean; it delegates to the protected
     * constructor.
     */
    public static final Parcelable.Creator<EventBean> CREATOR = new Parcelable.Creator<EventBean>() {
        @Override
        public EventBean createFromParcel(Parcel source) {
            return new EventBean(source);
        }

        @Override
        public EventBean[] newArray(int size) {
            return new EventBean[size];
        }
    };

    /**
     * Name and head image. The only constructor takes a Parcel and is protected, so plain Java
     * code creates instances only within this package or from subclasses.
     */
    public static class ProfileBean implements Parcelable {

        public String name;
        public String head_image;

        protected ProfileBean(Parcel in) {
            name = in.readString();
            head_image = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(head_image);
        }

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
    }

    /**
     * Full-screen flag and image, with the flag stored as one byte and read back as true for any
     * non-zero value; this is also the type of ContentBean.promotion_data.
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

        public static final Creator<PromotionDataBean> CREATOR = new Creator<PromotionDataBean>() {
            @Override
            public PromotionDataBean createFromParcel(Parcel in) {
                return new PromotionDataBean(in);
            }

            @Override
            public PromotionDataBean[] newArray(int size) {
                return new PromotionDataBean[size];
            }
        };
    }

    /**
     * One registration slot, an attend_time and a count, written and read as two ints in that
     * order.
     */
    public static class RegisterSlotsBean implements Parcelable {

        public int attend_time;
        public int count;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.attend_time);
            dest.writeInt(this.count);
        }

        public RegisterSlotsBean() {
        }

        protected RegisterSlotsBean(Parcel in) {
            this.attend_time = in.readInt();
            this.count = in.readInt();
        }

        /**
         * Rebuilds slots when readList meets an element tagged with this class.
         */
        public static final Creator<RegisterSlotsBean> CREATOR = new Creator<RegisterSlotsBean>() {
            @Override
            public RegisterSlotsBean createFromParcel(Parcel source) {
                return new RegisterSlotsBean(source);
            }

            @Override
            public RegisterSlotsBean[] newArray(int size) {
                return new RegisterSlotsBean[size];
            }
        };
    }
}
