/*
 * Holds one registered device row, read from a cursor by column name, and carries it between
 * screens as a Parcelable.
 */
package app.data.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of DEVICES: a registered mask. Travels between screens as the extra "device_bean".
 */
public class Device implements Parcelable {
    public String address;
    public String nickname;
    public long createDate;
    public long updateDate;
    public long failedDate;

    public Device(Cursor cursor) {
        address = cursor.getString(cursor.getColumnIndex("address"));
        nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
        updateDate = cursor.getLong(cursor.getColumnIndex("update_date"));
        // The field is failedDate but the column is update_failed_date.
        failedDate = cursor.getLong(cursor.getColumnIndex("update_failed_date"));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the parcel carries no names, so
     * both methods must change together.
     */
    protected Device(Parcel in) {
        address = in.readString();
        nickname = in.readString();
        createDate = in.readLong();
        updateDate = in.readLong();
        failedDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes address, nickname, createDate, updateDate, failedDate. Reordering or adding a
        // field on one side only makes every later value land in the wrong field.
        dest.writeString(address);
        dest.writeString(nickname);
        dest.writeLong(createDate);
        dest.writeLong(updateDate);
        dest.writeLong(failedDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a Device from a parcel when an intent extra such as "device_bean" is read back.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
