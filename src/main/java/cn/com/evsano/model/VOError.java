/*
 * Parcelable error result with the same three strings and the same write and read order as VOBase.
 * It is a separate type, so it has its own CREATOR and class identity.
 */
package cn.com.evsano.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 处理错误的model
 */

public class VOError implements Parcelable {
    public String request_id;
    public String result_code;
    public String message;



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.request_id);
        dest.writeString(this.result_code);
        dest.writeString(this.message);
    }

    public VOError() {
    }

    protected VOError(Parcel in) {
        this.request_id = in.readString();
        this.result_code = in.readString();
        this.message = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild VOError objects from a Parcel; it delegates
     * to the protected constructor.
     */
    public static final Creator<VOError> CREATOR = new Creator<VOError>() {
        @Override
        public VOError createFromParcel(Parcel source) {
            return new VOError(source);
        }

        @Override
        public VOError[] newArray(int size) {
            return new VOError[size];
        }
    };
}
