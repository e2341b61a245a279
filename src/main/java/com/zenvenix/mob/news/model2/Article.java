/*
 * A news list row of type 1 that can be built from a JSON object, a Cursor row or a Parcel, and
 * written back to a Parcel. The JSON constructor reads optional keys and turns the
 * epoch-millisecond "tmU" into a time label and a date label, both in the default zone. contents
 * is held as a JSONArray and travels through Parcel and Cursor as JSON text.
 */
package com.zenvenix.mob.news.model2;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The key "te" read below is parsed and dropped; its only effect is throwing if the value is not
 * a number.
 */
public class Article extends ListItem implements Parcelable{
    /**
     * Start of the current day in the default zone: now shifted by the zone's offset, truncated to
     * a multiple of 86,400,000 and shifted back. Read at each call, so it advances at midnight.
     */
    private static long todayStart() {
        long now = System.currentTimeMillis();
        int offset = TimeZone.getDefault().getOffset(now);
        // Example: at offset 3,600,000 and now 90,000,000, the shifted 93,600,000 truncates to
        // 86,400,000, and subtracting the offset gives 82,800,000, the local midnight.
        return (now + offset) / 86400000 * 86400000 - offset;
    }
    private long newsId;
    private int categoryId;
    private String source;
    private String timeLabel;
    private String dateLabel;
    private String title;
    private String imageUrl;
    private String destination;
    private String link;
    /**
     * Null when the source lacked it or its text failed to parse.
     */
    private JSONArray contents;
    public int videoFlag;

    /**
     * Sets only the type; every other field keeps its default.
     */
    public Article(){
        super(1);
    }

    /**
     * Column order is fixed: 1 id, 2 category, 3 source, 4 time, 5 title, 6 image, 7 destination,
     * 8 contents JSON, 9 link, 10 video flag. Column 4 fills both labels.
     */
    public Article(Cursor c){
        setType(1);
        newsId = c.getLong(1);
        categoryId = c.getInt(2);
        source = c.getString(3);
        timeLabel = c.getString(4);
        dateLabel = c.getString(4);
        title = c.getString(5);
        imageUrl = c.getString(6);
        destination = c.getString(7);
        link = c.getString(9);
        // A parse failure leaves contents null.
        try {
            contents = new JSONArray(c.getString(8));
        } catch (Exception e) {
            Log.e("recomend O", e.getMessage());
        }
        videoFlag = c.getInt(10);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    public Article(Parcel p){
        setType(1);
        newsId = p.readLong();
        categoryId = p.readInt();
        source = p.readString();
        timeLabel = p.readString();
        dateLabel = p.readString();
        title = p.readString();
        imageUrl = p.readString();
        destination = p.readString();
        link = p.readString();
        try {
            // A null string, written when contents was null, fails here and is caught, so contents
            // comes back null again.
            contents = new JSONArray(p.readString());
        } catch (Exception e) {
            Log.e("recomend O", e.getMessage());
        }
        videoFlag = p.readInt();
    }

    /**
     * An absent key or a JSON null leaves the field at its default, while a present value of the
     * wrong type, such as text for "id", throws JSONException.
     */
    public Article(JSONObject rootObj) throws JSONException {
        setType(1);
        if(!rootObj.isNull("id"))
            newsId = rootObj.getLong("id");

        if(!rootObj.isNull("ctgId"))
            categoryId = rootObj.getInt("ctgId");

        if(!rootObj.isNull("src"))
            source = rootObj.getString("src");

        if(!rootObj.isNull("tmU")) {
            // timeLabel shows only HH:mm for today and adds the date for older times, while
            // dateLabel always holds dd/MM/yyyy.
            long time = rootObj.getLong("tmU");
            this.timeLabel = formatTime(time);
            this.dateLabel = new SimpleDateFormat("dd/MM/yyyy").format(new Date(time));
        }

        if(!rootObj.isNull("tte"))
            title = rootObj.getString("tte").trim();

        if(!rootObj.isNull("img"))
            imageUrl = rootObj.getString("img");

        if(!rootObj.isNull("dst"))
            destination = rootObj.getString("dst");

        if(!rootObj.isNull("ctn"))
            contents = rootObj.getJSONArray("ctn");

        if(!rootObj.isNull("url"))
            link = rootObj.getString("url");

        if(!rootObj.isNull("v_exist"))
            videoFlag = rootObj.getInt("v_exist");

        if(!rootObj.isNull("te")){
            rootObj.getInt("te");
        }
    }

    /**
     * A time in the future also counts as today and gets only HH:mm.
     */
    private String formatTime(long time){
        SimpleDateFormat fmt;
        if(time >= todayStart()) {
            fmt = new SimpleDateFormat("HH:mm");
            return fmt.format(new Date(time));
        }
        fmt = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
        return fmt.format(new Date(time));
    }
    public int getVideoFlag(){
        return videoFlag;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Nothing written holds file descriptors, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public JSONArray getContents(){
        return contents;
    }

    public String getDestination() {
        return destination;
    }

    public long getNewsId() {
        return newsId;
    }

    public String getDateLabel(){
        return dateLabel;
    }

    public String getSource(){
        return source;
    }

    public String getTimeLabel(){
        return timeLabel;
    }

    public String getTitle(){
        return title;
    }

    public String getLink(){
        return link;
    }

    public String getImageUrl(){
        return imageUrl;
    }

    /**
     * Only the value 1 counts as having a video.
     */
    public boolean hasVideo(){return videoFlag == 1;}

    /**
     * Parcelable needs this static field named CREATOR; it rebuilds items through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {

        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(newsId);
        dest.writeInt(categoryId);
        dest.writeString(source);
        dest.writeString(timeLabel);
        dest.writeString(dateLabel);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(destination);
        dest.writeString(link);
        // Null contents, for example after a failed parse or when "ctn" was absent, go as null.
        dest.writeString(contents == null ? null : contents.toString());
        dest.writeInt(videoFlag);
    }
}
