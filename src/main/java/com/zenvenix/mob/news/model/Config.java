/*
 * Parses the app's remote configuration JSON into this object's country, host, port, alert,
 * interstitial flag and category tabs, and writes the ad and rate settings it finds into static
 * fields of AppConfig. Tabs are built during parsing with the news URL format made from host and
 * country, so each Category gets that format. Only the original JSON is parceled, and unparceling
 * re-runs the whole parse, which writes AppConfig again.
 */
package com.zenvenix.mob.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config implements Parcelable {
    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };

    /**
     * Kept so writeToParcel can send the raw JSON; it is the only thing parceled.
     */
    private JSONObject jsonObject;
    private String country;
    private String host;
    private int port;
    private Alert alert;
    private int showInterstitialAds;
    private ArrayList<Category> tabs = new ArrayList<>();

    public Config() {
    }

    public Config(Parcel source) {
        // A JSONException here is printed, not thrown. Fields parsed before the failure keep their
        // values and the rest stay at their defaults.
        try {
            jsonObject = new JSONObject(source.readString());
            parseJson(jsonObject);
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }
    }

    public Config(JSONObject jsonObject) throws
            JSONException {
        this.jsonObject = jsonObject;
        parseJson(jsonObject);
    }

    /**
     * isNull is true both for an absent key and for a JSON null, so either leaves the field, or
     * the AppConfig value, as it was. Outside the try block below, a JSONException from a wrongly
     * typed value propagates to the caller.
     */
    private void parseJson(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("country")) {
            country = jsonObject.getString("country");
        }
        if (!jsonObject.isNull("host")) {
            host = jsonObject.getString("host");
        }
        if (!jsonObject.isNull("port")) {
            port = jsonObject.getInt("port");
        }
        if (!jsonObject.isNull("param")) {
            jsonObject.getString("param");
        }
        if (!jsonObject.isNull("isShowInterstitialAds")) {
            showInterstitialAds = jsonObject.getInt("isShowInterstitialAds");
        }
        // host and country are read above this because getNewsUrlFormat needs them. Each element
        // must be an object with name and catId; a bad one throws after the earlier tabs were
        // already added.
        if (!jsonObject.isNull("tabs")) {
            JSONArray tabs = jsonObject.getJSONArray("tabs");
            for (int i = 0; i < tabs.length(); i++) {
                Category c = new Category(tabs.getJSONObject(i), getNewsUrlFormat());
                this.tabs.add(c);
            }
        }
        if (!jsonObject.isNull("alert")) {
            alert = new Alert(jsonObject.getJSONObject("alert"));
        }
        // These writes go to static AppConfig fields shared by the whole process, so the last
        // Config parsed wins for each key it contains.
        if (!jsonObject.isNull("ads-FS")) {
            AppConfig.adsFullScreen = jsonObject.getString("ads-FS");
        }
        if (!jsonObject.isNull("smart-banner")) {
            AppConfig.smartBanner = jsonObject.getString("smart-banner");
        }
        if (!jsonObject.isNull("ads-HP")) {
            AppConfig.homeAdsData = jsonObject.getString("ads-HP");
        }
        if (!jsonObject.isNull("ads-DP")) {
            AppConfig.bannerAdConfig = jsonObject.getString("ads-DP");
        }
        if (!jsonObject.isNull("ads-RX")) {
            AppConfig.adsRx = jsonObject.getString("ads-RX");
        }
        if (!jsonObject.isNull("ads-RW")) {
            AppConfig.adsReward = jsonObject.getString("ads-RW");
        }
        if (!jsonObject.isNull("ads-nv")) {
            AppConfig.defaultAdsData = jsonObject.getString("ads-nv");
        }
        if (!jsonObject.isNull("ads-itr")) {
            AppConfig.inStreamAdConfig = jsonObject.getString("ads-itr");
        }
        if (!jsonObject.isNull("pubId")) {
            AppConfig.pubId = jsonObject.getString("pubId");
        }
        if (!jsonObject.isNull("ads-pos-arr")) {
            AppConfig.adsPosArr = jsonObject.getString("ads-pos-arr");
        }
        if (!jsonObject.isNull("cus-ads-img")) {
            AppConfig.customAdImage = jsonObject.getString("cus-ads-img");
        }
        if (!jsonObject.isNull("cus-ads-link")) {
            AppConfig.customAdLink = jsonObject.getString("cus-ads-link");
        }
        if (!jsonObject.isNull("cus-ads-title")) {
            AppConfig.customAdTitle = jsonObject.getString("cus-ads-title");
        }
        if (!jsonObject.isNull("cus-ads-content")) {
            AppConfig.customAdContent = jsonObject.getString("cus-ads-content");
        }
        // getInt throws if a value can't be read as a number. The catch stops at that key, so the
        // ints before it are set and those after it keep their old values.
        try {
            if (!jsonObject.isNull("ads-delay")) {
                AppConfig.adsDelay = jsonObject.getInt("ads-delay");
            }
            if (!jsonObject.isNull("ads-position")) {
                AppConfig.adsPosition = jsonObject.getInt("ads-position");
            }
            if (!jsonObject.isNull("ads-delay")) {
                AppConfig.adsDelay = jsonObject.getInt("ads-delay");
            }
            if (!jsonObject.isNull("ads-max-pos")) {
                AppConfig.adsMaxPos = jsonObject.getInt("ads-max-pos");
            }
            if (!jsonObject.isNull("app-rate")) {
                AppConfig.rateSession = jsonObject.getInt("app-rate");
            }
            if (!jsonObject.isNull("min-pf")) {
                AppConfig.minAdInterval = jsonObject.getInt("min-pf");
            }
            if (!jsonObject.isNull("max-pf")) {
                AppConfig.maxAdInterval = jsonObject.getInt("max-pf");
            }
            if (!jsonObject.isNull("dt-lg")) {
                AppConfig.inStreamAdMinContent = jsonObject.getInt("dt-lg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Alert getAlert() {
        return alert;
    }

    public int getShowInterstitialAds() {
        return showInterstitialAds;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show up here.
     */
    public ArrayList<Category> getTabs() {
        return tabs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both %s slots are filled by Category.formatUrl; host h and country c give
     * h/c/news_category-%s_position-%s.
     */
    public String getNewsUrlFormat() {
        return host + '/' + country + "/news_category-%s_position-%s";
    }

    /**
     * The single %s takes a path segment after host and country.
     */
    public String getBaseUrlFormat() {
        return host + '/' + country + "/%s";
    }

    public String getRecommendUrlFormat() {
        return host + '/' + country + "/recommend_category-%s";
    }

    @Override
    public String toString() {
        return "Config{parentHost='" + host + '\'' + ", port=" + port + ", jsonObject=" + jsonObject + ", tabs=" + tabs + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonObject.toString());
    }
}
