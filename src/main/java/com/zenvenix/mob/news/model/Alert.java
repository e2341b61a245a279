/*
 * Holds an alert read from a JSON object or a Parcel: a message, an integer version, an update
 * flag and a key. The JSON constructor sets a field only when its key is present and not null, so
 * missing keys leave null strings and zero ints.
 */
package com.zenvenix.mob.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert implements Parcelable {
    public static final Creator<Alert> CREATOR = new Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel source) {
            return new Alert(source);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };

    private String message;
    private int version;
    private int updateFlag;
    private String key;

    /**
     * Reads message, version, updateFlag and key in the same order writeToParcel writes them;
     * changing one order without the other shifts every later field.
     */
    public Alert(Parcel source) {
        message = source.readString();
        version = source.readInt();
        updateFlag = source.readInt();
        key = source.readString();
    }

    public Alert(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("mess")) {
            this.message = jsonObject.getString("mess");
        }
        if (!jsonObject.isNull("verT")) {
            this.version = jsonObject.getInt("verT");
        }
        if (!jsonObject.isNull("rqUd")) {
            this.updateFlag = jsonObject.getInt("rqUd");
        }
        if (!jsonObject.isNull("keyM")) {
            this.key = jsonObject.getString("keyM");
        }
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Only the exact value 1 counts, so 0, 2 or a missing flag all give false.
     */
    public boolean isUpdateRequired() {
        return updateFlag == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeInt(version);
        dest.writeInt(updateFlag);
        dest.writeString(key);
    }
}
