/*
 * Update description that can pass through an Android Parcel: new version, download url, notes,
 * package_md5 and size as strings, and a force_update flag.
 */
package cn.com.evsano.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateInfo implements Parcelable {

    public String new_version;
    public String download_url;
    public String update_notes;
    public String package_md5;
    /**
     * Kept as a string, so no numeric parsing happens in this class.
     */
    public String package_size;
    public boolean force_update;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five strings in declaration order and then the flag as one byte; the Parcel
     * constructor must read them in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.new_version);
        dest.writeString(this.download_url);
        dest.writeString(this.update_notes);
        dest.writeString(this.package_md5);
        dest.writeString(this.package_size);
        dest.writeByte(this.force_update ? (byte) 1 : (byte) 0);
    }

    public UpdateInfo() {
    }

    /**
     * Reads new_version through package_size in write order, then turns any non-zero byte into
     * force_update = true.
     */
    protected UpdateInfo(Parcel in) {
        this.new_version = in.readString();
        this.download_url = in.readString();
        this.update_notes = in.readString();
        this.package_md5 = in.readString();
        this.package_size = in.readString();
        this.force_update = in.readByte() != 0;
    }

    /**
     * Creator the platform calls to rebuild an UpdateInfo from a Parcel or to allocate arrays of
     * it.
     */
    public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel source) {
            return new UpdateInfo(source);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
