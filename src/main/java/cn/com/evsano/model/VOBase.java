/*
 * Parcelable holder for three response strings: request id, result code and message. A result can
 * travel through an Intent or Bundle, and the three fields are written and read in one fixed
 * order.
 */
package cn.com.evsano.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VOBase implements Parcelable {
    public String request_id;
    public String result_code;
    public String message;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes must match the reads in the Parcel constructor; swapping two of
     * them would load each value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.request_id);
        dest.writeString(this.result_code);
        dest.writeString(this.message);
    }

    public VOBase() {
    }

    protected VOBase(Parcel in) {
        this.request_id = in.readString();
        this.result_code = in.readString();
        this.message = in.readString();
    }

    public static final Creator<VOBase> CREATOR = new Creator<VOBase>() {
        @Override
        public VOBase createFromParcel(Parcel source) {
            return new VOBase(source);
        }

        @Override
        public VOBase[] newArray(int size) {
            return new VOBase[size];
        }
    };
}
