/*
 * Pairs a category's name and numeric id with a URL format and turns them into page URLs. It is
 * parceled as the same three fields in write order.
 */
package com.zenvenix.mob.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    private String name;
    private int catId;
    private String urlFormat;

    public Category(Parcel in) {
        name = in.readString();
        catId = in.readInt();
        urlFormat = in.readString();
    }

    /**
     * Unlike Alert, name and catId are required: a missing or wrongly typed value makes getString
     * or getInt throw JSONException.
     */
    public Category(JSONObject json, String urlFormat) throws JSONException {
        name = json.getString("name");
        catId = json.getInt("catId");
        this.urlFormat = urlFormat;
    }

    /**
     * The id fills the first %s and position the second. With Config's news format
     * h/c/news_category-%s_position-%s, catId 5 and position 2 give
     * h/c/news_category-5_position-2.
     */
    public String formatUrl(int position) {
        return String.format(urlFormat, catId, position);
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(catId);
        dest.writeString(urlFormat);
    }
}
